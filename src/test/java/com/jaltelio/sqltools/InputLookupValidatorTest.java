package com.jaltelio.sqltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jaltelio.jdbcmanager.ConnectionManager;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.junit.jupiter.api.Test;

class InputLookupValidatorTest {

    @Test
    void valueIsValidatedInATableWhoseNameHoldsOrder() throws Exception {
        EmbeddedConnectionPoolDataSource dataSource = new EmbeddedConnectionPoolDataSource();
        dataSource.setDatabaseName("memory:validatortest");
        dataSource.setCreateDatabase("create");
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("create table ORDERS (NR integer, KUNDE varchar(40))");
            st.executeUpdate("insert into ORDERS values (7, 'Meier'), (8, 'Schulz')");
        }
        ConnectionManager.setEmbeddedPooledDatasource(dataSource);
        try {
            InputLookupValidator validator = new InputLookupValidator("select KUNDE from orders where NR = ?");
            validator.addParameterValue("NR", "8");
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
