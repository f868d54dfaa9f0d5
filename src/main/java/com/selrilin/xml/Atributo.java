/*
 * Holds one name and value pair of an xml element as two mutable strings, with no check on either.
 */
package com.selrilin.xml;

/**
 * Atributo (nombre = valor) de un elemento xml.
 */
public class Atributo {

    private String nombre;

    private String valor;

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getValor() { return valor; }
    public void setValor(String valor) { this.valor = valor; }
}
