/*
 * Checks the Java source that EntityFactory generates for an entity with one computed-decimal
 * field. source builds that entity with or without the list flag, and the tests only look for
 * expected lines in the returned text.
 */
package com.jaltelio.form.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EntityFactoryTest {

	private static String source(boolean isList) {
		EntityFieldDescriptor field = new EntityFieldDescriptor();
		field.setName("Summe");
		field.setType(EntityFieldDescriptor.TYPE_COMPUTED_DECIMAL);
		field.setIsList(isList);
		EntityDescriptor entity = new EntityDescriptor();
		entity.setClassName("Rechnung");
		entity.addField(field);
		return new EntityFactory().createSourceCode(new StringBuffer(), entity);
	}

	@Test
	void computedDecimalFieldIsADecimal() {
		String source = source(false);
		// The whole generated source is passed as the failure message, so a failing check prints
		// the code that was produced.
		assertTrue(source.contains("import java.math.BigDecimal;"), source);
		assertTrue(source.contains("private BigDecimal Summe = new BigDecimal(\"0.00\");"), source);
		assertTrue(source.contains("public BigDecimal getSumme()"), source);
	}

	@Test
	void listOfComputedDecimalsIsAListOfDecimals() {
		String source = source(true);
		assertTrue(source.contains("private ArrayList<BigDecimal> Summe = new ArrayList<BigDecimal>();"), source);
	}
}
