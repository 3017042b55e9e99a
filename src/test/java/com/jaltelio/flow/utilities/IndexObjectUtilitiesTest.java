/*
 * Tests IndexObjectUtilities.isIndexObjectInFolder with one numeric index field against a single
 * "greater than" query element under a German default locale. It also checks that a value set
 * through the IndexField base type is what getValue returns, for number, string and date fields.
 */
package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;

import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IndexObjectUtilitiesTest {

	/**
	 * Builds an index object with a field labelled "Betrag" and a query that matches it by that
	 * name with ">" and the given text. The test then asks whether the object belongs in the
	 * folder.
	 */
	private boolean matches(Number indexValue, String queryValue) {
		ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();
		NumberIndexField index = new NumberIndexField();
		index.setLabel("Betrag");
		index.setValue(indexValue);
		indexObject.addNumericIndexField(index);
		MongoQueryElement element = new MongoQueryElement(MongoQueryElement.TYPE_INDEXFIELD);
		element.setAndOr("und");
		element.setFieldName("Betrag");
		element.setOperator(">");
		element.setValue(queryValue);
		element.setDataType(Datafield.TYPE_NUMBER);
		MongoQuery query = new MongoQuery();
		query.addQueryElement(element);
		Locale locale = Locale.getDefault();
		// German is the default locale during the check, so a comma is the decimal separator in
		// the query value. The previous locale is restored in finally, even if the check throws.
		Locale.setDefault(Locale.GERMANY);
		try {
			return new IndexObjectUtilities().isIndexObjectInFolder(indexObject, query);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void wholeDecimalThresholdFiltersNumbers() {
		// "4,00" reads as 4 under German rules. So 3 is not greater and 5 is, and this holds for
		// both Double and Long index values.
		assertFalse(matches(Double.valueOf(3.0), "4,00"));
		assertTrue(matches(Double.valueOf(5.0), "4,00"));
		assertFalse(matches(Long.valueOf(3), "4,00"));
		assertTrue(matches(Long.valueOf(5), "4,00"));
	}

	@Test
	void valueSetThroughTheBaseTypeIsTheIndexValue() {
		IndexField index = new NumberIndexField();
		index.setValue(Long.valueOf(5));
		assertEquals(Long.valueOf(5), index.getValue());
		index = new StringIndexField();
		index.setValue("Kunde");
		assertEquals("Kunde", index.getValue());
		Date date = new Date(86400000L);
		index = new DateIndexField();
		index.setValue(date);
		assertEquals(date, index.getValue());
	}
}
