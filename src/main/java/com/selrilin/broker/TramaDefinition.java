package com.selrilin.broker;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Esta clase contiene la longitud total de la trama y todos los campos definidos para la trama.
 */
public class TramaDefinition {

    // Largo de la trama creada en base a los campos definidos con indice valido
    private int tramaLen = 0;

    // Id de la trama. Ejemplo: "SACE-TR001"
    private String tramaID = null;

    // Descripcion de la trama.
    private String descrip = null;

    // Nombre del archivo de plantilla para generar el xml.
    private String plantilla = null;

    /**
     * Field name to definition. Its keys are also the %name% placeholders used in templates.
     */
    private TreeMap tmTramaFieldDefinition = new TreeMap();

    /**
     * Fields with index > 0, sorted by index. null means it must be rebuilt.
     */
    private Vector vOrderByIndice = null;

    /**
     * Every field in insertion order, including titles and fields with index <= 0.
     */
    private Vector vOrderByDisplayOrder = new Vector();

    /**
     * Numbers the names given to blank-named fields.
     */
    private int consecutivoDeTitulos = 0;

    public TramaDefinition(String tramaID) {
        this.tramaID = tramaID;
    }

    /**
     *  @param   fieldDef  TramaFieldDefinition. Definicion del campo.
     *  @throws  Exception. Si ya existe un campo con definido con ese nombre.
     */
    public void addTramaFieldDefinition(TramaFieldDefinition fieldDef) throws Exception {
        if (fieldDef == null) throw new Exception("La definicion de trama no puede ser nulo.");

        // Si ya existe ese campo con ese nombre. No lo define.
        if (fieldDef.getFieldName() != null && tmTramaFieldDefinition.get(fieldDef.getFieldName()) != null) {
            throw new Exception("El campo " + fieldDef.getFieldName() + " ya esta definido para la trama " + tramaID);
        }

        // Los campos sin nombre se registran como titulos numerados.
        if(fieldDef.getFieldName() == null || fieldDef.getFieldName().trim().length() == 0){
            // The duplicate check runs before renaming, so several blank-named fields are all
            // kept, as "*TITULO(1)*", "*TITULO(2)*" and so on.
            fieldDef.setFieldName("*TITULO(" + (++consecutivoDeTitulos) + ")*");
        }

        tmTramaFieldDefinition.put(fieldDef.getFieldName(), fieldDef);

        // Si el campo tiene un indice valido. Incrementa el largo de la trama.
        if (fieldDef.getFieldIndex() > 0) {
            // Only fields with a positive index count. For example, lengths 15 and 18 give
            // tramaLen 33.
            tramaLen += fieldDef.getFieldLen();
        }

        // Agregar el campo al vector ordenado por displayorden
        vOrderByDisplayOrder.add(fieldDef);

        // Invalida el vector ordenado por indice para que se reconstruya con el nuevo campo.
        if (vOrderByIndice != null){
            // Positions must then be recomputed with definePositions.
            vOrderByIndice = null;
        }
    }

    public TramaFieldDefinition getTramaFieldDefinition(String fieldName) {
        return (TramaFieldDefinition)tmTramaFieldDefinition.get(fieldName);
    }

    /**
     *  Devuelve el largo total de la trama.
     *
     *  @return int. El largo total de la trama.
     */
    public int getTramaLen() {
        return tramaLen;
    }

    /**
     *  Devuelve el id que identifica a la trama. Ejemplo: SNT-TR001, SNT-TR002,
     *  SNT-TR003, SACE-TR002... etc.
     *
     *  @return  String. Id de la trama.
     */
    public String getTramaID() {
        return tramaID;
    }

    /**
     *  Devuelve la descripcion de la trama. Ejemplo: Transferencia interbancaria.
     *
     *  @return  Stirng. Descripcion de la trama.
     */
    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getPlantilla() {
        return plantilla;
    }

    public void setPlantilla(String plantilla) {
        // A null value leaves the previous plantilla in place.
        if (plantilla == null) return;
        this.plantilla = plantilla;
    }

    public TreeMap getTmTramaFieldDefinition(){
        // This is the internal map, not a copy. Changes made through it affect this definition.
        return tmTramaFieldDefinition;
    }

    /**
     * Funcion final. Ya se ha cargado o se intento cargar las definiciones
     * de los campos. Define las posiciones de caracteres del inicio
     * y fin de cada campo dentro de la trama.
     */
    public void definePositions() {
        // Must run after all fields are added and before setFieldsValues, which reads these
        // positions. Positions are contiguous from 0 in index order, whatever gaps the indexes
        // have. For example, indexes 1 and 3 with lengths 10 and 5 give [0,10) and [10,15).
        Vector v = getVectorOrderByIndice();
        int ultpos = 0;

        for (int i = 0; i < v.size(); i++) {
            TramaFieldDefinition tdf = (TramaFieldDefinition)v.get(i);
            tdf.setFieldPosIni(ultpos);
            ultpos += tdf.getFieldLen();
            tdf.setFieldPosFin(ultpos);
        }
    }

    /**
     *  Devuelve los campos en el orden en que fueron definidos.
     *
     *  @return Vector. Coleccion de TramaFieldDefinition.
     */
    public Vector getvOrderByDisplayOrder() {
        return vOrderByDisplayOrder;
    }


    /**
     * Devuelve los campos con indice valido ordenados por indice.
     * @return  Vector
     */
    public Vector getVectorOrderByIndice() {
        if (vOrderByIndice == null) {
            // Ordena los campos por indice.
            TreeMap tmOrderByIndice = new TreeMap();
            for (int i = 0; i < vOrderByDisplayOrder.size(); i++) {
                TramaFieldDefinition tfd = (TramaFieldDefinition)vOrderByDisplayOrder.get(i);
                int indice = tfd.getFieldIndex();
                if (indice > 0) {
                    // If two fields share an index, the later one in display order replaces the
                    // earlier here, although tramaLen counts both.
                    tmOrderByIndice.put(new Integer(indice), tfd);
                }
            }
            vOrderByIndice = new Vector();
            for (Iterator it = tmOrderByIndice.keySet().iterator(); it.hasNext();) {
                Integer indice = (Integer)it.next();
                TramaFieldDefinition tfd = (TramaFieldDefinition)tmOrderByIndice.get(indice);
                vOrderByIndice.add(tfd);
            }
        }
        return vOrderByIndice;
    }

    /**
     *  Genera la trama de datos para esta definicion basado en el orden de los indices.
     *
     *  @return  String. Trama de datos formateados al ancho definido de todos los campos.
     */
    public String getTramaData() throws Exception {
        StringBuffer trama = new StringBuffer();
        Vector vFieldDef = getVectorOrderByIndice();

        for (int i = 0; i < vFieldDef.size(); i++) {
            TramaFieldDefinition tfd = (TramaFieldDefinition)vFieldDef.get(i);
            trama.append(tfd.getUnformatedFieldValue());
        }
        String rtn = trama.toString();
        // Relies on each unformatted value having exactly its field length.
        if (rtn.length() != tramaLen){
            throw new Exception("ERROR: Largo de trama es correcto. Len trama =" +
                                rtn.length() + ", Len def " + tramaLen + ", rtn=" +
                                rtn);
        }
        return rtn;
    }

    /**
     * Recibe la trama y carga los fields de la trama con sus valores respectivos.
     * @param   tramaData  String.
     * @throws  Exception. Si la trama no corresponde con la definicion o no se pudo setear uno de los campos.
     */
    public void setFieldsValues(String tramaData) throws Exception {
        if (tramaData == null) {
            throw new Exception("La trama para " + tramaID + " no puede ser null");
        }

        // A shorter trama is rejected.
        if (tramaData.length() < tramaLen) {
            throw new Exception("La longitud de la trama de datos para " + tramaID + " no es correcta. Segun definicion = " +
                                tramaLen + ", segun trama =" + tramaData.length());
        }

        if (tramaData.length() > tramaLen) {
            // A longer trama is accepted with this message only. Characters past tramaLen are
            // never read.
            System.out.println("La longitud de la trama de datos para " + tramaID + " no es correcta. Segun definicion = " +
                                tramaLen + ", segun trama =" + tramaData.length());
        }

        Vector v = getVectorOrderByIndice();
        for (int i = 0; i < v.size(); i++) {
            TramaFieldDefinition tfd = (TramaFieldDefinition)v.get(i);
            // Toma el valor del campo segun sus posiciones de inicio y fin.
            int posIni = tfd.getFieldPosIni();
            int posFin = tfd.getFieldPosFin();

            // posFin is exclusive: posFin = posIni + field length.
            String valor = tramaData.substring(posIni, posFin);
            tfd.setFieldValue(valor);
        }
    }
}
