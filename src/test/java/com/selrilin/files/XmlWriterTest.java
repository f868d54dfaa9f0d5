/*
 * Checks that XmlWriter writes indented, well-formed XML with an ISO-8859-1 declaration. Elements
 * are opened as roots, filled with leaf elements, and closed one at a time or all at once. The
 * output is checked line by line and then parsed back with the standard DOM parser.
 */
package com.selrilin.files;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XmlWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the parallel name and value vectors the writer takes for attributes.
     */
    private static Vector<String> v(String... s) {
        return new Vector<>(Arrays.asList(s));
    }

    @Test
    public void writesIndentedWellFormedXml() throws Exception {
        File f = new File(tmp.getRoot(), "pedidos.xml");
        XmlWriter xml = new XmlWriter(f.getPath());
        // Attribute names and values are matched by position: fecha=2024 and hora=10.
        xml.addRootElement("pedidos", v("fecha", "hora"), v("2024", "10"));
        xml.addRootElement("pedido");
        xml.addElement("id", "7", v("tipo"), v("n"));
        xml.addElement("nota", "ok");
        // Closes only the innermost open root, the first pedido, so the next pedido becomes its
        // sibling.
        xml.closeRootElement();
        // Null vectors mean no attributes.
        xml.addRootElement("pedido", null, null);
        xml.addRootElement("items");
        xml.addElement("item", "a");
        // Closes items, pedido and pedidos in that order, innermost first.
        xml.closeAllElements();
        xml.close();

        // Each nesting level adds four spaces of indent. A blank line follows the declaration.
        assertEquals(Arrays.asList(
                "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>",
                "",
                "<pedidos fecha=\"2024\" hora=\"10\">",
                "    <pedido>",
                "        <id tipo=\"n\">7</id>",
                "        <nota>ok</nota>",
                "    </pedido>",
                "    <pedido>",
                "        <items>",
                "            <item>a</item>",
                "        </items>",
                "    </pedido>",
                "</pedidos>"), Files.readAllLines(f.toPath()));
        // Parsing the file proves it is well formed, and the attribute and both pedido elements
        // survive.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        assertEquals("10", root.getAttribute("hora"));
        assertEquals(2, root.getElementsByTagName("pedido").getLength());
    }

    @Test
    public void escapesSpecialCharactersAndWritesNullAsEmpty() throws Exception {
        File f = new File(tmp.getRoot(), "e.xml");
        // Mixes XML markup characters with accented and other non-ASCII letters.
        String texto = "<a> & \"ñÑáÁéÉíÍóÓúÚ¢\"";
        XmlWriter xml = new XmlWriter(f.getPath());
        xml.addRootElement("r", v("t"), v(texto));
        xml.addElement("n", texto);
        // Null text is written as an empty element.
        xml.addElement("vacio", null);
        xml.addElement("vacio2", null, v("a"), v("1"));
        xml.closeAllElements();
        xml.close();

        // Every one of these characters is written as a decimal numeric reference, for example <
        // as &#60; and ñ as &#241;.
        String esc = "&#60;a&#62; &#38; &#34;&#241;&#209;&#225;&#193;&#233;&#201;&#237;&#205;&#243;&#211;&#250;&#218;&#162;&#34;";
        assertEquals(Arrays.asList("<r t=\"" + esc + "\">", "    <n>" + esc + "</n>", "    <vacio></vacio>",
                "    <vacio2 a=\"1\"></vacio2>"), Files.readAllLines(f.toPath()).subList(2, 6));
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        // The DOM parser resolves the references back to the original text, both in the attribute
        // and in the element text.
        assertEquals(texto, root.getAttribute("t"));
        assertEquals(texto, root.getElementsByTagName("n").item(0).getTextContent());
    }
}
