/*
 * Reads a classpath resource into one string with CRLF line endings. A name without a leading
 * slash is resolved relative to this class's package.
 */
package com.selrilin.broker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadFromJar {

    private String resourceName;

    public ReadFromJar(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getString() {
        StringBuffer rtn = new StringBuffer();
        try {
            InputStream is = this.getClass().getResourceAsStream(resourceName);
            // A missing resource yields an empty string rather than an error, and Trama2JSP treats
            // that empty result as a load failure.
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                while (br.ready()) {
                    rtn.append(br.readLine()).append("\r\n");
                }
                br.close();
            }
        } catch (IOException e1) {
           e1.printStackTrace();
        }
        return rtn.toString();
    }
}
