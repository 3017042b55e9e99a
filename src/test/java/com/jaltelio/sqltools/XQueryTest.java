/*
 * Pins down how XQuery splits SQL: select and group-by items separated at their own commas, table
 * qualifiers kept or stripped on request, conditions with variables removed, and count(*) left
 * intact.
 */
package com.jaltelio.sqltools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class XQueryTest {

    @Test
    void countStarQueryIsNormalized() {
        // The constructor runs under a five-second preemptive timeout, so a parse that never ends
        // fails instead of hanging.
        XQuery query = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> new XQuery("select count(*) from KUNDE"));
        assertEquals("select count(*) from KUNDE", query.getQuery());
    }

    @Test
    void selectItemsAfterABracketedItemStaySeparate() {
        assertArrayEquals(new String[] {"a", "(b + c)", "d"},
                new XQuery("select a, (b + c), d from t").getQueryItems(false, false));
    }

    @Test
    void qualifiersAreKeptWithTableAndDotsInFunctionsStay() {
        // With true the qualifier k. stays; with false it is stripped from plain columns, but the
        // dot inside max(k.ort) is kept.
        assertArrayEquals(new String[] {"k.name", "k.ort"},
                new XQuery("select k.name, k.ort from kunde k").getQueryItems(false, true));
        assertArrayEquals(new String[] {"name", "max(k.ort)"},
                new XQuery("select k.name, max(k.ort) from kunde k").getQueryItems(false, false));
    }

    @Test
    void variablesAreRemovedWithTheirConditions() {
        // Both variable conditions vanish with their and joins, leaving y = 1 and the order by
        // clause.
        assertEquals("select a from t where y = 1 order by a",
                new XQuery("select a from t where x = :p1 and y = 1 and z = :p2 order by a").killVariables());
    }

    @Test
    void groupByItemsAfterABracketedItemStaySeparateAndKeepDotsInFunctions() {
        assertArrayEquals(new String[] {"a", "(b)", "upper(k.ort)"},
                new XQuery("select a from t k group by a, (b), upper(k.ort)").getGroupByItems(false, false));
        // No group by clause gives an empty array, and upper-case GROUP BY is recognised too.
        assertArrayEquals(new String[0], new XQuery("select a, b from t").getGroupByItems(false, false));
        assertArrayEquals(new String[] {"ORT"}, new XQuery("select ORT, max(NAME) from KUNDE GROUP BY ORT").getGroupByItems(false, false));
    }
}
