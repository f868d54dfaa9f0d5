package com.selrilin.broker;

import com.selrilin.utilidades.Utilidades;
import com.selrilin.xml.XMLReader;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
     *  Esta clase trabaja con tramas bancarias y xml con pares tag - value.
     *
     *  Para su utilizacion es necesario instanciar esta clase pasando como parametro
     *  el nombre del archivo xml donde se han definido las tramas de datos.
     */
public class Trama2XmlParser {

    // Directorio donde se encuentran las definiciones de tramas y las plantillas
    private String path = "";

    // Contiene todas las definiciones de tramas (TramaDefinition).
    private TramaDefinitionCache tramaDefinitionCache;

    // Construye el xml en base a la plantilla por defecto cuando la trama no define una.
    private Trama2JSP trama2Jsp = new Trama2JSP();

    /**
     * Crea la instancia del objeto trama2xml.
     * @param   xmlTramaDefFileName String. Nombre completo a la definicion de tramas.
     *          Debe contener el path con todo y nombre de archivo.
     * @throws  Exception. Si hubo problema al hacer lectura del archivo.
     */
    public Trama2XmlParser(String xmlTramaDefFileName) throws Exception {
        // The templates are read from the folder that holds the definitions file.
        path = new File(xmlTramaDefFileName).getAbsoluteFile().getParent();
        tramaDefinitionCache = new TramaDefinitionCache(xmlTramaDefFileName);
    }

    /**
     * Crea la instancia del objeto trama2xml.
     * @param   path String. Nombre del path donde se encuentra el archivo que tiene
     *          las definiciones de las tramas.
     * @param   xmlFileName String. Nombre del archivo que contiene las tramas.
     * @throws  Exception. Si hubo problema al hacer lectura del archivo.
     */
    public Trama2XmlParser(String path, String xmlFileName) throws Exception {
        this.path = path;
        // path is kept so that template files are later read from the same directory.
        tramaDefinitionCache = new TramaDefinitionCache(path + File.separatorChar + xmlFileName);
    }

    /**
     *  o Busca en la definicion de la trama el id
     *  o Carga los datos del xml dentro de la trama
     *  o Regresa la trama
     *  @param   tramaID String. Id de la trama que se desea recuperar
     *  @param   xmlString String. String de donde se obtendran los datos.
     */
    public String getTrama(String tramaID, String xmlString) throws Exception {
        XMLReader xmlr = new XMLReader(xmlString);
        TramaDefinition tramaDef = tramaDefinitionCache.getTramaDefinition(tramaID);
        Vector vCamposDeTrama = tramaDef.getVectorOrderByIndice();
        for (int i = 0; i < vCamposDeTrama.size(); i++) {
            TramaFieldDefinition tfd = (TramaFieldDefinition) vCamposDeTrama.get(i);
            String nombreCampo = tfd.getFieldName();
            // Only the first element with the field's name is used.
            NodeList campoList = xmlr.getElements(nombreCampo);
            Node node = campoList.item(0);
            // Si el campo no viene en el xml, conserva su valor actual.
            if (node != null) {
                // Si el nodo tiene contenido se toma su valor; si no, el campo queda vacio.
                if (node.hasChildNodes()) {
                    // Only the first child node's value is taken, so mixed content is cut at the
                    // first nested node.
                    String valor = Utilidades.checkNull(node.getFirstChild().getNodeValue(), "");
                    tfd.setFieldValue(valor);
                } else {
                    tfd.setFieldValue("");
                }
            }
        }
        // Throws if the concatenated field values do not add up to the defined trama length.
        return tramaDef.getTramaData();
    }

    /**
     *  o Busca en la definicion de la trama el id
     *  o Carga los datos de la trama dentro del xml
     *  o Regresa el xml con los datos.
     *  @param   tramaID String. Id de la trama que se desea recuperar
     *  @param   tramaData String. String que contiene los datos a procesar.
     *  @throws  Exception. Si no se le pasa bien los iparametros o algun error al cargar
     *           la definicion de las tramas.
     */
    public String getXML(String tramaID, String tramaData) throws Exception {
        if (tramaID == null) throw new Exception("El id de la trama no puede ser nulo.");
        if (tramaData == null) throw new Exception("La trama de datos para " + tramaID + " no puede ser nulo.");

        // The definition is looked up only after both arguments are known to be non-null.
        TramaDefinition tramaDef = tramaDefinitionCache.getTramaDefinition(tramaID);
        if (tramaDef == null) throw new Exception("No hay una definicion para la trama " + tramaID);

        // Throws if tramaData is shorter than the definition. Extra trailing characters are
        // ignored.
        tramaDef.setFieldsValues(tramaData);

        String nombrePlantilla = tramaDef.getPlantilla();
        String rtn;
        // La trama no tiene definida una plantilla para el resultado.
        // Use la clase que genera la plantilla.
        if (nombrePlantilla == null || nombrePlantilla.length() == 0) {
            rtn = trama2Jsp.getXml(tramaDef);
        } else {
            String plantilla = loadPlantilla(tramaDef.getPlantilla());
            rtn = getReplaceValues(plantilla, tramaDef);
        }
        return rtn;
    }

    /**
     *  @param   tramaID String. Id de la trama que se desea recuperar
     *  @param   vTramaData List. Vector de Strings.
     *  @throws  Exception. Si no se le pasa bien los iparametros o algun error al cargar
     *           la definicion de las tramas.
     */
    public String getXML(String tramaID, List vTramaData) throws Exception {
        StringBuffer buffer = new StringBuffer();
        TramaDefinition tramaDef = tramaDefinitionCache.getTramaDefinition(tramaID);
        // The definition is checked before the list, so an unknown ID is reported even when the
        // list is null.
        if (tramaDef == null) throw new Exception("No hay una definicion para la trama ".concat(tramaID));
        if (vTramaData == null) throw new Exception("La lista de tramas de datos para ".concat(" no puede ser null"));

        String nombrePlantilla = tramaDef.getPlantilla();
        if (nombrePlantilla == null || nombrePlantilla.length() == 0) {
            throw new Exception("El metodo getXML(String,List) requiere que la trama ".concat(tramaID).concat(" tenga definida el nombre de plantilla"));
        }

        String plantilla = loadPlantilla(nombrePlantilla);
        // The named template must contain <grupo> and </grupo>. Only the part between them repeats
        // per record.
        String[] split = SplitString.split(plantilla, "<grupo>", "</grupo>");
        String plantillaHeader = split[0];
        String plantillaBody = split[1];
        String plantillaFotter = split[2];

        for (int i = 0; i < vTramaData.size(); i++) {
            String tramaData = (String) vTramaData.get(i);
            tramaDef.setFieldsValues(tramaData);
            buffer.append(getReplaceValues(plantillaBody, tramaDef));
        }

        // Header and footer are filled after the loop, so they show the last record's values. With
        // an empty list, they show whatever values the definition already holds.
        String rtn = getReplaceValues(plantillaHeader, tramaDef) + buffer.toString() + getReplaceValues(plantillaFotter, tramaDef);
        // A single left-to-right pass: "\r\n\r\n" becomes "\r\n", but three consecutive "\r\n"
        // become two.
        rtn = rtn.replaceAll("\r\n\r\n", "\r\n");
        rtn = rtn.replaceAll("\n\n", "\n");
        return rtn;
    }

    /**
     * Each field fills placeholders named %fieldName%, in ascending name order. Placeholders
     * without a matching field stay as they are.
     */
    private String getReplaceValues(String rtn, TramaDefinition tramaDef) {
        TreeMap tm = tramaDef.getTmTramaFieldDefinition();
        for( Iterator it = tm.keySet().iterator(); it.hasNext();) {
            String fieldName = (String) it.next();
            TramaFieldDefinition tfd = (TramaFieldDefinition) tm.get(fieldName);
            String fieldValue = tfd.getFormatedFieldValue();
            rtn = rtn.replace("%" + fieldName + "%", fieldValue);
        }
        return rtn;
    }

    private String loadPlantilla(String plantilla) throws Exception {
        // A null name gives "", which SplitString then rejects in the list version of getXML.
        if (plantilla == null) return "";
        String xfile = path + File.separatorChar + plantilla;
        // Throws if the template file does not exist.
        ReadFromFile rfl = new ReadFromFile(xfile);
        return rfl.getString();
    }
}
