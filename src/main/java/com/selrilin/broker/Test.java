/*
 * A manual driver that first times a million CleanString calls. It then turns sample fixed-width
 * frames into XML through Trama2XmlParser, both one record at a time and as a list of records
 * sharing one template.
 */
package com.selrilin.broker;

import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Test {

    /**
     * Needs one argument; with none, reading args[0] after the timing loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception, ParserConfigurationException, SAXException {
        
        System.out.println("Inicia");
        System.out.println(new Date());
        // The dates printed before and after this loop give a rough timing of one million
        // cleanings.
        for (int i = 0; i < 1000000; i++) {
            CleanString.getClearString("abcde&fghi");
        }
        System.out.println(new Date());

        // The folder comes from the command line; the templates named by the definitions are
        // read from that same folder.
        Trama2XmlParser t2xml = new Trama2XmlParser(args[0], "defmensajes.xml");

        String trama = "SACE-TR001     PRUEBA            04321123456789012";
        // The frame ID is the first 15 characters, trimmed, which here gives "SACE-TR001".
        String tramaID = trama.substring(0, 15).trim();
        System.out.println(t2xml.getXML(tramaID, trama));

        // Same ID with different data, showing that the field values are reloaded from each new
        // frame.
        trama = "SACE-TR001     PRUEBA2           04321123456789012";
        tramaID = trama.substring(0, 15).trim();
        System.out.println(t2xml.getXML(tramaID, trama));

        // Runs 100 passes, each printing the XML for a longer SACE-TR002 frame.
        for (int i = 0; i < 100; i++) {
            String trama2 = "SACE-TR002     PRUEBA            0432112345678901212345678901220061010";
            String tramaID2 = trama2.substring(0, 15).trim();
            System.out.println(t2xml.getXML(tramaID2, trama2));
        }

        String xml = "<?xml version=\"1.0\"?>"                                                     +
                     "     <mensaje>"                                                              +
                     "        <encabezado>"                                                        +
                     "           <codigoCompletacion>0</codigoCompletacion>"                       +
                     "           <codigoRazon>0</codigoRazon>"                                     +
                     "          <idAplicacion>EvaluaLocalizacion</idAplicacion>"                   +
                     "          <idUsuario>usuario</idUsuario>"                                    +
                     "        </encabezado>"                                                       +
                     "        <datos>"                                                             +
                     "          <verificaLocalizacion>"                                            +
                     "          <localizacion>1234567890</localizacion>"                           +
                     "         <sistema>SACE</sistema>"                                            +
                     "        </verificaLocalizacion>"                                             +
                     "      </datos>"                                                              +
                     "     </mensaje>";

        // Each string is one record. The list overload requires the SACE-TR020 definition to name
        // a template with <grupo> and </grupo> markers, and fills the section between them once
        // per record.
        Vector vTrama3 = new Vector();
        vTrama3.add("SACE-TR020     Mario             0000001Nombre de la agencia 01       ");
        vTrama3.add("SACE-TR020     Mario             0000002Nombre de la agencia 02       ");
        vTrama3.add("SACE-TR020     Mario             0000003Nombre de la agencia 03       ");
        vTrama3.add("SACE-TR020     Mario             0000004Nombre de la agencia 04       ");
        // The header and footer are filled from the values of the last record in the list.
        System.out.println(t2xml.getXML("SACE-TR020", vTrama3));

    }
}
