/*
 * Round-trips text through ReadWriteTextFile in a temporary folder that the rule deletes after
 * each test. One instance opened with true writes, and a second opened with false reads the text
 * back.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadWriteTextFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesThenReadsText() throws Exception {
        File f = new File(tmp.getRoot(), "a.txt");
        ReadWriteTextFile out = new ReadWriteTextFile(f, true);
        out.writeLine("linea 1");
        out.setContents("linea 2");
        String nl = System.lineSeparator();
        // Both writeLine and setContents append, and each ends its line with the system separator.
        assertEquals("linea 1" + nl + "linea 2" + nl, new ReadWriteTextFile(f, false).getContents());
    }

    @Test
    public void missingFileIsCreatedEmptyAndDirectoryIsRefused() throws Exception {
        File f = new File(tmp.getRoot(), "nuevo.txt");
        // Reading a missing file yields "" and leaves an empty file behind.
        assertEquals("", new ReadWriteTextFile(f, false).getContents());
        assertTrue(f.isFile());
        try {
            new ReadWriteTextFile(tmp.getRoot(), true);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Should not be a directory"));
        }
    }
}
