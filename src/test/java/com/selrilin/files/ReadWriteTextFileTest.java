/*
 * Checks ReadWriteTextFile in both modes. Write mode creates or truncates the file, and read mode
 * creates a missing file empty and refuses a directory.
 */
package com.selrilin.files;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadWriteTextFileTest {
    /**
     * Read-back text always ends lines with the platform separator, so the expectations use it
     * rather than \n.
     */
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesThenReadsText() throws Exception {
        String f = new File(tmp.getRoot(), "a.txt").getPath();
        ReadWriteTextFile out = new ReadWriteTextFile(f, true);
        out.write("uno ");
        out.writeLine("dos");
        // setContents after write adds tres as a new line instead of replacing the file. That
        // gives "uno dos" NL "tres" NL.
        out.setContents("tres");
        assertEquals("uno dos" + NL + "tres" + NL, new ReadWriteTextFile(f, false).getContents());
    }

    @Test
    public void missingFileIsCreatedWriteModeTruncatesAndDirectoryIsRefused() throws Exception {
        File f = new File(tmp.getRoot(), "nuevo.txt");
        // Reading a file that does not exist yields an empty string and leaves an empty file
        // behind.
        assertEquals("", new ReadWriteTextFile(f.getPath(), false).getContents());
        assertTrue(f.isFile());
        Files.write(f.toPath(), "a\nb".getBytes());
        ReadWriteTextFile in = new ReadWriteTextFile(f.getPath(), false);
        // Each line comes back with the platform separator appended, including the last line b
        // that had none. After that, readLine returns null.
        assertEquals("a" + NL, in.readLine());
        assertEquals("b" + NL, in.readLine());
        assertNull(in.readLine());
        in.close();
        // Opening an existing file in write mode empties it even if nothing is written.
        new ReadWriteTextFile(f.getPath(), true).close();
        assertEquals(0, f.length());
        try {
            new ReadWriteTextFile(tmp.getRoot().getPath(), false);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Should not be a directory"));
        }
    }
}
