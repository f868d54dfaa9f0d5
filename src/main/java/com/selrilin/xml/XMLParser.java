package com.selrilin.xml;

import java.io.File;
import java.nio.file.Files;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Llena una plantilla de texto: cada %tag% se reemplaza por el texto del elemento hijo con ese
 * nombre. Los %tag% sin elemento quedan como estan.
 */
public class XMLParser {

    private String template = "";

    private NodeList parseItems;

    public XMLParser() {
    }

    public void setTemplate(File template) throws Exception {
        this.template = new String(Files.readAllBytes(template.toPath()));
    }

    public void setParseItems(NodeList parseItems) {
        this.parseItems = parseItems;
    }

    public String getParsedTemplate() {
        String rtn = template;
        for (int i = 0; parseItems != null && i < parseItems.getLength(); i++) {
            Node item = parseItems.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                // Los valores se insertan tal cual, sin interpretar $ ni \.
                rtn = rtn.replace("%" + item.getNodeName() + "%", item.getTextContent());
            }
        }
        return rtn;
    }
}
