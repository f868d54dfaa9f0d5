/*
 * Writes XML files in two ways: generaArchivoXML prints a header and pre-rendered lines as text,
 * and generateXML drives an XmlWriter from a list of Raiz entries. For each Raiz it opens an
 * element named by getNombre with its Atributo name/value pairs. It then closes zero, one, two or
 * all open elements according to getCierra. The list order and the closing codes together define
 * the nesting.
 */
package com.selrilin.utilidades;

import com.selrilin.files.XmlWriter;
import com.selrilin.xml.Atributo;
import com.selrilin.xml.Raiz;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

public class Archivo {
    public Archivo() {
    }

    /**
     * Overwrites the file, then writes the header and each element's toString() on its own line,
     * in list order. A file that cannot be opened throws FileNotFoundException.
     */
    public static void generaArchivoXML(String nombreArchivo, String encabezado, ArrayList contenido) throws FileNotFoundException {

        PrintWriter xml = null;
        try {
            xml = new PrintWriter(new FileOutputStream(nombreArchivo));
        } catch (FileNotFoundException e) {

            throw e;
        }
        xml.println(encabezado);
        for (int i = 0; i < contenido.size(); i++) {
            xml.println(contenido.get(i));
        }
        xml.close();
    }


    public static File generateXML(String path, ArrayList listaRaiz) throws Exception {
        File file = new File(path);
        XmlWriter xml = new XmlWriter(file.getPath());

        // These two vectors are reused across entries and filled in step, then emptied after each
        // use, so they hold only the current entry's attributes.
        Vector atributesNames = new Vector();
        Vector atributesValues = new Vector();


        for (int i = 0; i < listaRaiz.size(); i++) {
            Raiz laRaiz = new Raiz();
            laRaiz = (Raiz)listaRaiz.get(i);
            for (int x = 0; x < laRaiz.getAtributos().size(); x++) {
                Atributo elAtributo = new Atributo();
                elAtributo = (Atributo)laRaiz.getAtributos().get(x);
                atributesNames.add(elAtributo.getNombre());
                atributesValues.add(elAtributo.getValor());
            }
            // An entry with no attributes added nothing to the vectors, so they are still empty
            // and the overload without attributes is used.
            if (laRaiz.getAtributos().size() == 0) {
                xml.addRootElement(laRaiz.getNombre());

            } else {
                xml.addRootElement(laRaiz.getNombre(), atributesNames, atributesValues);
                atributesNames.clear();
                atributesValues.clear();
            }

            if (laRaiz.getCierra().equals(Raiz.CIERRA_INMEDIATO)) {
                xml.closeRootElement();
            }
            if (laRaiz.getCierra().equals(Raiz.CIERRA_INMEDIATO_Y_CIERRA_SIGUIENTE)) {
                xml.closeRootElement();
                xml.closeRootElement();
            }
            if (laRaiz.getCierra().equals(Raiz.CIERRA_MULTIPLE)) {
                xml.closeAllElements();
            }

        }
        // Closes whatever is still open after the last entry, so a list whose closing codes leave
        // elements open still gets closed tags before the writer is closed.
        xml.closeAllElements();
        xml.close();
        return file;
    }
}
