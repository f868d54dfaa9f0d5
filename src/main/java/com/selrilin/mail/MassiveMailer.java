/*
 * Sends one HTML mail per <correo> element of an XML file, with a shared sender, subject and
 * template read from the attributes of the root <correos> element. The constructor calls
 * loadConfiguration, which opens the file with XMLReader and keeps that reader; run later reuses
 * it to list the <correo> elements, so one file drives both setup and sending. For each entry, run
 * builds a message through Mailer in a fixed order: createMessage, sender, subject, recipients,
 * body, attachments, sendMessage. The body comes from XMLParser, which renders the template
 * against the entry's child nodes. Setters can replace the loaded values before run, and the
 * success and failure counts come from the Mailer that run creates.
 */
package com.selrilin.mail;

import com.selrilin.xml.XMLParser;
import com.selrilin.xml.XMLReader;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MassiveMailer {
	/**
	 * File handed to the Mailer constructor in run; run throws if it is null or does not exist on
	 * disk.
	 */
	private File mailerConfiguration;
	
	private String from;
	
	private String subject;
	
	private File template;
	
	/**
	 * Paths passed to Mailer.addRelatedContent together with the HTML body. It is filled from the
	 * comma-separated relatedData attribute and from the addRelatedContent methods; when it is
	 * empty and there is no alternative template, the body is added as plain HTML content instead.
	 */
	private Vector relatedContent;
	
	/**
	 * When set, run sends every mail as an "alternative" message whose text part comes from this
	 * template and whose HTML part comes from template.
	 */
	private File alternativeTemplate;

	private File configFile;
	
	/**
	 * Kept from loadConfiguration so that run can read the <correo> elements from the same parsed
	 * file.
	 */
	private XMLReader reader;
	
	/**
	 * Null until run creates it, so the count getters return 0 before the first run.
	 */
	private Mailer mailer;
	
	/**
	 * Set by run to the number of <correo> elements before any is sent, so it counts entries, not
	 * successful sends.
	 */
	private int totalCorreos;

	public MassiveMailer(File configFile) throws Exception {
		super();
		this.configFile = configFile;
		mailer = null;
		// Must exist before loadConfiguration runs, because that method appends the relatedData
		// paths to this list.
		relatedContent = new Vector();
		// Loading happens in the constructor, so a missing file or a missing <correos> tag fails
		// here rather than in run.
		loadConfiguration();
	}

	public File getMailerConfiguration() {
		return mailerConfiguration;
	}

	public void setMailerConfiguration(File mailerConfiguration) throws Exception {
		this.mailerConfiguration = mailerConfiguration;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public File getTemplate() {
		return template;
	}

	public void setTemplate(File template) {
		this.template = template;
	}

	/**
	 * Returns the list itself, so changes the caller makes to it change the paths run uses.
	 */
	public Vector getRelatedContent() {
		return relatedContent;
	}

	public void setRelatedContent(Vector relatedContent) {
		this.relatedContent = relatedContent;
	}
	
	public void addRelatedContent(File file) {
		relatedContent.add(file.getPath());
	}
	
	public void addRelatedContent(String path) {
		relatedContent.add(path);
	}

	public File getAlternativeTemplate() {
		return alternativeTemplate;
	}

	public void setAlternativeTemplate(File alternativeTemplate) {
		this.alternativeTemplate = alternativeTemplate;
	}
	
	public void setTotalCorreos(int totalCorreos) {
		this.totalCorreos = totalCorreos;
	}
	
	public int getSuccessfullySent() {
		return (mailer != null)?mailer.getSuccessfullySent():0;
	}
	
	public int getNonSuccessfullySent() {
		return (mailer != null)?mailer.getNonSuccessfullySent():0;
	}
	
	public int getTotalCorreos() {
		return totalCorreos;
	}

	/**
	 * Only the first <correos> element is read, because item(0) on an empty NodeList gives null
	 * and the missing-tag branch throws. Absent attributes become null, except subject, which
	 * falls back to "SIN ASUNTO".
	 */
	private void loadConfiguration() throws Exception {
		if (configFile != null && configFile.exists()) {
			reader = new XMLReader(configFile);
			
			Node correos = reader.getElements("correos").item(0);
			Node attrib;
			
			if (correos != null) {
				if (correos.hasAttributes()) {
					NamedNodeMap attribs = correos.getAttributes();
					StringTokenizer tokens;
					
					attrib = attribs.getNamedItem("mailerConfiguration");
					mailerConfiguration = (attrib != null)?new File(attrib.getNodeValue()):null;

					attrib = attribs.getNamedItem("from");
					from = (attrib != null)?attrib.getNodeValue():null;

					attrib = attribs.getNamedItem("subject");
					subject = (attrib != null)?attrib.getNodeValue():"SIN ASUNTO";

					attrib = attribs.getNamedItem("template");
					template = (attrib != null)?new File(attrib.getNodeValue()):null;

					attrib = attribs.getNamedItem("relatedData");
					if (attrib != null) {
						// A value of "a.png,b.png" adds two paths. StringTokenizer skips empty
						// tokens, so "a.png,,b.png" also adds two, and any spaces stay part of the
						// path.
						tokens = new StringTokenizer(attrib.getNodeValue(), ",");

						while (tokens.hasMoreTokens()) {
							relatedContent.add(tokens.nextToken());
						}
					}
					
					attrib = attribs.getNamedItem("altTemplate");
					alternativeTemplate = (attrib != null)?new File(attrib.getNodeValue()):null;
				} else {
					throw new Exception("No se encuentran los atributos requeridos del tag <correos>.");
				}
			} else {
				throw new Exception("No se encuentra el tag requerido <correos>.");
			}
		} else {
			throw new Exception("El archivo de configuración no existe.");
		}
	}

	/**
	 * The checks run in order: mailer configuration, sender, template. The Mailer is created
	 * before the sender check, so the count getters reflect this run's Mailer even when a later
	 * check throws.
	 */
	public void run() throws Exception {
		XMLParser parser = new XMLParser();
		parser.setTemplate(template);

		try {
			if ((mailerConfiguration == null || !mailerConfiguration.exists())) {
				throw new Exception("El archivo de configuración para envio de correo no existe.");
				
			} else {
				mailer = new Mailer(mailerConfiguration);
			}
			
			if (from == null) {
				throw new Exception("El remitente del correo no ha sido establecido.");
			}
			
			// Repeats the load-time default, because setSubject may have set subject to null since
			// loading.
			subject = (subject == null)?"SIN ASUNTO":subject;
			
			if (template == null) {
				throw new Exception("El archivo de plantilla no existe.");
			}
			
			// Connects once before the loop, so every message in this run goes through the same
			// connection.
			mailer.connect();
			
			if (alternativeTemplate == null) {
				NodeList correos = reader.getElements("correo");
				setTotalCorreos(correos.getLength());
				
				Node correo, att;
				NamedNodeMap atts;
				StringTokenizer tokens, tk, copyTokens;
				
				// An entry with no attributes, or with no to attribute, throws. That ends the loop
				// and skips the remaining entries, while mails already sent stay sent.
				for (int i = 0; i < correos.getLength(); i++) {
					correo = correos.item(i);
					
					mailer.createMessage();
					mailer.addFrom(from);
					mailer.setAsunto(subject);
					
					// Attachments are gathered while the attributes are read and are added only
					// after the body has been set.
					Vector attachments = new Vector();
					
					if (correo.hasAttributes()) {
						atts = correo.getAttributes();
						
						att = atts.getNamedItem("to");
						if (att != null) {
							tk = new StringTokenizer(att.getNodeValue(), ",");
							while (tk.hasMoreTokens()) {
								mailer.addTo(tk.nextToken());
							}
						} else {
							throw new Exception("El correo no tiene asignado un destinatario.");
						}
						
						att = atts.getNamedItem("cc");
						if (att != null) {
							copyTokens = new StringTokenizer(att.getNodeValue(), ",");
							while (copyTokens.hasMoreTokens()) {
								mailer.addCC(copyTokens.nextToken());
							}
						}
						
						att = atts.getNamedItem("bcc");
						if (att != null) {
							copyTokens = new StringTokenizer(att.getNodeValue(), ",");
							while (copyTokens.hasMoreTokens()) {
								mailer.addBCC(copyTokens.nextToken());
							}
						}
						
						att = atts.getNamedItem("attachment");
						if (att != null) {
							tokens = new StringTokenizer(att.getNodeValue(), ",");
							while (tokens.hasMoreTokens()) {
								attachments.add(new File(tokens.nextToken()));
							}
						}
					} else {
						throw new Exception("El correo no tiene asignado un destinatario.");
					}
					
					// The same parser and template are reused for every entry; only the child
					// nodes change, so each body is rendered from that entry alone.
					parser.setParseItems(correo.getChildNodes());
					
					if (relatedContent.isEmpty()) {
						mailer.addContent(parser.getParsedTemplate(), "text/html");
					} else {
						mailer.addRelatedContent(parser.getParsedTemplate(), "text/html", relatedContent);
					}
					
					if (!attachments.isEmpty()) {
						for (int k = 0; k < attachments.size(); k++) {
							mailer.addAttachment((File)attachments.get(k));
						}
					}
					
					mailer.sendMessage();
				}
			} else {
				NodeList correos = reader.getElements("correo");
				setTotalCorreos(correos.getLength());
				// A second parser renders the alternative template from the same child nodes that
				// the HTML parser uses.
				XMLParser alternative = new XMLParser();
				alternative.setTemplate(alternativeTemplate);
				
				NamedNodeMap atts;
				Node correo, att;
				StringTokenizer tokens, tk, copyTokens;

				for (int i = 0; i < correos.getLength(); i++) {
					correo = correos.item(i);

					mailer.createMessage("alternative");
					mailer.addFrom(from);
					mailer.setAsunto(subject);
					
					Vector attachments = new Vector();
					
					if (correo.hasAttributes()) {
						atts = correo.getAttributes();
						
						att = atts.getNamedItem("to");
						if (att != null) {
							tk = new StringTokenizer(att.getNodeValue(), ",");
							while (tk.hasMoreTokens()) {
								mailer.addTo(tk.nextToken());
							}
						} else {
							throw new Exception("El correo no tiene asignado un destinatario.");
						}
						
						att = atts.getNamedItem("cc");
						if (att != null) {
							copyTokens = new StringTokenizer(att.getNodeValue(), ",");
							while (copyTokens.hasMoreTokens()) {
								mailer.addCC(copyTokens.nextToken());
							}
						}
						
						att = atts.getNamedItem("bcc");
						if (att != null) {
							copyTokens = new StringTokenizer(att.getNodeValue(), ",");
							while (copyTokens.hasMoreTokens()) {
								mailer.addBCC(copyTokens.nextToken());
							}
						}
						
						att = atts.getNamedItem("attachment");
						if (att != null) {
							tokens = new StringTokenizer(att.getNodeValue(), ",");
							while (tokens.hasMoreTokens()) {
								attachments.add(new File(tokens.nextToken()));
							}
						}
					} else {
						throw new Exception("El correo no tiene asignado un destinatario.");
					}
					
					parser.setParseItems(correo.getChildNodes());
					alternative.setParseItems(correo.getChildNodes());
					
					mailer.addText(alternative.getParsedTemplate());
					// In this branch the HTML part always goes through addRelatedContent, even
					// when relatedContent is empty.
					mailer.addRelatedContent(parser.getParsedTemplate(), "text/html", relatedContent);
					
					if (!attachments.isEmpty()) {
						for (int k = 0; k < attachments.size(); k++) {
							mailer.addAttachment((File)attachments.get(k));
						}
					}
					
					mailer.sendMessage();
				}
			}

			// Disconnects here only on success; the failure path disconnects inside the catch
			// block.
			mailer.disconnect();
		} catch (Exception e) {
			// Any failure disconnects if the Mailer is still connected, then rethrows wrapped with
			// the original as cause. A failure while disconnecting is only printed, so it cannot
			// replace the first error.
			if (mailer != null && mailer.isConnected()) {
				try {
					mailer.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			e.printStackTrace();
			throw new Exception("Ha sucedido lo siguiente: " + e.getMessage(), e);
		}
	}
}
