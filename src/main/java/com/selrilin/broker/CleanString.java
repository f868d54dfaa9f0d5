package com.selrilin.broker;

/**
 * Limpia los strings que se envian hacia el host: los caracteres especiales se reemplazan
 * por su entidad equivalente y los caracteres no permitidos se sustituyen por un espacio.
 */
public class CleanString {
    //todo: estos valores deben ser pasados por parametro.
    private static String valChars  = "abcdefghijklmnopqrstuvwxyzñABCDEFGHIJKLMNOPQRSTUVWXYZÑ0123456789 !#$%/()=¿?*+-[]_,;.:";
    /**
     * Pairs of (character, entity): even slots hold the character, odd slots its replacement. The
     * "&" pair must stay first because every entity also begins with "&", and only the first match
     * counts.
     */
    private static String[] replaceStrings = {"&", "&amp;", "\"", "&quot;", "'", "&#039;", "<", "&lt;", ">", "&gt;",  };
    private static int repLen = replaceStrings.length;

    /**
     * En la secuiencia de replazo, el primero es que debe ser reemplazado, el segundo es el que lo
     * sustituye.
     *
     * @param   inString String. String a limpiar.
     * @return  String. String congruente, sin caracteres especiales.
     */
    public static String getClearString(String inString) {
        // A null inString throws NullPointerException. An empty string returns "".
        char[] inChars = inString.toCharArray();
        StringBuffer outsb = new StringBuffer();

        int inLen = inChars.length;
        int charIndex = 0;

        for (int i = 0; i < inLen; i++) {
            charIndex = getCharIndex(inChars[i]);
            if (charIndex > -1) {
                // charIndex is always even, so charIndex + 1 is the entity. For example, '<' at
                // slot 6 becomes "&lt;".
                outsb.append(replaceStrings[charIndex + 1]);
            } else {
                if (valChars.indexOf(inChars[i]) > -1) {
                    outsb.append(inChars[i]);
                }
                else {
                    // Any character outside valChars becomes a single space, so "a\tb" turns into
                    // "a b".
                    outsb.append(" ");
                }
            }
        }
        return outsb.toString();
    }

    private static int getCharIndex(char c) {
        int rtn = -1;
        for (int i = 0; i < repLen; i++) {
            if (replaceStrings[i].charAt(0) == c) {
                rtn = i;
                break;
            }
        }
        return rtn;
    }
}
