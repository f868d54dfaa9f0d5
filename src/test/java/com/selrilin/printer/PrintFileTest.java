/*
 * Prints through PrintFile to the real default print service and detects the output as new PDF
 * files in ~/PDF. Before each test, the PDFs already there are recorded. printed() polls for a
 * complete PDF not yet seen and adds it to seen, so consecutive calls each pick up a different
 * job. After each test, the code waits for the queue to empty and then deletes only the PDFs
 * created during that test.
 */
package com.selrilin.printer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.QueuedJobCount;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Needs CUPS with the cups-pdf queue PDF as the default printer; skipped otherwise. */
public class PrintFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final File out = new File(System.getProperty("user.home"), "PDF");
    private final Set<File> before = new HashSet<>(), seen = new HashSet<>();
    private static PrintService service;

    @BeforeClass public static void needsPdfPrinter() {
        service = PrintServiceLookup.lookupDefaultPrintService();
        // Assume marks the class as skipped, rather than failed, when the default printer is
        // missing or has another name.
        Assume.assumeTrue("no cups-pdf default printer", service != null && "PDF".equals(service.getName()));
    }

    @Before public void listOutput() {
        before.addAll(pdfs());
        seen.addAll(before);
    }

    @After public void removePrinted() throws Exception {
        idle();
        for (File f : pdfs()) if (!before.contains(f)) f.delete();
    }

    private List<File> pdfs() {
        File[] fs = out.listFiles((d, n) -> n.endsWith(".pdf"));
        // listFiles returns null when the folder is missing, which is treated as no files.
        return fs == null ? List.of() : Arrays.asList(fs);
    }

    private void idle() throws InterruptedException {
        // Waits at most 120 × 500 ms = 60 s for the queue to drain before cleanup.
        for (int i = 0; i < 120 && service.getAttribute(QueuedJobCount.class).getValue() > 0; i++) Thread.sleep(500);
    }

    /** Waits (60 s at most) for a finished PDF that was not in the output folder before. */
    private File printed() throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            for (File f : pdfs()) {
                if (seen.contains(f)) continue;
                String s = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
                // A file counts only once it starts with %PDF and ends with %%EOF. A PDF still
                // being written is therefore skipped until a later poll.
                if (s.startsWith("%PDF") && s.trim().endsWith("%%EOF") && seen.add(f)) {
                    System.out.println("printed: " + f);
                    return f;
                }
            }
        }
        throw new AssertionError("no new PDF in " + out);
    }

    @Test public void printsTextAndPdfToDefaultPrinter() throws Exception {
        File txt = tmp.newFile("carta.txt");
        Files.writeString(txt.toPath(), "Hola impresora\n");
        PrintFile.PrintToDefaultPrinter(txt.getPath());
        File pdf = tmp.newFile("carta.pdf");
        // The PDF printed from the text file becomes the input for the next two prints, one
        // through each PrintFile method.
        Files.copy(printed().toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);

        PrintFile.PrintToDefaultPrinter(pdf.getPath());
        printed();
        PrintFile.PrintPDFPages(pdf.getPath());
        printed();
    }

    @Test public void missingFilesAreOnlyLogged() {
        // Missing files must not throw, so the test passes as long as both calls return.
        PrintFile.PrintToDefaultPrinter(new File(tmp.getRoot(), "nada.txt").getPath());
        PrintFile.PrintPDFPages(new File(tmp.getRoot(), "nada.pdf").getPath());
    }
}
