package com.selrilin.utilidades;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Sql {
	/**
	 * Genera el fragmento de "where" del filtro de registros.
	 * 
	 * <pre>
	 *                 Ejemplo:
	 *                 Filtro p/dias '1,5,7,12-15'
	 *                 	Salida: 'dia in(1,5,7) or (dia&gt;=12 and dia&lt;=15)'
	 *                 	(asumiendo que el parametro fieldName='dia', delimChar='' )
	 *                 		_______________________
	 *                 Filtro p/dias '1/1/08,1/5/08,7/8/09, 1/1/07-1/4/08'
	 *                 	Salida: 'dia in('1/1/08','1/5/08','7/8/09') or (dia&gt;='1/1/07' and dia&lt;='1/4/08')'
	 *                 	(asumiendo que el parametro fieldName='dia' y delimChar=&quot;'&quot;)
	 *                 </pre>
	 * 
	 * @param fieldName
	 *            Nombre campo a filtrar.
	 * @param listValues
	 *            Cadena con la lista de filtros de valores.
	 * @param delimChar
	 *            Delimitador de valores.
	 * @param rangeChar
	 *            Caracter rango (ej. 1-5), si es 'null' se asume '-'
	 * @return Cadena con la parte adecuada para anexar a la clausula where.
	 */
	public static String getSqlFilterCriteria(
			String fieldName,
			String listValues,
			String delimChar,
			String rangeChar) {
		// A null or blank list gives "", letting callers omit the fragment.
		if (listValues == null) {
			return "";
		}
		listValues = listValues.trim();
		if (listValues.length() == 0) {
			return "";
		}
		if (rangeChar == null) {
			rangeChar = "-";
		}
		final StringBuffer sb = new StringBuffer();
		// StringTokenizer drops empty items, so "1,,2" behaves like "1,2".
		final StringTokenizer stkn = new StringTokenizer(listValues,",");
		final StringBuffer inValues = new StringBuffer();
		String xtkn;
		final Vector vTkn = new Vector();
		while (stkn.hasMoreTokens()) {
			xtkn = stkn.nextToken().trim();
			// Any item containing rangeChar is a range, split at its first occurrence. With "-", a
			// negative number such as "-3" is read as a range with an empty lower bound.
			final int ptr = xtkn.indexOf(rangeChar);
			if (ptr == -1) {
				if (inValues.length() > 0) {
					inValues.append(',');
				}
				inValues.append(literal(xtkn, delimChar));
			} else {
				vTkn.add(xtkn);
			}
		}
		if (inValues.length() > 0) {
			// Single values come first in one in(...), then each range is joined with " or ". For
			// example, "1,5,12-15" with fieldName "dia" and no delimiter gives "dia in(1,5) or
			// (dia>=12 and dia<=15)". fieldName is inserted unchanged.
			sb.append(fieldName).append(" in(").append(inValues).append(")");
		}
		// Condiciones de rango de valores
		if (vTkn.size() > 0) {
			for (int i = 0; i < vTkn.size(); i++) {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
				final String srange = (String) vTkn.get(i);
				final int ptr = srange.indexOf(rangeChar);
				final String v1 = srange.substring(0,ptr).trim();
				final String v2 = srange.substring(ptr + rangeChar.length())
						.trim();
				sb.append('(');
				sb
						.append(fieldName)
						.append(">=")
						.append(literal(v1, delimChar));
				sb.append(" and ");
				sb
						.append(fieldName)
						.append("<=")
						.append(literal(v2, delimChar));
				sb.append(')');
			}
		}
		return sb.toString();
	}
	
	/**
	 * Devuelve el valor como literal SQL: entre delimitadores, duplicando el
	 * delimitador dentro del valor; sin delimitador, el valor debe ser numerico.
	 */
	private static String literal(String value, String delimChar) {
		// With no delimiter the value is parsed as BigDecimal only to reject non-numbers with
		// NumberFormatException. Otherwise the delimiter is doubled inside the value: a'b becomes
		// 'a''b'.
		if (delimChar == null || delimChar.length() == 0) {
			new java.math.BigDecimal(value);
			return value;
		}
		return delimChar + value.replace(delimChar, delimChar + delimChar) + delimChar;
	}
	
	public static Connection getOracleConnection(String url) 
	throws ClassNotFoundException, SQLException {		
		// Loading the driver class registers it with DriverManager; it throws
		// ClassNotFoundException if the driver is not on the classpath.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		return DriverManager.getConnection(url);
	}
}
