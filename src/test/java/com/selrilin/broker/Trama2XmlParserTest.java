/*
 * Checks Trama2XmlParser against the test definitions folder. Fixed-width tramas become XML
 * through the default template, through an own template, or through a repeated group for a list of
 * tramas, and XML is turned back into a padded trama. Failures are matched on a fragment of the
 * exception message. The T1 offsets used below are id 0-4, nombre 4-12, agencia 12-17, monto
 * 17-29, fecha 29-37 and estado 37.
 */
package com.selrilin.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class Trama2XmlParserTest {

    private final Trama2XmlParser parser;

    public Trama2XmlParserTest() throws Exception {
        // Built from the definitions folder and the file name inside it. The same instance serves
        // every test.
        parser = new Trama2XmlParser("src/test/resources/com/selrilin/broker/trama2xml", "defmensajes.xml");
    }

    /**
     * Wraps name and value pairs as child elements of one m element. For example ("id","T1") gives
     * <m><id>T1</id></m>.
     */
    private static String xml(String... fields) {
        StringBuilder sb = new StringBuilder("<m>");
        for (int i = 0; i < fields.length; i += 2) {
            sb.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
        }
        return sb.append("</m>").toString();
    }

    /**
     * The thrown message must contain the fragment, not equal it, so extra context in the message
     * is allowed.
     */
    private static void assertFails(String message, ThrowingRunnable call) {
        String got = assertThrows(Exception.class, call).getMessage();
        assertTrue(got, got.contains(message));
    }

    @Test
    public void defaultTemplate() throws Exception {
        // Field by field: the nombre field is 8 chars with < and & in it, agencia 00432, monto
        // 000000123450, fecha 20061010 and estado A.
        String out = parser.getXML("T1", "T1  " + "A<B&C$x " + "00432" + "000000123450" + "20061010" + "A");
        // In the output, < and & are escaped but $ stays literal, and agencia loses its leading
        // zeros. Monto 000000123450 reads as 1234.50 with two implied decimals. The date is
        // reordered to dd/MM/yyyy, and the value map turns A into Activo.
        assertEquals("<?xml version=\"1.0\"?>\r\n<mensaje id=\"T1\" descripcion=\"Pago $1 prueba\">\r\n"
                + "  <campo etiqueta=\"\">Datos</campo>\r\n"
                + "  <campo etiqueta=\"Nombre\">A&lt;B&amp;C$x </campo>\r\n"
                + "  <campo etiqueta=\"Agencia\">432</campo>\r\n"
                + "  <campo etiqueta=\"Monto\">$1,234.50</campo>\r\n"
                + "  <campo etiqueta=\"Fecha\">10/10/2006</campo>\r\n"
                + "  <campo etiqueta=\"Estado\">Activo</campo>\r\n</mensaje>\r\n", out);
    }

    @Test
    public void ownTemplate() throws Exception {
        // T2 is 8 chars of cliente, kept with its padding, then 00001250, which reads as 12.50.
        assertEquals("<ficha cliente=\"PE$O    \">12.50</ficha>\r\n", parser.getXML("T2", "PE$O    00001250"));
        // Built from the full path alone, the template is read from the definitions' folder.
        Trama2XmlParser byFullPath = new Trama2XmlParser("src/test/resources/com/selrilin/broker/trama2xml/defmensajes.xml");
        assertEquals("<ficha cliente=\"PE$O    \">12.50</ficha>\r\n", byFullPath.getXML("T2", "PE$O    00001250"));
    }

    @Test
    public void listVersionRepeatsTheGroup() throws Exception {
        // Both tramas carry usuario Mario, so the lista header shows it once. Each trama adds one
        // item, with codigo 001 shown as 1.
        List<String> tramas = Arrays.asList("Mario001Uno   ", "Mario002Dos   ");
        assertEquals("<lista usuario=\"Mario\">\r\n  <item codigo=\"1\">Uno   </item>\r\n"
                + "  <item codigo=\"2\">Dos   </item>\r\n</lista>\r\n", parser.getXML("T3", tramas));
    }

    @Test
    public void xmlBackToTrama() throws Exception {
        String in = xml("id", "T1", "nombre", "PEREZ", "agencia", "432", "monto", "10000000",
                "fecha", "10/10/2006", "estado", "A");
        // Going back, each field is padded to its width. PEREZ gets trailing spaces, 432 becomes
        // 00432, and 10000000 becomes 001000000000, which is the amount times 100 padded to 12
        // digits. 10/10/2006 becomes 20061010.
        assertEquals("T1  " + "PEREZ   " + "00432" + "001000000000" + "20061010" + "A", parser.getTrama("T1", in));
    }

    @Test
    public void unknownIdThrows() {
        // An unknown id fails the same way for a single trama and for a list.
        assertFails("No hay una definicion para la trama NO", () -> parser.getXML("NO", "x"));
        assertFails("No hay una definicion para la trama NO", () -> parser.getXML("NO", Arrays.asList("x")));
    }

    @Test
    public void listVersionWithoutGroupThrows() {
        // No plantilla at all, then a plantilla without <grupo>.
        assertFails("tenga definida el nombre de plantilla", () -> parser.getXML("T1", Arrays.asList("x")));
        // T2 has a plantilla, but it has no <grupo> to repeat.
        assertFails("No se encontro el tag <grupo>", () -> parser.getXML("T2", Arrays.asList("PE$O    00001250")));
    }

    @Test
    public void valueMapLeavesAnUnmatchedValueAsIs() throws Exception {
        // X has no entry in the estado value map, so it is written unchanged.
        String out = parser.getXML("T1", "T1  " + "        " + "00000" + "000000000000" + "00000000" + "X");
        assertTrue(out, out.contains("<campo etiqueta=\"Estado\">X</campo>"));
    }

    @Test
    public void decimalsBeyondTheWidthAreCut() throws Exception {
        // Integer part too long: leftmost digits go; extra decimals go.
        String in = xml("id", "T1", "nombre", "", "agencia", "0", "monto", "123456789012.345",
                "fecha", "00000000", "estado", "A");
        // 123456789012.345 drops the third decimal and becomes 14 digits, 12345678901234. Keeping
        // the rightmost 12 gives 345678901234. An empty nombre becomes 8 spaces.
        assertEquals("T1  " + "        " + "00000" + "345678901234" + "00000000" + "A", parser.getTrama("T1", in));
        in = xml("monto", "0.0005");
        // 0.0005 rounds down to 0.00, so the monto slice at offsets 17-29 is all zeros.
        assertEquals("000000000000", parser.getTrama("T1", in).substring(17, 29));
    }

    @Test
    public void fieldsWithoutNameBecomeNumberedTitles() throws Exception {
        TramaDefinition def = new TramaDefinition("X");
        TramaFieldDefinition sinNombre = new TramaFieldDefinition();
        TramaFieldDefinition enBlanco = new TramaFieldDefinition();
        enBlanco.setFieldName(" ");
        def.addTramaFieldDefinition(sinNombre);
        def.addTramaFieldDefinition(enBlanco);
        // A field with no name or a blank name gets a *TITULO(n)* key. Here the first one added is
        // 1 and the second is 2.
        assertEquals(sinNombre, def.getTramaFieldDefinition("*TITULO(1)*"));
        assertEquals(enBlanco, def.getTramaFieldDefinition("*TITULO(2)*"));
    }

    @Test
    public void dateThatDoesNotParse() throws Exception {
        // An unparsable date is written as it came, followed by an error marker, and the
        // conversion does not throw.
        String out = parser.getXML("T1", "T1  " + "        " + "00000" + "000000000000" + "2006AB10" + "A");
        assertTrue(out, out.contains(">2006AB10 (Conversion de datos invalida!)</campo>"));

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        String trama;
        try {
            // A date in a form the parser does not accept prints an ADVERTENCIA warning instead of
            // throwing. It is then cut to the 8-char width, so 10-10-2006 becomes 10-10-20.
            trama = parser.getTrama("T1", xml("fecha", "10-10-2006"));
        } finally {
            System.setOut(stdout);
        }
        assertEquals("10-10-20", trama.substring(29, 37));
        assertTrue(printed.toString().contains("ADVERTENCIA"));
    }
}
