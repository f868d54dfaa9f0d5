package com.selrilin.bussiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Objeto de negocio que acumula errores por propiedad.
 */
public class BussinessObject {
  
  /**
   * Almacena la lista de errores ocurridos durante la
   * ejecución del objeto.
   */
  public Map errors=new TreeMap();
  
  /**
   * Agrega un error al mapa de excepciones
   */
  protected void addError(String property, String message) {
    List propertyErrors;
    // The first message for a property creates its list, and later messages append to it in
    // arrival order. Keys are kept in String order by the TreeMap, and a null property fails
    // there.
    if ( errors.get(property)!=null )
      propertyErrors = (List)errors.get(property);
    else propertyErrors = new ArrayList();
    propertyErrors.add(message); 
    errors.put(property, propertyErrors);
  }
  
  /**
   * Obtiene todos los errores de este objeto
   */
  public Map getErrors(){
    return errors;
  }
  
  /**
   * Obtiene los errores de este objeto para una propiedad específica
   */
  public List getErrors(String property){
    List propertyErrors;
    // An unknown property gets a new empty list that is not stored, so adding to it records no
    // error.
    if ( errors.get(property)!=null )
      propertyErrors = (List)errors.get(property);
    else propertyErrors = new ArrayList();
    return propertyErrors;
  }

  /**
   * Lanza la excepción de negocio con los errores
   * almacenados en el mapa de errores.
   */
  protected void throwBussinessError() throws BussinessError{
    // The exception takes the current map, and the object starts again with an empty one. Errors
    // thrown once are not reported again, and later addError calls do not change the thrown map.
    BussinessError error = new BussinessError();
    error.setErrors(errors);
    errors = new TreeMap();
    throw error;
  }
  
  /**
   * Reinicia la lista de errores del objeto.
   */
  protected void resetErrors() {
    errors = new TreeMap();
  }
  
}
