/*
 * Checks that Sql.getSqlFilterCriteria turns a comma list of values and ranges into a WHERE
 * fragment by running the fragments against an in-memory H2 table. Single values are grouped into
 * one in(...) list, each range becomes a >= and <= pair, and the parts are joined with or.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class SqlTest {

    /**
     * Joins the first column of every row with commas, in result order.
     */
    private static String select(Statement st, String sql) throws Exception {
        StringBuilder found = new StringBuilder();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                found.append(found.length() > 0 ? "," : "").append(rs.getString(1));
            }
        }
        return found.toString();
    }

    @Test
    public void filterFragmentSelectsTheListedRows() throws Exception {
        assertEquals("dia in(1,5,7)", Sql.getSqlFilterCriteria("dia", "1, 5,7", "", null));
        // With a null range separator, '-' splits a range, and the spaces in "1, 5,7" above are
        // trimmed.
        assertEquals("(dia>=12 and dia<=15)", Sql.getSqlFilterCriteria("dia", "12-15", "", null));
        String where = Sql.getSqlFilterCriteria("dia", "1,5,7,12-15,19-20", "", null);
        assertEquals("dia in(1,5,7) or (dia>=12 and dia<=15) or (dia>=19 and dia<=20)", where);
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:");
             Statement st = con.createStatement()) {
            st.execute("create table ventas (dia int, cliente varchar(20))");
            try (PreparedStatement ins = con.prepareStatement("insert into ventas values (?, ?)")) {
                for (int dia = 1; dia <= 20; dia++) {
                    ins.setInt(1, dia);
                    // Day 3's customer carries a quote so the quoted filter can be checked against
                    // real rows.
                    ins.setString(2, dia == 3 ? "O'Brien" : "c" + dia);
                    ins.addBatch();
                }
                ins.executeBatch();
            }
            assertEquals("1,5,7,12,13,14,15,19,20", select(st, "select dia from ventas where " + where + " order by dia"));
            // The quote argument wraps each value and doubles embedded quotes. Ranges compare as
            // text, so 'c4'..'c6' picks c4 to c6 but not c10 to c20, which sort below 'c4'.
            String quoted = Sql.getSqlFilterCriteria("cliente", "O'Brien,c4..c6", "'", "..");
            assertEquals("cliente in('O''Brien') or (cliente>='c4' and cliente<='c6')", quoted);
            assertEquals("3,4,5,6", select(st, "select dia from ventas where " + quoted + " order by dia"));
        }
    }

    @Test
    public void emptyListsAndNonNumbers() {
        assertEquals("", Sql.getSqlFilterCriteria("dia", null, "", null));
        assertEquals("", Sql.getSqlFilterCriteria("dia", "  ", "", null));
        // Empty items are skipped. With no quote each item must parse as a number, so text like "1
        // or 1=1" raises NumberFormatException.
        assertEquals("dia in(1,2)", Sql.getSqlFilterCriteria("dia", "1,,2", null, null));
        try {
            Sql.getSqlFilterCriteria("dia", "1 or 1=1", "", null);
            fail("not a number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void oracleConnectionRunsQueries() throws Exception {
        try (Connection con = Sql.getOracleConnection("jdbc:oracle:thin:@localhost:1521:SQLTEST");
             Statement st = con.createStatement()) {
            assertEquals("ok", select(st, "select 'ok' from dual"));
        }
    }
}
