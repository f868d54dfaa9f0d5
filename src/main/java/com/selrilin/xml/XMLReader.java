package com.selrilin.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lee un documento xml completo en memoria y permite buscar sus elementos por nombre de tag.
 */
public class XMLReader {

    private Document document;

    /**
     * @param   file File. Archivo xml a leer.
     * @throws  Exception. Si el archivo no existe o no es un xml valido.
     */
    public XMLReader(File file) throws Exception {
        document = getBuilder().parse(file);
    }

    /**
     * @param   xml String. Texto del xml (no el nombre de un archivo).
     * @throws  Exception. Si el texto no es un xml valido.
     */
    public XMLReader(String xml) throws Exception {
        document = getBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private DocumentBuilder getBuilder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Devuelve todos los elementos con el tag dado, en el orden del documento.
     */
    public NodeList getElements(String tag) {
        return document.getElementsByTagName(tag);
    }

    public int countElements(String tag) {
        return getElements(tag).getLength();
    }
}
