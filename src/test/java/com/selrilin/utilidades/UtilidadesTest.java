/*
 * Pins down the string helpers of Utilidades: default values for null, blank and zero text,
 * padding with optional cutting, mask formatting, character removal and the local host address.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.text.ParseException;

import org.junit.Test;

public class UtilidadesTest {

    @Test
    public void checksPadsFormatsAndCleansStrings() throws Exception {
        assertEquals("x", Utilidades.checkNull((Object) null, "x"));
        assertEquals("x", Utilidades.checkBlank("  ", "x"));
        assertEquals("x", Utilidades.checkZero(" 0 ", "x"));
        // padRight puts the fill before the value and padLeft puts it after. When the cut flag is
        // true, an over-long value keeps its last characters with padRight and its first with
        // padLeft.
        assertEquals("007", Utilidades.padRight("7", 3, '0'));
        assertEquals("ab**", Utilidades.padLeft("ab", 4, '*'));
        assertEquals("345", Utilidades.padRight("12345", 3, '0', true));
        assertEquals("123", Utilidades.padLeft("12345", 3, ' ', true));
        assertEquals("123-456", Utilidades.formatString("123456", "###-###"));
        assertEquals("OBrien", Utilidades.quitarCaracterString("O'Brien", '\''));
        assertEquals(InetAddress.getLocalHost().getHostAddress(), Utilidades.getHostIp());
    }

    @Test
    public void nullBlankAndZeroRules() {
        // The String overload treats the text "null" as null, while the Object overload keeps it.
        // Values that are not replaced come back untouched, and only a trimmed "0" counts as zero,
        // not "00".
        assertEquals("x", Utilidades.checkNull("null", "x"));
        assertEquals("null", Utilidades.checkNull((Object) "null", "x"));
        assertEquals("5", Utilidades.checkNull(Integer.valueOf(5), "x"));
        assertEquals(" a", Utilidades.checkBlank(" a", "x"));
        assertEquals("x", Utilidades.checkBlank(null, "x"));
        assertEquals("x", Utilidades.checkZero(null, "x"));
        assertEquals("x", Utilidades.checkZero(" ", "x"));
        assertEquals("00", Utilidades.checkZero("00", "x"));
    }

    @Test
    public void padKeepsLongValuesUnlessCut() {
        assertEquals("12345", Utilidades.padRight("12345", 3, '0'));
        assertEquals("12345", Utilidades.padLeft("12345", 3, '0'));
        assertEquals("12345", Utilidades.padRight("12345", 3, '0', false));
        assertEquals("12345", Utilidades.padLeft("12345", 3, '0', false));
        assertEquals("0012", Utilidades.padRight(12, 4, '0', true));
        assertEquals("12  ", Utilidades.padLeft(12, 4, ' ', true));
    }

    @Test(expected = ParseException.class)
    public void formatStringRejectsWhatTheMaskDoesNotFit() throws Exception {
        Utilidades.formatString("12a456", "###-###");
    }
}
