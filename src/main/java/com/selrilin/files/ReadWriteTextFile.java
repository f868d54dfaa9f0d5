package com.selrilin.files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Wraps one file opened either for reading or for writing. Only one of input and output is ever
 * set, and the instance is finished once close runs.
 */
public class ReadWriteTextFile{
  /**
   * Instancia del objeto archivo a ser tratado.
   */
  private File archivo = null; 
  BufferedReader input=null;
  Writer output=null;
  
  /**
   * Abre un archivo para su escritura o lectura.
   * @param aFile
   * @throws IOException
   */
  public ReadWriteTextFile(String aFile, boolean writeMode) throws IOException{
    this.archivo = new File(aFile);
    // A missing file is first created empty, so validateFile's isFile and canWrite checks can pass
    // even in read mode.
    if( !archivo.exists() ) {
      createFile(archivo.getAbsolutePath());
      this.archivo = new File(aFile);
    }
    else
      this.archivo = new File(aFile);
    if(writeMode) openWriteMode();  
    else openReadMode();
  }
  
  
  /**
   * Open the file in the READ mode (default mode).
   * @throws FileNotFoundException
   */
  private void openReadMode() throws FileNotFoundException{
    validateFile();
    input = new BufferedReader(new FileReader(archivo));
    
  }
  
  /**
   * Open the file in the WRITE mode.
   * @throws IOException
   */
  private void openWriteMode() throws IOException{
    validateFile();
    // FileWriter without append truncates, so opening in write mode empties any existing contents.
    output = new BufferedWriter(new FileWriter(archivo));
    
  }
  
  
  /**
   * Read one line from the file input (file.readLine).
   * @return String
   * @throws IOException
   * @see java.io.BufferedReader#readLine()
   */
  public String readLine() throws IOException{
    String line;
    // BufferedReader.readLine strips the terminator, and adding the platform separator back lets
    // getContents rebuild the text. Every line gets one, including a last line that had none.
    if( (line=input.readLine()) != null){ 
      line+=System.getProperty("line.separator");
      return line;
    }
    else return null;
  }
  
  
  /**
   * Write a line to the file output (file.writeLine + \n).
   * @param contenido
   * @throws IOException
   * @see java.io.Writer#write(java.lang.String)
   */
  public void writeLine(String contenido) throws IOException{
    output.write(contenido+System.getProperty("line.separator"));
  }
  
  
  /**
   * Write a length caracter to the file output (file.Write).
   * @param contenido
   * @throws IOException
   * @see java.io.Writer#write(java.lang.String)
   */
  public void write(String contenido) throws IOException{
    output.write(contenido);
  }
  
  
  /**
   * Fill a String object with the file content.
   * @return String
   * @throws IOException
   */
  public String getContents() throws IOException {
    StringBuffer contents = new StringBuffer();
    String line;
    try{
      // A read error is thrown, so the caller never takes part of the text for the whole. The
      // finally block closes the file, so a second call on the same instance cannot read.
      while( (line=readLine())!=null ){
        contents.append(line);
      }
    } catch(FileNotFoundException ex){
      ex.printStackTrace();
    } catch(IOException ex){
      throw ex;
    } finally{
      try{
        close();
      } catch(IOException ex){
        ex.printStackTrace();
      }
    }
    return (contents.toString());
  }
  
  
  /**
   * Write a String in the file.
   * @param aContents
   * @throws FileNotFoundException, IOExcepion
   * @see java.io.Writer#write(java.lang.String)
   */
  public void setContents(String aContents) throws FileNotFoundException, IOException {
    // Appends a line separator and always closes, so the instance cannot be written again after
    // this.
    try {
      writeLine(aContents);
    } finally {
      close();
    }
  }
  
  
  /**
   * Create a file with the given name.
   * @param filename
   */
  private void createFile(String filename){
      // Failures are only printed. The constructor then goes on, and validateFile rejects a file
      // that still does not exist, because isFile is false.
      FileOutputStream file;
      
      try {
          file = new FileOutputStream(filename);
          file.close();
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }
  
  
  /**
   * Close the file (BufferedReader o FileWriter).
   * @throws IOException
   */
  public void close() throws IOException{
    // Closing the BufferedWriter flushes it, so text written through write or writeLine may not
    // reach the file until this runs.
    if(input!=null) input.close();
    if(output!=null) output.close();
  }
  
  
  /**
   * Write permission is required even in read mode. A missing file only prints its path here, and
   * the isFile check that follows rejects it.
   */
  private void validateFile(){
    if (this.archivo == null){
        throw new IllegalArgumentException("File should not be null.");
    }
    if (!archivo.exists()){
        System.out.println(archivo.getAbsolutePath());
    }
    if (!archivo.isFile()){
        throw new IllegalArgumentException("Should not be a directory: " + archivo);
    }
    if (!archivo.canWrite()){
        throw new IllegalArgumentException("File cannot be written: " + archivo);
    }
  }
}
