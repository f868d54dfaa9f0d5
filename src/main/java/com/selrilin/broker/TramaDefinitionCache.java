/*
 * Loads message definitions from an XML file on first request and caches them by id. The
 * constructor only checks that the file exists and opens the reader. getTramaDefinition serves
 * cached entries and otherwise calls loadTramaDefinition. That method finds the matching "mensaje"
 * element with buscaTrama, reads its "campos" child with buscaNodo, and builds one field
 * definition per "campo" element through getAttribute.
 */
package com.selrilin.broker;

import com.selrilin.xml.XMLReader;

import java.io.File;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TramaDefinitionCache
{
    private XMLReader xmlReader = null;
    /**
     * Keys are the tramaID exactly as passed by the caller, while lookup in the XML ignores case
     * and surrounding spaces, so "abc" and "ABC" become separate entries for the same definition.
     */
    private TreeMap tmTramaDefinition = new TreeMap();

    /**
     * Constructor de la clase TramaDefinitionCache
     *
     * @param   xmlTramaDefFileName String
     * @exception Exception
     */
    public TramaDefinitionCache(String xmlTramaDefFileName) throws Exception
    {
        File file = new File(xmlTramaDefFileName);
        if (! file.exists()) throw new Exception("Plantilla "+xmlTramaDefFileName+"no existe");
        xmlReader = new XMLReader(file);
    }

    /**
     * Proporciona la definicion de la trama con el id dado
     *
     * @param   tramaID String
     * @return  TramaDefinition
     */
    public TramaDefinition getTramaDefinition(String tramaID)
    {
        TramaDefinition rtn = (TramaDefinition) tmTramaDefinition.get(tramaID);
        // Null results are never stored, so an id absent from the XML is searched for again on
        // every call.
        if (rtn == null) rtn = loadTramaDefinition(tramaID);
        return rtn;
    }

    /**
     * Carga desde el xml las caracteristicas de la trama y sus campos
     *
     * @param   tramaID String
     * @return  TramaDefinition
     */
    private TramaDefinition loadTramaDefinition(String tramaID)
    {
        TramaDefinition tramaDefinition = null;
        Node node = buscaTrama(tramaID);
        if (node != null)
        {
            tramaDefinition = new TramaDefinition(tramaID);
            // The "descripcion" attribute must be present; getNamedItem returns null when it is
            // missing.
            tramaDefinition.setDescrip(node.getAttributes().getNamedItem("descripcion").getNodeValue());
            Node nplantilla = node.getAttributes().getNamedItem("plantilla");
            String plantilla = "";
            // "plantilla" is optional and defaults to the empty string.
            if (nplantilla != null) plantilla = nplantilla.getNodeValue();
            tramaDefinition.setPlantilla(plantilla);
            // The message must contain a "campos" child, otherwise nodeCampos is null.
            Node nodeCampos = buscaNodo(node, "campos");
            NodeList nodeList = nodeCampos.getChildNodes();
            int n = nodeList.getLength();
            int displayIndex = 1;

            for (int i=0;i<n;i++)
            {
                Node xnode = nodeList.item(i);
                // Only children named "campo" are read; whitespace text nodes between elements are
                // skipped.
                if (xnode.getNodeName().equals("campo"))
                {
                    TramaFieldDefinition tfd = new TramaFieldDefinition();
                    tfd.setFieldName(getAttribute(xnode,"nombre"));
                    // The label is the text of the element's first child, so each campo needs
                    // content.
                    String xlabel = xnode.getFirstChild().getNodeValue();
                    if (xlabel == null) xlabel = "";
                    tfd.setFieldLabel(xlabel);
                    tfd.setFieldType(getAttribute(xnode,"tipo"));
                    tfd.setFieldFormat(getAttribute(xnode,"formato"));
                    // "indice" and "longitud" are required; when missing, getAttribute returns ""
                    // and parseInt throws, aborting the whole load.
                    int indice = Integer.parseInt(getAttribute(xnode,"indice"));
                    int len = Integer.parseInt(getAttribute(xnode,"longitud"));
                    int dec = 0;
                    // A missing or non-numeric "decimales" leaves dec at 0.
                    try { dec = Integer.parseInt(getAttribute(xnode,"decimales")); } catch (Exception e){;}
                    String xvisible = getAttribute(xnode,"visible");
                    boolean visible = true;
                    // An absent "visible" keeps true; any present value other than "true" in any
                    // case, such as "yes", gives false.
                    if (xvisible.length() > 0) visible = Boolean.valueOf(xvisible).booleanValue();
                    tfd.setFieldIndex(indice);
                    tfd.setFieldLen(len);
                    tfd.setFieldDec(dec);
                    tfd.setFieldVisible(visible);
                    // A field that addTramaFieldDefinition rejects is printed and skipped, and
                    // loading continues with the next one.
                    try{tramaDefinition.addTramaFieldDefinition(tfd);}catch(Exception e){e.printStackTrace();}
                }
            }
            // Positions are computed only after every field is added, before the definition is
            // cached.
            tramaDefinition.definePositions();
            tmTramaDefinition.put(tramaID, tramaDefinition);
        }
        return tramaDefinition;
    }

    /**
     * Busca la trama con el ID dado
     *
     * @param   tramaID String
     * @return  Node
     */
    private Node buscaTrama(String tramaID)
    {
        Node rtn = null;
        int n = xmlReader.countElements("mensaje");
        NodeList nodeList = xmlReader.getElements("mensaje");
        for (int i=0;i<n;i++)
        {
            Node node = nodeList.item(i);
            NamedNodeMap nnm = node.getAttributes();
            Node idNode = nnm.getNamedItem("id");
            // Each "mensaje" needs an "id" attribute; for example " abc " matches a request for
            // "ABC".
            if (idNode.getNodeValue().trim().toUpperCase().equals(tramaID.trim().toUpperCase()))
            {
                rtn = node;
                break;
            }
        }
        return rtn;
    }

    /**
     * Busca el nodeName en los hijos de node
     *
     * @param   node Node
     * @param   nodeName String
     * @return  Node
     */
    private Node buscaNodo(Node node, String nodeName)
    {
        Node rtn = null;
        NodeList nodeList = node.getChildNodes();
        int n = nodeList.getLength();
        for (int i=0;i<n;i++)
        {
            Node xnode = nodeList.item(i);
            // Only direct children are checked, and the first match wins.
            if (xnode.getNodeName().equals(nodeName))
            {
                rtn = xnode;
                break;
            }
        }
        return rtn;
    }

    /**
     * Busca el atributo "attribute" en el nodo "node"
     *
     * @param   node Node
     * @param   attribute String
     * @return  String
     */
    private String getAttribute(Node node, String attribute)
    {
        // A missing attribute yields "" rather than null, so callers can test length or parse
        // safely.
        String rtn = "";
        Node xnode = node.getAttributes().getNamedItem(attribute);
        if (xnode != null) rtn = xnode.getNodeValue();
        return rtn;
    }
}
