/*
 * Sends a file to a printer through the javax.print API in one of two ways. PrintToDefaultPrinter
 * chooses the document flavor from the file name and prints once on the default service with no
 * attributes. PrintPDFPages asks for services that accept PDF streams with two copies, then
 * submits the job with that attribute set to the default service. Read and print errors are
 * printed as stack traces, not thrown; the exception is when no matching service is found.
 */
package com.selrilin.printer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

public class PrintFile {
    
    public static void PrintToDefaultPrinter (String fileName) {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        DocPrintJob printerJob = service.createPrintJob();
        File pdfFile = new File(fileName);
        Doc doc = null;
        FileInputStream pdfStream = null;
        
        try {
            // Case-insensitive substring test: "report.pdf" and "a.PDF.txt" both take the PDF
            // stream path, while any other name is passed as a URL with AUTOSENSE so the service
            // works out the format.
            if (fileName.toUpperCase().indexOf(".PDF") > -1) {
                pdfStream = new FileInputStream(pdfFile);
                doc = new SimpleDoc(pdfStream, DocFlavor.INPUT_STREAM.PDF, null);
            }else {
                doc = new SimpleDoc(pdfFile.toURL(), DocFlavor.URL.AUTOSENSE, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            printerJob.print(doc, null);
        } catch (PrintException e1) {
            e1.printStackTrace();
            
        }
        try {
            // pdfStream is only opened in the PDF branch, so the null check covers the URL path,
            // where there is nothing to close.
            if (pdfStream != null) pdfStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void PrintPDFPages(String nombreArchivo) {
        File fileToPrint = new File(nombreArchivo);
        try {
            PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
            // Copies(2) is part of the lookup filter as well as the job request, so only services
            // that report support for two copies of a PDF stream are returned.
            pras.add(new Copies(2));      
            PrintService services[] = PrintServiceLookup.
                    lookupPrintServices(DocFlavor.INPUT_STREAM.PDF, pras);
            if (services.length == 0) {
                throw new RuntimeException("No printer services available.");
            }
            PrintService service = services[0];
            System.out.println("Printer Name [0]" +
                    services[0].getName().toString());
            System.out.println("Printer Name [1]" +
                    services[0].getName().toString());
            System.out.println("Printer Name [2]" +
                    services[0].getName().toString());
            
            PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            String pname = defaultService.getName();
            System.out.println("Default printer: " + pname);
            System.out.println("Printing to " + service);
            // The job is created on the default service; services[0] only serves as the
            // availability check and for the log lines above.
            DocPrintJob job = defaultService.createPrintJob();
            FileInputStream fin = new FileInputStream(fileToPrint);
            Doc doc = new SimpleDoc(fin, DocFlavor.INPUT_STREAM.PDF, null);
            try {
                // The finally releases the file stream whether print succeeds or throws
                // PrintException.
                job.print(doc, pras);
            } finally {
                fin.close();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (PrintException pe) {
            pe.printStackTrace();
        }
    }
}
