package com.selrilin.utilidades;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.text.MaskFormatter;

/**
 * <p>Description: Class to perfom some auxiliary functions.</p>
 */

public class Utilidades {
  private Utilidades() {
  }
	
	private static Utilidades instance=null;
	
	/**
	 * Creates the shared instance on the first call; the constructor is private and every method
	 * is static.
	 */
	public static Utilidades getInstance() {
		if(instance==null) {
			instance = new Utilidades();
		}
		return instance;
	}

  /**
  * Returns object bound to the variable in the environment naming context
  * @param var_name name to lookup, prefixed with java:comp/env/
  */
  public static Object getContextVariable(String var_name) {
    // The prefix is always added, so var_name must be relative to java:comp/env.
    var_name = "java:comp/env/" + var_name;

    Object result = null;
    try {
      // Obtain our environment naming context
      Context initCtx = new InitialContext();

      // Look up the variable
      result = initCtx.lookup(var_name);
    }
    catch (NamingException ne) {
     // Lookup failures are printed and returned as null, so callers cannot tell a missing name
     // from one bound to null.
     ne.printStackTrace();
     result = null;
    }
    return result;
  }

  /**
  * Returns object bound to the variable in the environment naming context
  * @param initCtx initial context to search
  * @param var_name name to lookup, prefixed with java:comp/env/
  */
  public static Object getContextVariable(InitialContext initCtx, String var_name) {
    // Same prefix rule, searching the given context instead of a new one.
    var_name = "java:comp/env/" + var_name;

    Object result = null;
    try {
      // Look up the variable
      result = initCtx.lookup(var_name);
    }
    catch (NamingException ne) {
     ne.printStackTrace();
     result = null;
    }
    return result;
  }

  /**
   * Obtiene la IP del Host actual
   * @return IP Actual
   */
  public static String getHostIp() {
    InetAddress addr;
    // This value is returned when the local host name cannot be resolved.
    String ip = "0.0.0.0";
    try {
      addr = InetAddress.getLocalHost();
      ip = addr.getHostAddress();
    } catch(UnknownHostException e) {
      e.printStackTrace();
    }
    return ip;
  }

  /**
  * Check objToEval to see if it is null or not.
  * @param objToEval the object that is going to be evaluated.
  * @return alter if null, or the object itself in string format.
  */
  public static String checkNull(Object objToEval, String alter) {
    // Overloads are chosen at compile time. An argument typed String goes to the String version,
    // which also treats the text "null" as null; a String passed as Object does not.
    String temp=null;
    if (objToEval!=null) {
      temp = objToEval.toString();
    }
    else {
      temp = alter;
    }
    return temp;
  }

  /**
   * Check strToEval to see if it is null or the text "null".
   * @param strToEval a string value to evaluate for null.
   * @return strToEval, or alter if it is null
   */
   public static String checkNull(String strToEval, String alter) {
     String temp;
     // Only the exact lowercase text "null" counts; "NULL" is returned unchanged.
     if (strToEval!=null && !strToEval.equals("null")) {
       temp = strToEval;
     }
     else {
      temp = alter;
     }
     return temp;
   }
   
  /**
  * Checks objToEval to see if it is null, blank or zero.
  * @param objToEval the object that is going to be evaluated.
  * @return the object in string format, or alter.
  */
  public static String checkZero(Object objToEval, String alter) {
    String temp=null;
    if (objToEval!=null) {
      // Only blank or exactly "0" after trimming count as zero. "00" and "0.0" are returned as is,
      // untrimmed.
      if (!objToEval.toString().trim().equals("") && !objToEval.toString().trim().equals("0")) {
        temp = objToEval.toString();
      }
      else {
        temp = alter;
      }
    }
    else {
      temp = alter;
    }
    return temp;
  }

  /**
   * Checks toEval to see if it is null or blank.
   * @param toEval a string value that is going to be evaluated.
   * @return toEval, or value if it is null or blank.
   */
  public static String checkBlank(String toEval, String value) {
    String temp = null;
    if (toEval!=null) {
      if (toEval.length()>0) {
        // Whitespace-only counts as blank; a non-blank toEval is returned untrimmed.
        if (toEval.trim().equals("")) {
          temp = value;
        } else {
          temp = toEval;
        }
      } else {
        temp = value;
      }
    } else {
      temp = value;
    }
    return temp;
  }

  /**
  * Rellena con pad caracteres a la izquierda de value hasta llegar a una
  * cadena de tamaño lenght
  * @param value object to pad.
  * @param lenght length to be padded.
  * @param pad char to be used as pad
  * @return retorna la cadena modificada de tamaño lenght
  */
  public static String padRight(Object value, int length, char pad) {
    // Pads on the left: padRight("7", 3, '0') gives "007". A value at or past length is returned
    // unchanged, and a null value throws NullPointerException.
    if (value.toString().length() < length) {
      String padded = "";
      int diff = (length - value.toString().length());
      for (int i=0; i<diff; i++) {
        padded = padded + pad;
      }
      padded = padded + value.toString();
      return padded;
    } else {
      return value.toString();
    }
  }

  /**
  * Rellena con pad caracteres a la derecha de value hasta llegar a una
  * cadena de tamaño lenght
  * @param value object to pad.
  * @param lenght length to be padded.
  * @param pad char to be used as pad
  * @return retorna la cadena modificada de tamaño lenght
  */
  public static String padLeft(Object value, int length, char pad) {
    // Pads on the right: padLeft("ab", 4, '*') gives "ab**".
    if (value.toString().length() < length) {
      String padded = "";
      int diff = (length - value.toString().length());
      for (int i=0; i<diff; i++) {
        padded = padded + pad;
      }
      padded = value.toString() + padded;
      return padded;
    } else {
      return value.toString();
    }
  }

  /**
	* Rellena con pad caracteres a la izquierda de value hasta llegar a una
	* cadena de tamaño lenght, si cut es true, se cortan los caracteres sobrantes
	* por la izquierda
	* @param value object to pad.
	* @param lenght length to be padded.
	* @param pad char to be used as pad
	* @param cut opcional, valor que especifica si se deben cortar los caracteres
	* 				 		 sobrantes de la izquierda
	* @return retorna la cadena modificada de tamaño lenght
  */
  public static String padRight(Object value, int length, char pad, boolean cut) {
    if (value.toString().length() < length) {
      String padded = "";
      int diff = (length - value.toString().length());
      for (int i=0; i<diff; i++) {
        padded = padded + pad;
      }
      padded = padded + value.toString();
      return padded;
    } else {
    	// Keeps the rightmost length characters: "12345" with length 3 gives "345".
    	if (cut) {
    		int diff = value.toString().length()-length;
    		return value.toString().substring(diff,value.toString().length());
    	}
      	return value.toString();
    }
  }

  /**
	* Rellena con pad caracteres a la derecha de value hasta llegar a una
	* cadena de tamaño lenght, si cut es true, se cortan los caracteres sobrantes
	* por la derecha
	* @param value object to pad.
	* @param lenght length to be padded.
	* @param pad char to be used as pad
	* @param cut opcional, valor que especifica si se deben cortar los caracteres
	* 				 		 sobrantes de la derecha
	* @return retorna la cadena modificada de tamaño lenght
  */
  public static String padLeft(Object value, int length, char pad, boolean cut) {
    if (value.toString().length() < length) {
      String padded = "";
      int diff = (length - value.toString().length());
      for (int i=0; i<diff; i++) {
        padded = padded + pad;
      }
      padded = value.toString() + padded;
      return padded;
    } else {
    	// Keeps the leftmost length characters: "12345" with length 3 gives "123".
    	if (cut) {
    		return value.toString().substring(0,length);
    	}
    	return value.toString();
    }
  }

  /**
  * Dada una máscara, formatea la cadena proporcionada
  * @param mask Máscara de formato
  * @param string cadena para formatear
  * @return cadena formateada
  */
  public static String formatString(String string, String mask) throws ParseException{
	  // Arguments are (string, mask). With literals excluded, the input holds only placeholder
	  // characters and the mask inserts the rest: mask "###-###" with "123456" gives "123-456". A
	  // string that does not fit throws ParseException.
	  MaskFormatter mf = new MaskFormatter(mask);
	  mf.setValueContainsLiteralCharacters(false);
	  return mf.valueToString(string);

  }

	  /** Quita todas las apariciones del caracter c en una cadena
	    * Si se ingresa "'" lo quita
	    */
	  public static String quitarCaracterString (String cadena,char c) {
	  	// Removes every occurrence of c; a null cadena throws NullPointerException.
	  	String nueva = "";
	  	for (int x=0;x<cadena.length();x++) {
	  		if (cadena.charAt(x)!=c) nueva+=cadena.charAt(x);
	  	}
	  	return nueva;
	  }
}
