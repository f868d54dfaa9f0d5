package com.selrilin.utilidades;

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
 * Wraps one text file opened for reading or for writing, never both. getContents and setContents
 * close it, so each object serves a single pass.
 */
public class ReadWriteTextFile {
	/**
	 * Archivo de trabajo.
	 */
	private File archivo;
	BufferedReader input = null;
	Writer output = null;
	
	/**
	 * Constructor.
	 * @param aFile archivo a abrir; si no existe se crea en blanco.
	 * @param writeMode true para abrir en modo escritura, false para lectura.
	 * @throws IOException 
	 */
	public ReadWriteTextFile(File aFile, boolean writeMode) throws IOException {
		if (!aFile.exists()) { //si no existe el archivo, crea uno nuevo en blanco
			// If creation fails the error is only printed; validateFile then throws
			// IllegalArgumentException because the path is not a file.
			createFile(aFile.getAbsolutePath());
			this.archivo = new File(aFile.getAbsolutePath());
		} else {
			this.archivo = aFile;
		}
		if (writeMode) { //abre en modo escritura
			openWriteMode();
		} else { //abre en modo lectura
			openReadMode();
		}
	}
	
	private void openReadMode() 
	throws FileNotFoundException {
		// Read mode also requires the file to be writable.
		validateFile();
		this.input = new BufferedReader(new FileReader(this.archivo));
	}
	
	private void openWriteMode() 
	throws IOException {
		validateFile();
		// FileWriter empties an existing file as soon as write mode opens, before anything is
		// written. Output is buffered and reaches the file only on close.
		this.output = new BufferedWriter(new FileWriter(this.archivo));
	}
	
	public String readLine()
	throws IOException {
		String line;
		// The platform line separator is appended, so getContents rebuilds the text with that
		// separator whatever the file used. In write mode input is null and this throws
		// NullPointerException.
		if ((line = this.input.readLine()) != null) {
			return line + System.getProperty("line.separator");
		} else {
			return null;
		}
	}
	
	public void writeLine(String contenido) 
	throws IOException {
		this.output.write(contenido + System.getProperty("line.separator"));
	}
	
	public String getContents() throws IOException {
		String line;
		StringBuffer contents = new StringBuffer();				
		try {
			while ((line = this.readLine()) != null) {
				contents.append(line);
			}				
		}				
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}				
		catch (IOException ex){
			throw ex;
		} finally {
			try {
				this.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			} 
		}
		return contents.toString();
	}
	
	public void setContents(String aContents)
	throws FileNotFoundException, IOException {
		try {
			// Writes aContents as one line plus separator, then closes; a second call fails on the
			// closed writer.
			this.writeLine(aContents);
		} finally {
			this.close();
		}
	}
	
	/**
	 * Crea un archivo en blanco en archivo
	 * @param filename archivo a crear
	 */
	private void createFile(String filename) {
		try {
			FileOutputStream file = new FileOutputStream(filename);
			file.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void close()
	throws IOException {
		if (this.input != null) {
			this.input.close();
		}
		if (this.output != null) {
			this.output.close();
		}
	}
	
	//PRIVATE ////
	/**
	 * Check that the archivo is non-null, is a file and can be written.
	 * If it does not exist, its path is printed.
	 */
	private void validateFile() {
		if (this.archivo == null) {
			throw new IllegalArgumentException("File should not be null.");
		}
		if (!this.archivo.exists()) {
			System.out.println(this.archivo.getAbsolutePath());
		}
		if (!this.archivo.isFile()) {
			throw new IllegalArgumentException("Should not be a directory: " + this.archivo);
		}
		if (!this.archivo.canWrite()) {
			throw new IllegalArgumentException("File cannot be written: " + this.archivo);
		}
	}
}
