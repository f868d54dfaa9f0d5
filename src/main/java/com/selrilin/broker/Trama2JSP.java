/*
 * Builds an XML text for a frame definition from the bundled template trama2JSP.xml, repeating its
 * <grupo> section once per visible field in definition order. The constructor loads and splits the
 * template once. getXml then fills it from the values already set on the definition.
 */
package com.selrilin.broker;

import java.util.Vector;

public class Trama2JSP {

    private final String plantilla = "trama2JSP.xml";

    private String plantillaXmlHeader, plantillaXmlGroup, plantillaXmlFooter;

    public Trama2JSP() throws Exception {
        ReadFromJar rfj = new ReadFromJar(plantilla);
        String plantillaXml = rfj.getString();

        // An empty read means the resource is missing or empty, so the split is not attempted.
        if (plantillaXml.length() == 0) throw new Exception("No se logro cargar la plantilla " + plantilla);
        String[] split = SplitString.split(plantillaXml, "<grupo>", "</grupo>");
        plantillaXmlHeader = split[0];
        plantillaXmlGroup = split[1];
        plantillaXmlFooter = split[2];
    }

    public String getXml(TramaDefinition tramaDef) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(plantillaXmlHeader);
        String campo = plantillaXmlGroup;
        Vector vTfd = tramaDef.getvOrderByDisplayOrder();
        for (int i = 0; i < vTfd.size(); i++) {
            TramaFieldDefinition tfd = (TramaFieldDefinition) vTfd.get(i);
            String fieldLabel = tfd.getFieldLabel();
            if (tfd.isFieldVisible()) {
                // Fields with an index above zero carry data. Others act as titles, so their label
                // is shown as the value and the label slot is left empty.
                if (tfd.getFieldIndex() > 0) {
                    String fieldValue = tfd.getFormatedFieldValue();
                    buffer.append( campo.replace("%etiqueta%", fieldLabel).replace("%valor%", fieldValue) );
                    buffer.append("\r\n");
                } else {
                    buffer.append( campo.replace("%etiqueta%", "").replace("%valor%", fieldLabel) );
                    buffer.append("\r\n");
                }
            }
        }
        buffer.append(plantillaXmlFooter);
        String rtn = buffer.toString();

        // %id% and %descripcion% are replaced across header, groups and footer in a single pass. A
        // null description makes replace throw NullPointerException.
        rtn = rtn.replace("%id%", tramaDef.getTramaID());
        rtn = rtn.replace("%descripcion%", tramaDef.getDescrip());
        
        return rtn;
    }
}
