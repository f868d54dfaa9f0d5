/*
 * Exercises the static date helpers of Fechas through their expected outputs: fields of
 * "dd/MM/yyyy hh:mm:ss AM/PM" text, pattern parsing and formatting, elapsed-time arithmetic,
 * Spanish day and month names, and range checks. One test changes the default locale and restores
 * it afterwards.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class FechasTest {

    /**
     * Month is the 0-based Calendar constant, and seconds and milliseconds are zero, as a
     * minute-precision parse yields.
     */
    private static Date at(int year, int month, int day, int hour, int min) {
        return new GregorianCalendar(year, month, day, hour, min).getTime();
    }

    @Test
    public void convertsComparesAndNamesDates() throws Throwable {
        String s = "05/03/2024 03:30:45 PM";
        assertEquals("05", Fechas.getField(s, Fechas.DAY));
        assertEquals("2024", Fechas.getField(s, Fechas.YEAR));
        assertEquals("45", Fechas.getField(s, Fechas.SECONDS));
        assertEquals("PM", Fechas.getField(s, Fechas.MERIDIAN));

        Date d = Fechas.stringToDate("05/03/2024 15:30", "dd/MM/yyyy HH:mm");
        assertEquals(at(2024, Calendar.MARCH, 5, 15, 30), d);
        assertEquals("15:30 2024-03-05", Fechas.dateToString(d, "HH:mm yyyy-MM-dd"));
        assertEquals("05/03/2024", Fechas.formatoDMA(d));
        assertEquals("2024/03/05", Fechas.formatoAMD(d));
        assertEquals("2024-03-05", Fechas.convFechaDb("05/03/2024"));
        assertEquals("05/03/2024", Fechas.convFechaUser("2024-03-05"));
        // For 15:30 in March both values come back as 3: the month is 1-based and the hour is on
        // the 12-hour clock.
        assertEquals(Integer.valueOf(3), Fechas.getMonthDate(d));
        assertEquals(Integer.valueOf(3), Fechas.getHourDate(d));

        assertEquals(d, Fechas.StringToGregorianCalendar("05/03/2024 03:30 PM").getTime());
        assertEquals(d, Fechas.StringToGregorianCalendar("05/03/2024 03:30 PM", "dd/MM/yyyy hh:mm aa").getTime());
        // Even under the 12-hour hh pattern, hour 15 is expected to parse as 15:30:45.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 30, 45).getTime(),
                Fechas.StringToGregorianCalendar("2024-03-05 15:30:45", "yyyy-MM-dd hh:mm:ss").getTime());

        Date later = at(2024, Calendar.MARCH, 5, 17, 0);
        // 15:30 to 17:00 is 90 minutes, or 5,400,000 ms, and the GregorianCalendar overload must
        // give the same.
        long millis = Fechas.getDifferenceInMillis(d, later);
        assertEquals(5400000L, millis);
        assertEquals(millis, Fechas.getDifferenceInMillis(
                Fechas.StringToGregorianCalendar("05/03/2024 03:30 PM"),
                Fechas.StringToGregorianCalendar("05/03/2024 05:00 PM")));
        assertEquals(1.5, Fechas.millisToHours(millis), 0);
        assertEquals(90, Fechas.millisToMinutes(millis));
        assertEquals(5400, Fechas.millisToSeconds(millis));
        // Two days plus 90 minutes gives 2, so partial days are dropped.
        assertEquals(2, Fechas.millisToDays(2 * 86400000L + millis));
        assertEquals(millis, Fechas.hoursToMillis(1.5));
        assertEquals(900, Fechas.hoursToSeconds(0.25));
        assertEquals(90, Fechas.hoursToMinutes(1.5));
        // 100 minutes is 1.666… hours, so an exact 1.67 means the result is rounded to two
        // decimals.
        assertEquals(1.67, Fechas.minutesToHours(100), 0);

        assertEquals("Martes", Fechas.getCalendarDay(Calendar.TUESDAY));
        assertEquals("MARZO", Fechas.getMeses()[Fechas.MARZO]);
        assertEquals(Calendar.MARCH, Fechas.getCalendarMonth(Fechas.MARZO));
        assertTrue(Fechas.rangoValido("30/01/2024 10:00 AM", "01/02/2024 10:00 AM"));
    }

    @Test
    public void minutesToHoursUnderACommaDecimalLocale() {
        // es_ES uses a decimal comma, and the result must not change; the finally block restores
        // the default so later tests are unaffected.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            assertEquals(1.5, Fechas.minutesToHours(90), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void meridianRules() throws Exception {
        // 12 AM maps to hour 0 and 12 PM to hour 12.
        assertEquals(0, Fechas.StringToGregorianCalendar("05/03/2024 12:10 AM").get(Calendar.HOUR_OF_DAY));
        assertEquals(12, Fechas.StringToGregorianCalendar("05/03/2024 12:10 PM").get(Calendar.HOUR_OF_DAY));
        assertEquals(3, Fechas.StringToGregorianCalendar("05/03/2024 03:30 AM", "dd/MM/yyyy hh:mm aa")
                .get(Calendar.HOUR_OF_DAY));
        // 11 AM to 1 PM is valid and the reverse is not, so order follows the clock, not the text,
        // where "01" sorts before "11".
        assertTrue(Fechas.rangoValido("01/02/2024 11:00 AM", "01/02/2024 01:00 PM"));
        assertFalse(Fechas.rangoValido("01/02/2024 01:00 PM", "01/02/2024 11:00 AM"));
    }

    @Test
    public void outOfRangeInputs() {
        // A date with no time part gives hour "00", day 8 has no name, and month 13 maps to 12.
        assertEquals("00", Fechas.getField("05/03/2024", Fechas.HOUR));
        assertEquals("", Fechas.getCalendarDay(8));
        assertEquals(12, Fechas.getCalendarMonth(13));
        try {
            // Calendar month 1 is February; an end a day before the start must throw from both
            // overloads.
            Fechas.getDifferenceInMillis(at(2024, 1, 2, 0, 0), at(2024, 1, 1, 0, 0));
            fail("end before start");
        } catch (Throwable expected) {
        }
        try {
            Fechas.getDifferenceInMillis(new GregorianCalendar(2024, 1, 2), new GregorianCalendar(2024, 1, 1));
            fail("end before start");
        } catch (Throwable expected) {
        }
    }
}
