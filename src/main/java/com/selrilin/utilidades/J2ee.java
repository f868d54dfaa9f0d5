package com.selrilin.utilidades;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class J2ee {
	/**
	 * Establece una conexion utilizando un DataSource en un contenedor j2ee y su nombre jndi
	 * @param jndiName nombre jndi del DataSource
	 * @return conexion
	 */
	public static Connection getDataSourceConnection(String jndiName) throws NamingException, SQLException {
		Context ctx = new InitialContext();
		// Names are resolved under "java:comp/env/", so jndiName must not include that prefix.
		DataSource ds = (DataSource)ctx.lookup("java:comp/env/" + jndiName);
		// The caller owns the returned connection and must close it.
		return ds.getConnection();
	}
	
	/**
	 * Recupera un Objeto desde el contexto JNDI del servidor
	 * @param jndiName nombre jndi del objeto
	 * @return objeto encontrado
	 */
	public static Object getJndiObjetc(String jndiName) throws NamingException {
		Context ctx = new InitialContext();
		// Same prefix rule; the caller casts the result to the expected type.
		return ctx.lookup("java:comp/env/" + jndiName);
	}
}
