/*
 * Reads a binary Excel workbook with the Apache POI event model and collects its string and
 * numeric cells per sheet. getExcelData opens the file's "Workbook" stream and registers a fresh
 * Excel instance for every record. Once all records are processed, it returns that instance's map
 * from sheet name to ExcelData. Between events, processRecord keeps two pieces of state: the
 * shared string table and the sheet currently receiving cells.
 */
package com.selrilin.utilidades;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Excel implements HSSFListener {
    private SSTRecord sstrec;
    /**
     * Sorted by sheet name, not by workbook order; a repeated sheet name replaces the earlier
     * entry.
     */
    private TreeMap workBook = new TreeMap();
    private ExcelData sheet = null;
    private ArrayList sheets = new ArrayList();

    public TreeMap getWorkBook() {
        return workBook;
    }

    public void processRecord(Record record) {
        switch (record.getSid()) {
        // Every BoundSheetRecord comes before the cell records, so the sheets are queued in that
        // order and each worksheet BOF moves "sheet" to the next one.
        case BoundSheetRecord.sid:
            BoundSheetRecord bsr = (BoundSheetRecord)record;
            String sheetName = bsr.getSheetname();
            sheet = new ExcelData(sheetName);
            workBook.put(sheetName, sheet);
            sheets.add(sheet);
            break;

        case BOFRecord.sid:
            BOFRecord bof = (BOFRecord)record;
            // Only worksheet BOFs advance the queue; the workbook BOF and other substream types
            // leave sheet unchanged.
            if (bof.getType() == bof.TYPE_WORKSHEET) {
                sheet = (ExcelData)sheets.remove(0);
            } else if (bof.getType() == bof.TYPE_WORKBOOK) {
                ;
            }
            break;

        case SSTRecord.sid:
            sstrec = (SSTRecord)record;
            break;

        // String cells hold an index into the shared string table, which is read before the cell
        // records, so sstrec is already set here.
        case LabelSSTRecord.sid:
            LabelSSTRecord lrec = (LabelSSTRecord)record;
            sheet.put(lrec.getRow(),
                    lrec.getColumn(),
                    sstrec.getString(lrec.getSSTIndex()));
            break;

        // Numbers are stored as Java's double text, so a cell holding 5 becomes "5.0". Record
        // types not matched here, such as formulas or booleans, fall to default and are not
        // stored.
        case NumberRecord.sid:
            NumberRecord numrec = (NumberRecord)record;
            sheet.put(numrec.getRow(),
                    numrec.getColumn(),
                    numrec.getValue() + "");
            break;

        default:
            break;
        }

    }

    public static TreeMap getExcelData(String excelFileName) throws IOException {
        FileInputStream fin = new FileInputStream(excelFileName);
        try {
            POIFSFileSystem poifs = new POIFSFileSystem(fin);
            InputStream din = poifs.createDocumentInputStream("Workbook");
            HSSFRequest req = new HSSFRequest();
            Excel xls = new Excel();
            req.addListenerForAllRecords(xls);
            HSSFEventFactory factory = new HSSFEventFactory();
            factory.processEvents(req, din);
            din.close();
            System.out.println("done.");
            return xls.getWorkBook();
        } finally {
            fin.close();
        }
    }
}
