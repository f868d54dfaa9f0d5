/*
 * Reads a whole file into one string, and fails at construction if the path does not exist.
 */
package com.selrilin.broker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadFromFile {

    private File file;

    public ReadFromFile(String fileName) throws Exception {
        file = new File(fileName);
        if (!file.exists()) throw new Exception("El archivo " + fileName + " no existe.");
    }

    public String getString() {
        StringBuffer rtn = new StringBuffer();
        try {
            InputStream is = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while (br.ready()) {
                // Each line is ended again with CRLF, so a file with LF endings comes back with
                // CRLF, and a last line without a terminator gains one.
                rtn.append(br.readLine() + "\r\n");
            }
            br.close();
        } catch (IOException e1) {
           // On a read error, the text gathered so far is returned.
           e1.printStackTrace();
        }
        return rtn.toString();
    }
}
