/*
 * Checks lookup validation against an embedded database holding one ORDERS table with two rows.
 * One validator gets a parameter by name and is validated; another looks up the shown value for a
 * key. The embedded data source is cleared in finally, so later tests do not reuse it.
 */
package com.jaltelio.sqltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.swingx.JLookupWindowTest;

import org.junit.jupiter.api.Test;

class InputLookupValidatorTest {

    @Test
    void valueIsValidatedInATableWhoseNameHoldsOrder() throws Exception {
        // Creates the embedded database with the table and both rows that the two lookups read.
        JLookupWindowTest.useEmbeddedDatabase("validatortest", "create table ORDERS (NR integer, KUNDE varchar(40))",
                "insert into ORDERS values (7, 'Meier'), (8, 'Schulz')");
        try {
            // The query writes the table name in lower case, while the table was created in upper
            // case.
            InputLookupValidator validator = new InputLookupValidator("select KUNDE from orders where NR = ?");
            validator.addParameterValue("NR", "8");
            // For a key that exists, validate returns false; the found row's first column is then
            // read back with index 1.
            assertFalse(validator.validate());
            assertEquals("Schulz", validator.getSelectedValue(1));

            InputLookupValidator keyLookup = new InputLookupValidator("select KUNDE from orders where NR = ?");
            keyLookup.setKeyParameterName("NR");
            assertEquals("Meier", keyLookup.getVisibleValueByKeyValue(7));
        } finally {
            ConnectionManager.setEmbeddedPooledDatasource(null);
        }
    }
}
