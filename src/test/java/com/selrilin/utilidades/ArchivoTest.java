/*
 * Tests Archivo's two XML writers. generateXML takes Raiz elements in document order and nests
 * them according to each element's cierra value, indenting four spaces per level. generaArchivoXML
 * writes a header line and then one line per list item, replacing the file's old contents.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.*;

import com.selrilin.xml.Atributo;
import com.selrilin.xml.Raiz;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchivoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One Raiz named nombre closed by cierra, with attributes given as name, value, name, value... */
    private static Raiz raiz(String nombre, String cierra, String... atributos) {
        Raiz r = new Raiz();
        r.setNombre(nombre);
        r.setCierra(cierra);
        for (int i = 0; i < atributos.length; i += 2) {
            Atributo a = new Atributo();
            a.setNombre(atributos[i]);
            a.setValor(atributos[i + 1]);
            r.getAtributos().add(a);
        }
        return r;
    }

    private File generate(Raiz... raices) throws Exception {
        return Archivo.generateXML(new File(tmp.getRoot(), "g.xml").getPath(), new ArrayList<>(Arrays.asList(raices)));
    }

    @Test
    public void generateXmlNestsAndClosesByCierra() throws Exception {
        // An empty cierra opens a level. CIERRA_INMEDIATO closes an item right after itself.
        // CIERRA_INMEDIATO_Y_CIERRA_SIGUIENTE also closes the enclosing first pedido. The last
        // pedido and pedidos are closed at the end of the list.
        File f = generate(
                raiz("pedidos", "", "fecha", "2024"),
                raiz("pedido", "", "id", "1"),
                raiz("item", Raiz.CIERRA_INMEDIATO, "sku", "a", "cant", "2"),
                raiz("item", Raiz.CIERRA_INMEDIATO_Y_CIERRA_SIGUIENTE),
                raiz("pedido", "x", "id", "2"));
        // subList(2, 12) skips the first two lines of the file, which these assertions leave
        // unchecked.
        assertEquals(Arrays.asList(
                "<pedidos fecha=\"2024\">",
                "    <pedido id=\"1\">",
                "        <item sku=\"a\" cant=\"2\">",
                "        </item>",
                "        <item>",
                "        </item>",
                "    </pedido>",
                "    <pedido id=\"2\">",
                "    </pedido>",
                "</pedidos>"), Files.readAllLines(f.toPath()).subList(2, 12));
    }

    @Test
    public void cierraMultipleClosesEveryOpenElement() throws Exception {
        // CIERRA_MULTIPLE on b closes b and every open ancestor, so c starts again at the top
        // level.
        File f = generate(raiz("a", ""), raiz("b", Raiz.CIERRA_MULTIPLE), raiz("c", ""));
        assertEquals(Arrays.asList("<a>", "    <b>", "    </b>", "</a>", "<c>", "</c>"),
                Files.readAllLines(f.toPath()).subList(2, 8));
    }

    @Test
    public void generaArchivoXmlOverwritesWithHeaderAndOneLinePerElement() throws Exception {
        File f = tmp.newFile("h.xml");
        // Four old lines are written first, so any leftover would show up in readAllLines.
        Files.write(f.toPath(), "viejo\nviejo\nviejo\nviejo\n".getBytes());
        // A non-string item such as 5 is written as its text form.
        Archivo.generaArchivoXML(f.getPath(), "<?xml version=\"1.0\"?>", new ArrayList<>(Arrays.asList("<n>", 5, "</n>")));
        assertEquals(Arrays.asList("<?xml version=\"1.0\"?>", "<n>", "5", "</n>"), Files.readAllLines(f.toPath()));
    }

    @Test(expected = FileNotFoundException.class)
    public void generaArchivoXmlThrowsWhenTheFileCannotBeOpened() throws Exception {
        // The parent folder falta does not exist, so opening the file fails.
        Archivo.generaArchivoXML(new File(tmp.getRoot(), "falta/h.xml").getPath(), "<x/>", new ArrayList<>());
    }
}
