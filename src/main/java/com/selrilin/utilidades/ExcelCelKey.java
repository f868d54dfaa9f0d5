package com.selrilin.utilidades;

import java.text.DecimalFormat;

/**
 * Generar Key identificador de una celda en la clase ExcelData,
 * de acuerdo a sus coordenadas en el Excel
 *
 */
public class ExcelCelKey {

    private static String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static int base = alpha.length();
    /**
     * Ten-digit padding makes TreeMap order follow row then column, e.g. getKey(3, 12) gives
     * "0000000003-0000000012".
     */
    private static DecimalFormat df = new DecimalFormat("0000000000");
    
    public static String getKey(int row, int col) {
        return df.format(row).concat("-").concat(df.format(col));
    }

    public static String getKey(int row, String col) {
        return getKey(row, intValue(col));
    }

    /**
     * Returns a zero-based index: "AB" gives 1*26 + 2 = 28, then minus 1 gives 27.
     */
    private static int intValue(String colName) {
        colName = colName.trim().toUpperCase();
        int len = colName.length();
        int val = 0;
        int n = 0;
        for (int i = 0; i < len; i++) {
            // letras de columna en base 26 biyectiva (A=1 ... Z=26)
            val = alpha.indexOf(colName.substring(i, i+1)) + 1;
            n += val*Math.pow(base, (len-i-1));
        }
        return n - 1;
    }
}
