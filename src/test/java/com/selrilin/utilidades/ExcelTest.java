/*
 * Builds an .xls workbook with POI, reads it back with Excel.getExcelData and checks the ExcelData
 * kept for each sheet. getFieldValue uses each sheet's first row as field names. Cells come back
 * as strings, with numbers shown as their double text, for example 250 as 250.0.
 */
package com.selrilin.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void cell(HSSFSheet sheet, int r, int c, Object value) {
        // Reuses the row if it already exists, so a second cell in the same row keeps the first
        // one.
        HSSFRow row = sheet.getRow(r) != null ? sheet.getRow(r) : sheet.createRow(r);
        if (value instanceof String) {
            row.createCell((short) c).setCellValue((String) value);
        } else {
            row.createCell((short) c).setCellValue(((Number) value).doubleValue());
        }
    }

    @Test
    public void readsEverySheetIntoItsOwnData() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet ventas = wb.createSheet("Ventas");
        HSSFSheet clientes = wb.createSheet("Clientes");
        cell(ventas, 0, 0, "Producto");
        // Column 27 is AB in letters, which is read back below with v.get(1, "AB").
        cell(ventas, 0, 27, "Monto");
        cell(ventas, 1, 0, "Mesa");
        cell(ventas, 1, 27, 250);
        cell(clientes, 0, 0, "Nombre");
        cell(clientes, 0, 1, "Edad");
        cell(clientes, 1, 0, "Ana");
        cell(clientes, 1, 1, 5);
        File file = tmp.newFile("libro.xls");
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }

        TreeMap book = Excel.getExcelData(file.getPath());
        // Sheet names come back sorted because the result is a TreeMap keyed by sheet name.
        assertEquals("[Clientes, Ventas]", book.keySet().toString());
        ExcelData v = (ExcelData) book.get("Ventas");
        assertEquals("Mesa", v.get(1, 0));
        assertEquals("250.0", v.get(1, "AB"));
        assertEquals("250.0", v.getFieldValue(1, "Monto"));
        // A field name missing from this sheet's header row gives null.
        assertNull(v.getFieldValue(1, "Nombre"));
        ExcelData c = (ExcelData) book.get("Clientes");
        assertEquals("Ana", c.get(1, "A"));
        assertEquals("5.0", c.getFieldValue(1, "Edad"));
        // getMaxRow and getMaxCol return zero-based indexes, so two rows and two columns give 1
        // and 1.
        assertEquals(1, c.getMaxRow());
        assertEquals(1, c.getMaxCol());
    }
}
