package com.selrilin.xml;

import java.util.ArrayList;

/**
 * Elemento xml que abre Archivo.generateXML. El valor de cierra dice cuantos elementos abiertos
 * se cierran despues de escribirlo; cualquier otro valor lo deja abierto.
 */
public class Raiz {

    // Cierra solo este elemento.
    public static final String CIERRA_INMEDIATO = "I";

    // Cierra este elemento y el que lo contiene.
    public static final String CIERRA_INMEDIATO_Y_CIERRA_SIGUIENTE = "IS";

    // Cierra todos los elementos abiertos.
    public static final String CIERRA_MULTIPLE = "M";

    private String nombre;

    private ArrayList atributos = new ArrayList();

    private String cierra = "";

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public ArrayList getAtributos() { return atributos; }
    public void setAtributos(ArrayList atributos) { this.atributos = atributos; }
    public String getCierra() { return cierra; }
    public void setCierra(String cierra) { this.cierra = cierra; }
}
