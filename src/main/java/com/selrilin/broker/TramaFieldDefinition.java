package com.selrilin.broker;

import com.selrilin.utilidades.Fechas;
import com.selrilin.utilidades.Utilidades;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Holds one field of a fixed-width trama and its current value, and converts between raw trama
 * text and display text for types "A", "N" and "D". Positions stay -1 until they are set.
 */
public class TramaFieldDefinition
{
    private String fieldName = null;
    private String fieldLabel = "";
    private String fieldType = null;
    private String fieldFormat = "";
    private String fieldValue = "";
    private boolean fieldVisible = true;
    private int fieldIndex = -1;
    private int fieldLen = -1;
    private int fieldDec = -1;
    private int fieldPosIni = -1;
    private int fieldPosFin = -1;
    private DecimalFormat decimalFormat = new DecimalFormat();
    private SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * Constructor de la clase TramaFieldDefinition
     */
    public TramaFieldDefinition()
    {
    }

    public String getFieldName(){return fieldName;}
    public void setFieldName(String fieldName){this.fieldName = fieldName;}
    public String getFieldLabel(){return fieldLabel;}
    public void setFieldLabel(String fieldLabel){this.fieldLabel = fieldLabel;}
    public String getFieldType(){return fieldType;}
    public void setFieldType(String fieldType){this.fieldType = fieldType;}
    public String getFieldFormat(){return fieldFormat;}
    public void setFieldFormat(String fieldFormat){this.fieldFormat = fieldFormat;}
    public String getFieldValue(){return fieldValue;}
    public void setFieldValue(String fieldValue){this.fieldValue = fieldValue;}
    public int getFieldLen() { return fieldLen;}
    public int getFieldDec() { return fieldDec;}
    public void setFieldDec(int fieldDec) { this.fieldDec = fieldDec;}
    public void setFieldLen(int fieldLen) { this.fieldLen = fieldLen;}
    public int getFieldPosIni() { return fieldPosIni;}
    public void setFieldPosIni(int fieldPosIni) { this.fieldPosIni = fieldPosIni;}
    public int getFieldPosFin() { return fieldPosFin;}
    public void setFieldPosFin(int fieldPosFin) { this.fieldPosFin = fieldPosFin;}
    public int getFieldIndex(){return fieldIndex;}
    public void setFieldIndex(int fieldIndex){this.fieldIndex = fieldIndex;}

//================= Formateo y desformateo de valores

    /**
     * getFormatedFieldValue - proporciona el fieldValue formateado de acuerdo a su formato
     *
     * @return String
     */
    public String getFormatedFieldValue()
    {
        String rtn = fieldValue;
        try
        {
            // si fieldFormat es una cadena de validacion (comienza con ?) se retorna el valor
            // segun la validacion pero no se formatea nada.
            if (fieldFormat.length() > 0)
            {
                // A format starting with "?" is a value map, not a pattern, and the field type is
                // ignored. For example, "?S=Si;N=No" turns "S" into "Si". An unmatched value is
                // returned as is. An entry without "=" throws and yields the invalid-conversion
                // text.
                if (fieldFormat.substring(0,1).equals("?"))
                {
                    StringTokenizer tkn = new StringTokenizer(fieldFormat.substring(1),";");
                    while (tkn.hasMoreTokens())
                    {
                        String item = tkn.nextToken();
                        StringTokenizer chk = new StringTokenizer(item,"=");
                        String xval = chk.nextToken();
                        String xres = chk.nextToken();
                        if (xval.trim().equals(rtn.trim()))
                        {
                            rtn = xres;
                            break;
                        }
                    }
                    return rtn;
                }
            }
            // si el tipo fuera de caracteres, quitar los caracteres especiales
            if (fieldType.equals("A")) rtn = CleanString.getClearString(rtn);

            // si el tipo de dato fuera numerico con decimales (fieldDec > 0)
            // hacer la conversion a double y luego aplicarle el formato
            else if (fieldType.equals("N") && fieldDec > 0)
            {
                rtn = rtn.trim();
                if (rtn.length()==0) rtn = "0";
                double dValue = Double.parseDouble(rtn);
                int dec = fieldDec;
                // The raw value carries implied decimals: "1250" with fieldDec 2 becomes 12.5,
                // which the default pattern shows as "12.50".
                dValue = dValue / Math.pow(10,dec);
                if (fieldFormat.length() > 0)
                {
                    decimalFormat.applyPattern(fieldFormat);
                    rtn = decimalFormat.format(dValue);
                }
                else
                {
                    // The default pattern takes fieldDec zeros from this 26-character string, so a
                    // fieldDec above 26 throws and ends in the invalid-conversion text.
                    decimalFormat.applyPattern("#,##0."+("00000000000000000000000000".substring(0,dec)));
                    rtn = decimalFormat.format(dValue);
                }
            }
            // si el tipo de dato fuera numerico convertir a long, y luego aplicarle el formato
            else if (fieldType.equals("N"))
            {
                rtn = rtn.trim();
                if (rtn.length()==0) rtn = "0";
                long dValue = Long.parseLong(rtn);
                if (fieldFormat.length() > 0)
                {
                    decimalFormat.applyPattern(fieldFormat);
                    rtn = decimalFormat.format(dValue);
                }
                else
                {
                    // Without a format, leading zeros are dropped: "000123" shows as "123".
                    rtn = (dValue+"").trim();
                }
            }
            // si el tipo de dato fuera fecha AAAAMMDD
            // aplicar el formato y convertir a Date
            else if (fieldType.equals("D") && fieldFormat.length() > 0)
            {
                // An all-zero date means no date and displays as empty.
                if (rtn.equals("00000000"))
                {
                    rtn = "";
                }
                else
                {
                    dateFormat.applyPattern(fieldFormat);
                    try
                    {
                        rtn = dateFormat.format(Fechas.stringToDate(rtn, "yyyyMMdd"));
                    }
                    catch (ParseException pe)
                    {
                        Calendar cal = Calendar.getInstance();
                        int year = Integer.parseInt(rtn.substring(0,4));
                        // Calendar months are zero-based. Calendar.getInstance is lenient, so an
                        // out-of-range month or day rolls over instead of failing.
                        int month = Integer.parseInt(rtn.substring(4,6))-1;
                        int day = Integer.parseInt(rtn.substring(6,8));
                        cal.set(year, month, day);
                        rtn = dateFormat.format(cal.getTime());
                    }
                }
            }
            else if (fieldType.equals("D") && fieldFormat.length() == 0)
            {
                if (rtn.equals("00000000"))
                {
                    rtn = "";
                }
                else
                {
                    dateFormat.applyPattern("dd/MM/yyyy");
                    try
                    {
                        rtn = dateFormat.format(Fechas.stringToDate(rtn, "yyyyMMdd"));
                    }
                    catch (ParseException pe)
                    {
                        Calendar cal = Calendar.getInstance();
                        int year = Integer.parseInt(rtn.substring(0,4));
                        int month = Integer.parseInt(rtn.substring(4,6))-1;
                        int day = Integer.parseInt(rtn.substring(6,8));
                        cal.set(year, month, day);
                        rtn = dateFormat.format(cal.getTime());
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any formatting failure is reported by returning the raw value with this marker, so
            // the method itself never throws.
            rtn = fieldValue + " (Conversion de datos invalida!)";
        }
        return rtn;
    }

    /**
     * getUnformatedFieldValue - proporciona el fieldValue sin formato, ajustado a la longitud del campo
     *
     * @return String
     */
    public String getUnformatedFieldValue()
    {
        // Rebuilds the fixed-width raw text from a display value. Unlike the formatting side, an
        // unparsable "N" value propagates as NumberFormatException.
        String rtn = fieldValue;
        if (fieldType.equals("A"))
        {
            rtn = padLeft(rtn," ", fieldLen);
        }
        else if (fieldType.equals("N") && fieldDec > 0)
        {
            // la cadena numerica es sin puntos ni comas, con espacios al inicio, por lo tanto
            // se debe llenar con ceros a la izquierda la parte entera y tambien ceros a la derecha
            // la parte decimal. Tener cuidado para cortar al fieldLen en caso de que excediera esa
            // longitud. ADVERTIR EN ESE CASO.
            if (rtn.length()==0) rtn = "0";
            double dValue = Double.parseDouble(Utilidades.checkBlank(rtn,"0"));
            String sValue = java.math.BigDecimal.valueOf(dValue).setScale(fieldDec, java.math.RoundingMode.DOWN).toPlainString();
            // With fieldLen 8, fieldDec 2 and "12.5", the integer part is "12" and the decimals
            // "5" are padded to "50". They are joined as "1250", then zero-filled on the left to
            // "00001250". Extra decimals are cut, and an integer part that is too long loses its
            // leftmost digits.
            int intLen = fieldLen - fieldDec;
            int decLen = fieldDec;
            int p = sValue.indexOf(".");
            if (p > 0)
            {
                String intPart = sValue.substring(0,p);
                String intDec = sValue.substring(p+1);
                intDec = padLeft(intDec,"0", decLen);
                intPart += intDec;
                intPart = padRight(intPart, "0", intLen+decLen);
                rtn = intPart;
            }
        }
        else if (fieldType.equals("N") && fieldDec == 0)
        {
            // la cadena numerica es sin puntos ni comas, con espacios al inicio.
            rtn = rtn.trim();
            if (rtn.length()==0) rtn = "0";
            long iValue = Long.parseLong(Utilidades.checkBlank(rtn,"0"));
            // "123" with fieldLen 6 becomes "000123"; longer numbers keep their rightmost fieldLen
            // digits.
            rtn = padRight((iValue+""),"0", fieldLen);
        }
        else if (fieldType.equals("D") && fieldFormat.length() == 0)
        {
            // rtn = "AAAAMMDD"
            try
            {
                SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMdd");
                rtn = ft.format(Fechas.stringToDate(rtn,"dd/MM/yyyy"));
            }
            catch (ParseException pe)
            {
                // If the display text does not parse, only the slashes are removed, and the length
                // check below pads or cuts the rest.
                rtn = rtn.replaceAll("/","");
            }
        }
        else if (fieldType.equals("D") && fieldFormat.length() > 0)
        {
            // rtn = "AAAAMMDD"
            try
            {
                SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMdd");
                rtn = ft.format(Fechas.stringToDate(rtn,fieldFormat));
            }
            catch (ParseException pe)
            {
                rtn = rtn.replaceAll("/","");
            }
        }
        // This final step pads the result with spaces on the right, or cuts it on the right, to
        // exactly fieldLen characters, and prints a warning whenever the width had to change.
        if (rtn.length() != fieldLen)
        {
            System.out.println("getUnformatedFieldValue: ADVERTENCIA!!!! Se ajusta longitud del valor");
            rtn = padLeft(rtn," ", fieldLen);
        }
        return rtn;
    }

    /**
     * Completa con el relleno (por la derecha) hasta el tamanho indicado
     *
     * @param cadena String
     * @param relleno String
     * @param len int
     * @return String
     */
    private String padLeft(String cadena, String relleno, int len)
    {
        // Appends relleno after cadena until len is reached, then keeps the first len characters.
        StringBuffer sb = new StringBuffer(cadena);
        while (sb.length() < len) sb.append(relleno);
        return (sb.toString()).substring(0,len);
    }

    /**
     * Completa con el relleno (por la izquierda) hasta el tamanho indicado
     *
     * @param cadena String
     * @param relleno String
     * @param len int
     * @return String
     */
    private String padRight(String cadena, String relleno, int len)
    {
        // Inserts relleno before cadena until len is reached, then keeps the last len characters:
        // "42" with "0" and 5 gives "00042".
        StringBuffer sb = new StringBuffer(cadena);
        while (sb.length() < len) sb.insert(0,relleno);
        int l = sb.length();
        return (sb.toString()).substring(l-len,l);
    }

    public boolean isFieldVisible() { return fieldVisible;}
    public void setFieldVisible(boolean fieldVisible) { this.fieldVisible = fieldVisible;}
}
