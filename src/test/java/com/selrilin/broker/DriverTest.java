/*
 * Runs the broker sample driver over the sample tramas in the resources folder and checks the XML
 * it prints. Standard output is captured for the length of the call.
 */
package com.selrilin.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DriverTest {

    @Test
    public void driverPrintsTheXmlOfEverySampleTrama() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends everything main prints straight into the buffer, so nothing is left
        // waiting in the stream.
        System.setOut(new PrintStream(printed, true));
        try {
            com.selrilin.broker.Test.main(new String[] {"src/main/resources/com/selrilin/broker"});
        } finally {
            // Restoring stdout in finally keeps a failing main from leaving later tests printing
            // into the buffer.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("<campo etiqueta=\"Nombre\">PRUEBA            </campo>"));
        assertTrue(text.contains("<campo etiqueta=\"Nombre\">PRUEBA2           </campo>"));
        // The split uses limit -1, so trailing empty pieces are kept. Pieces minus one then counts
        // every occurrence, even one at the very end, and the Monto line must appear exactly 100
        // times.
        assertEquals(100, text.split("<campo etiqueta=\"Monto\">1,234,567,890.12</campo>", -1).length - 1);
        assertTrue(text.contains("<campo etiqueta=\"Fecha\">10/10/2006</campo>"));
        for (int i = 1; i <= 4; i++) {
            assertTrue(text.contains("<agencia codigo=\"" + i + "\">Nombre de la agencia 0" + i + "       </agencia>"));
        }
    }
}
