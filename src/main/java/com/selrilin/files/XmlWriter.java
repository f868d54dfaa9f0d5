/*
 * Writes an XML file line by line through a ReadWriteTextFile opened in write mode. The
 * constructor writes the declaration and a blank line first. Leaf elements go on one line each,
 * while each root element writes its opening tag, pushes its closing tag onto a stack and indents
 * what follows one level deeper. Closing pops that stack, so calls must nest, and open elements
 * should be closed before close().
 */
package com.selrilin.files;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class XmlWriter{
	private ReadWriteTextFile xmlfile;
	/**
	 * Holds the closing tags of open root elements, innermost on top.
	 */
	private Stack cierreElementos;
	private int tabulaciones;
	/**
	 * Current nesting depth; each level indents by tabulaciones spaces.
	 */
	private int niveltabulacion;
  
  public XmlWriter(String archivo) throws IOException{
	  this.xmlfile = new ReadWriteTextFile(archivo,true);  //abriendo el archivo en modo ESCRITURA.
	  this.niveltabulacion=0;
	  this.tabulaciones=4; 
	  this.cierreElementos=new Stack();	
	  xmlfile.writeLine("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"); 
	  xmlfile.writeLine("");      
  }  
  
  public void addElement(String name,String value,Vector vectorAtributesNames,Vector vectorAtributesValues)throws IOException{
    String atributos="";
    if(vectorAtributesNames!=null && vectorAtributesNames.size()>0){
      for(int i=0;i<vectorAtributesNames.size();i++){
        // Names and values are paired by index, so the values vector must be at least as long as
        // the names vector.
        atributos+= charValidator(vectorAtributesNames.get(i).toString()) +"=\""+ charValidator(vectorAtributesValues.get(i).toString()) + "\" " ;
      }
      // Each pair ends with a trailing space, so trimming and prefixing one space turns a=1, b=2
      // into ` a="1" b="2"`.
      atributos=" "+atributos.trim();                
    } 
    xmlfile.writeLine(tabulacion()+"<"+charValidator(name)+atributos+">"+charValidator(value)+"</"+name+">");  
  }
 
  public void addRootElement(String name,Vector vectorAtributesNames,Vector vectorAtributesValues)throws IOException{
  	String atributos="";
  	if(vectorAtributesNames!=null && vectorAtributesNames.size()>0){
      		for(int i=0;i<vectorAtributesNames.size();i++){
        		atributos+= charValidator(vectorAtributesNames.get(i).toString()) +"=\""+ charValidator(vectorAtributesValues.get(i).toString()) + "\" " ;
      		}
      	atributos=" "+atributos.trim();                
    	} 
    	xmlfile.writeLine(tabulacion()+"<"+charValidator(name)+atributos+">"); 
    	// Popped in last-in, first-out order, so nested elements close in reverse order of
    	// opening.
    	cierreElementos.push("</"+name+">");
    	niveltabulacion++;  	
  } 
 
  public void addElement(String name,String value)throws IOException{
    // A null value gives an empty element such as <name></name>.
    if (value==null){
      value="";      
    }
    xmlfile.writeLine(tabulacion()+"<"+charValidator(name)+">"+charValidator(value)+"</"+name+">");
  }
  
  public void addRootElement(String name)throws IOException{
    xmlfile.writeLine(tabulacion()+"<"+charValidator(name)+">");	       
    cierreElementos.push("</"+name+">");
    niveltabulacion++;
  }
 
  public void closeRootElement()throws IOException{
    // Decrementing before writing aligns the closing tag with its opening tag.
    niveltabulacion--;
    xmlfile.writeLine(tabulacion()+cierreElementos.pop().toString());
  }
  
  public void closeAllElements()throws IOException{
    // Closes every remaining open element, innermost first, each one level shallower than the
    // last.
    while(!cierreElementos.empty()){
      niveltabulacion--;
	  xmlfile.writeLine(tabulacion()+cierreElementos.pop().toString());
    }
  }
  
  /**
   * Closes the underlying file; closing tags still on the stack are not written.
   */
  public void close()throws IOException{
    this.xmlfile.close();
  }
  
  private String tabulacion(){
    String tab="";
    // The indent is depth times width; at depth 2 with width 4 this gives 8 spaces.
    for(int i=0; i<(niveltabulacion*tabulaciones);i++){
      tab+=" ";	      
    }
    return tab;
  }
  
  /**
   * Null becomes an empty string. Ampersands (first, so the references added after stay whole),
   * angle brackets, double quotes and the listed accented letters become numeric character
   * references. The patterns hold no regex metacharacters, so replaceAll matches them literally.
   */
  private String charValidator(String value){
    if(value!=null){
      value=value.replaceAll("&","&#38;");
      value=value.replaceAll("<","&#60;");
      value=value.replaceAll(">","&#62;");
      value=value.replaceAll("\"","&#34;");
      value=value.replaceAll("ñ","&#241;");
      value=value.replaceAll("Ñ","&#209;");
      value=value.replaceAll("á","&#225;");
      value=value.replaceAll("Á","&#193;");
      value=value.replaceAll("é","&#233;");
      value=value.replaceAll("É","&#201;");
      value=value.replaceAll("í","&#237;");
      value=value.replaceAll("Í","&#205;");
      value=value.replaceAll("ó","&#243;");
      value=value.replaceAll("Ó","&#211;");
      value=value.replaceAll("ú","&#250;");
      value=value.replaceAll("Ú","&#218;");
      value=value.replaceAll("¢","&#162;");

    }else{
      value="";
    }
    return value;	      
  }
}
