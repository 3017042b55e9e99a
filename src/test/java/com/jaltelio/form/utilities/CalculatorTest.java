package com.jaltelio.form.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Formulas as the form computes them once the values of the data fields stand in place of their
 * names.
 */
class CalculatorTest {

	private final Calculator calculator = new Calculator();

	@Test
	void formulaOverFieldValuesKeepsPrecedenceAndBrackets() throws Exception {
		// :menge * :preis - :rabatt with 3, 12.50 and 2,5 (German notation)
		assertEquals(new BigDecimal("35.00"), calculator.calculate("3 * 12.50 - 2,5"));
		assertEquals(new BigDecimal("40.00"), calculator.calculate("( 12.50 + 7.50 ) * 2"));
		assertEquals(new BigDecimal("40.00"), calculator.calculate("(12.50+7.50)*2"));
		assertEquals(new BigDecimal("8"), calculator.calculate("5 - -3"));
		assertEquals(new BigDecimal("3.33"), calculator.calculate("10 / 3"));
	}

	@Test
	void formulaWithoutItsClosingBracketIsAnError() {
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(Exception.class, () -> calculator.calculate("( 12.50 + 7.50")));
	}

	@Test
	void dateDifferenceIsGivenInDaysAndLimited() throws Exception {
		// :bis - :von as milliseconds: one and a half days
		assertEquals(new BigDecimal("1.5"), calculator.calculate("DAYS( 1600129600000 - 1600000000000 ), 1"));
		assertEquals(new BigDecimal("1"), calculator.calculate("DAYS( 1600129600000 - 1600000000000 ), 0|MAX 1"));
		assertEquals(new BigDecimal("36"), calculator.calculate("HOURS( 129600000 )"));
	}
}
