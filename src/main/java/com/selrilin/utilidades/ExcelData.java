/*
 * Holds one sheet's cells as strings keyed by ExcelCelKey, so lookups accept zero-based numeric
 * coordinates or a column letter ("B" is column 1). Row 0 is treated as a header row: its values
 * map to their column, which lets getFieldValue read a cell by its header text.
 */
package com.selrilin.utilidades;

import java.util.TreeMap;

public class ExcelData {
    private String sheetName;
    private TreeMap tmData = new TreeMap();
    private TreeMap tmFieldName = new TreeMap();
    /**
     * Both stay -1 until the first put, so an empty sheet reports -1 for each.
     */
    private int maxRow = -1;
    private int maxCol = -1;

    public ExcelData(String sheetName) {
        this.sheetName = sheetName;
    }

    public void put(int row, int col, String data) {
        tmData.put(ExcelCelKey.getKey(row, col), data);
        if (row > maxRow) maxRow = row;
        if (col > maxCol) maxCol = col;
        // A repeated header text keeps the column of the later put.
        if (row == 0) tmFieldName.put(data, new Integer(col));
    }

    public String get(int row, int col) {
        return (String)tmData.get(ExcelCelKey.getKey(row, col));
    }

    public String get(int row, String colName) {
        return (String)tmData.get(ExcelCelKey.getKey(row, colName));
    }

    public String getFieldValue(int row, String fieldName) {
        Integer col = (Integer)tmFieldName.get(fieldName);
        // An unknown header maps to column -1, so the lookup finds a cell only if one was stored
        // at column -1 and otherwise returns null.
        if (col == null) col = new Integer(-1);
        return (String)tmData.get(ExcelCelKey.getKey(row, col.intValue()));
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxCol() {
        return maxCol;
    }
}
