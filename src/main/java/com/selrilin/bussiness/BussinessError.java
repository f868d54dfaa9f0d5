package com.selrilin.bussiness;

import java.util.Map;
import java.util.TreeMap;

/**
 * Excepción de negocio que transporta el mapa de errores de un objeto de negocio.
 */
public class BussinessError extends java.lang.Exception {
  
  /**
   * Almacena el mapa de errores producidos durante la
   * ejecución del objeto.
   */
  private Map errors = null;
  
  /**
   * Crea una nueva instancia de la ecepción del objeto de negocio
   */
  public BussinessError() {
    // Starts with an empty map, so getErrors returns null only after setErrors(null).
    errors = new TreeMap();
  }
  
  /**
   * Obtiene todos los errores producidos por este objeto
   */
  public Map getErrors() {
    return errors;
  }
  
  /**
   * Asigna y sobreescribe los errores producidos por este objeto
   */
  public void setErrors(Map exceptions) {
      // Stores the caller's map itself, so later changes the caller makes to that map show through
      // getErrors.
      errors = exceptions;
  }

}
