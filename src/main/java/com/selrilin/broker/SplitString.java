/*
 * Cuts text into three parts: what comes before a start marker, what lies between the two markers,
 * and what follows the end marker.
 */
package com.selrilin.broker;

public class SplitString {

    public static String[] split(String data, String startId, String endId) throws Exception {
        String[] rtn = new String[3];
        int ptr1, ptr2;
        int lenStartId = startId.length();
        int lenEndId = endId.length();

        // A line break right after a marker is swallowed with it, with CRLF tried before LF; for
        // example, "<grupo>\r\n" moves the body start 9 characters past the marker's position.
        if ((ptr1 = data.indexOf(startId + "\r\n")) != -1) {
            lenStartId += 2;
        } else if ((ptr1 = data.indexOf(startId + "\n")) != -1) {
            lenStartId += 1;
        } else {
            ptr1 = data.indexOf(startId);
        }
        if (ptr1 == -1) throw new Exception("No se encontro el tag " + startId);

        if ((ptr2 = data.indexOf(endId + "\r\n")) != -1) {
            lenEndId += 2;
        } else if ((ptr2 = data.indexOf(endId + "\n")) != -1) {
            lenEndId += 1;
        } else {
            ptr2 = data.indexOf(endId);
        }
        if (ptr2 == -1) throw new Exception("No se encontro el tag " + endId);

        // The end marker must come after the start marker, or substring throws
        // StringIndexOutOfBoundsException.
        rtn[0] = data.substring(0, ptr1);
        rtn[1] = data.substring(ptr1 + lenStartId, ptr2);
        rtn[2] = data.substring(ptr2 + lenEndId);

        return rtn;
    }
}
