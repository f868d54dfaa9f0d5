/*
 * Sets up the default JNDI context the way an application server would, binding an H2 DataSource
 * and a string under java:comp/env. It then checks that the Utilidades and J2ee lookups resolve
 * bare names there, and how each reacts to a name that is not bound.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class J2eeTest {

    /**
     * Creating a subcontext that already exists throws NameAlreadyBoundException; ignoring it lets
     * setup succeed whether or not the context is already there.
     */
    private static void subcontext(InitialContext ctx, String name) throws Exception {
        try {
            ctx.createSubcontext(name);
        } catch (NameAlreadyBoundException alreadyThere) {
        }
    }

    /** Binds what the application server would, under names no other test uses. */
    @BeforeClass
    public static void bind() throws Exception {
        InitialContext ctx = new InitialContext();
        subcontext(ctx, "java:comp");
        subcontext(ctx, "java:comp/env");
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:");
        // rebind replaces any earlier binding under the same name instead of failing.
        ctx.rebind("java:comp/env/utilidadesDs", ds);
        ctx.rebind("java:comp/env/utilidadesSaludo", "hola");
    }

    @Test
    public void looksUpVariablesObjectsAndDataSourceConnections() throws Exception {
        assertEquals("hola", Utilidades.getContextVariable("utilidadesSaludo"));
        assertEquals("hola", Utilidades.getContextVariable(new InitialContext(), "utilidadesSaludo"));
        assertTrue(J2ee.getJndiObjetc("utilidadesDs") instanceof JdbcDataSource);
        try (Connection con = J2ee.getDataSourceConnection("utilidadesDs");
             ResultSet rs = con.createStatement().executeQuery("select 6 * 7")) {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    @Test
    public void unboundNames() throws Exception {
        // For an unbound name Utilidades returns null, whereas J2ee lets NameNotFoundException
        // through.
        assertNull(Utilidades.getContextVariable("utilidadesNoSuchName"));
        assertNull(Utilidades.getContextVariable(new InitialContext(), "utilidadesNoSuchName"));
        try {
            J2ee.getJndiObjetc("utilidadesNoSuchName");
            fail("not bound");
        } catch (NameNotFoundException expected) {
        }
    }
}
