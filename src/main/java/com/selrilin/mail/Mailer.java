package com.selrilin.mail;

import com.selrilin.xml.XMLReader;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Esta clase posee utilidades para el envio de mails desde una casilla en un host.<br>
 * El host no tiene limite de capacidades, abarca desde host locales (host = "localhost") hasta servidores SMTP de internet (host = "smtp.mail.yahoo.com").<br>
 * El puerto no es obligatorio, pero para servidores SMTP de internet este requiere configuracion y comunmente es un puerto no estandar.<br>
 * Seguridad, si hay algun tipo de seguridad a comunicar por este medio no olvidarse de poner en "TLS" o "SSL" este paramentro.<br>
 * Autentificacion, si el servidor de mails utilizado requiere autentificacion no olvidarse de poner en "YES" este paramentro y cargar los valores
 * "usuario" y "password"<br>
 * Si hay un limite de envios de mails a realizar luego debe necesariamente setearse el valor mailLimit y setear el tiempo a esperar para que se resetee
 * la cantidad de mails enviados mediante el valor waitTime.<br>
 * Utilizar metodos de 'add' para cargar los parametros como From (Si se utiliza host=localhost puede ser cualquier valor).<br>
 * Para poder vaciar el contenido de estos antes de enviar uno nuevo utilice los metodos reset.<br>
 * Para poder enviar mas de un destinatario para un parametro determinado (como el To por ejemplo) utilice el campo de direcciones correctas para multiples
 * emails, ejemplo: "Nombre Apellido <cuenta.uno@mail.example>, cuenta.dos@mail.example"<br>
 * Mensajes correctos pueden ser: "cuenta.uno@mail.example" o "cuentauno". En este ultimo el host se lo agrega en forma automatica.<br>
 */
public class Mailer {
  private String host;
  private int port;
  private String security;
  private String authentication;
  /**
   * A value of 0 or less means no limit. Above 0, sendMessage pauses after every mailLimit
   * successful sends.
   */
  private int mailLimit;
  /**
   * Pause length in seconds; sendMessage multiplies it by 1000.
   */
  private int waitTime;
  private String usuario;
  private String password;
  private Properties properties;
  private Session session;
  private Transport transport;
  private boolean connected;
  /**
   * Counts sends since the last pause or connect; connect also zeroes both totals below.
   */
  private int sendMails;
  private int successfullySent;
  private int nonSuccessfullySent;

  private Vector from;
  private Vector to;
  private Vector CC;
  private Vector BCC;
  private String asunto;
  private Message message;
  private Multipart content;

  public static String NO = "NO";
  public static String YES = "YES";
  public static String TLS = "TLS";
  public static String SSL = "SSL";

  /**
   * Setea los valores basicos de la cuenta.
   * @param host_p String
   * @param usuario_p String
   * @param password_p String
   */
  public Mailer(String host_p, String usuario_p, String password_p) {
    this.host = host_p;
    // Host, port, user and password go straight to Transport.connect; only the host is also put in
    // the session properties.
    this.port = 25;
    this.security = NO;
    this.authentication = NO;
    this.usuario = usuario_p;
    this.password = password_p;
    this.mailLimit = 0;
    this.waitTime = 0;
    this.connected = false;
    this.sendMails = 0;
    this.successfullySent = 0;
    this.nonSuccessfullySent = 0;

    this.from = new Vector();
    this.to = new Vector();
    this.CC = new Vector();
    this.BCC = new Vector();
    this.asunto = "";

    // System.getProperties() is the JVM-wide set, so mail.smtp.host changes for every Mailer in
    // the process, and the last one built or reset wins.
    this.properties = System.getProperties();
    this.properties.put("mail.smtp.host", this.host);
    // The authenticator keeps the user and password from this moment; later setUsuario or
    // setPassword reach the session only through resetHost.
    this.session = Session.getInstance(this.properties,new MailerAuthenticator(this.usuario,this.password));
  }

  /**
   * Constructor que acepta un archivo como parametro de entrada del tipo:<br>
   * <?xml version="1.0" encoding="ISO-8859-1" ?><br>
   * <!DOCTYPE mail><br>
   * <mail><br>
   * <host security="" authentication=""> smtp.example </host><br>
   * <port> 25 </port><br>
   * <mailLimit> 0 </mailLimit><br>
   * <waitTime> 0 </waitTime><br>
   * <user> casilla </user><br>
   * <password> password </password><br>
   * </mail><br>
   * @param inputFile File
   * @throws Exception
   */
  public Mailer(File inputFile) throws Exception {
    XMLReader reader = new XMLReader(inputFile);

    //se obtiene y verifica el tag <host>
    Node host = reader.getElements("host").item(0);
    if(host!=null) {
      //se obtienen y validan los atributos security y authentication
      if(host.hasAttributes()) {
        NamedNodeMap attribs = host.getAttributes();

        Node attrib = attribs.getNamedItem("security");
        this.security = attrib!=null?attrib.getNodeValue():Mailer.NO;

        attrib = attribs.getNamedItem("authentication");
        this.authentication = attrib!=null?attrib.getNodeValue():Mailer.YES;
      }
      //se obtiene y verifica el valor del tag <host>
      if(host.hasChildNodes()) {
        // Every value read from the file is trimmed: "<host> smtp.example </host>" yields "smtp.example".
        this.host = host.getChildNodes().item(0).getNodeValue().trim();

        //se obtiene y verifica el tag <port>
        Node port = reader.getElements("port").item(0);
        // A missing or empty <port> gives 25; text other than digits around spaces throws
        // NumberFormatException out of the constructor.
        this.port = port!=null?(port.hasChildNodes()?Integer.parseInt(port.getChildNodes().item(0).getNodeValue().trim()):25):25;

        //se obtiene y verifica el tag <mailLimit>
        Node mailLimit = reader.getElements("mailLimit").item(0);
        // A missing or empty <mailLimit> gives 0, meaning no limit.
        this.mailLimit = mailLimit!=null?(mailLimit.hasChildNodes()?Integer.parseInt(mailLimit.getChildNodes().item(0).getNodeValue().trim()):0):0;

        //se obtiene y verifica el tag <waitTime>
        Node waitTime = reader.getElements("waitTime").item(0);
        this.waitTime = waitTime!=null?(waitTime.hasChildNodes()?Integer.parseInt(waitTime.getChildNodes().item(0).getNodeValue().trim()):0):0;

        // <user> and <password> are both required; a missing tag or empty value throws, and no
        // session is built.
        Node user = reader.getElements("user").item(0);
        if(user!=null) {
          if(user.hasChildNodes()) {
            this.usuario = user.getChildNodes().item(0).getNodeValue().trim();

            Node pass = reader.getElements("password").item(0);
            if(pass!=null) {
              if(pass.hasChildNodes()) {
                this.password = pass.getChildNodes().item(0).getNodeValue().trim();

                this.connected = false;
                this.sendMails = 0;
                this.successfullySent = 0;
                this.nonSuccessfullySent = 0;

                this.from = new Vector();
                this.to = new Vector();
                this.CC = new Vector();
                this.BCC = new Vector();
                this.asunto = "";

                this.properties = System.getProperties();
                this.properties.put("mail.smtp.host", this.host);
                this.session = Session.getInstance(this.properties,new MailerAuthenticator(this.usuario,this.password));
              }else
                throw new Exception("No hay ningun valor para el tag <password>.");
            }else
              throw new Exception("No se encuentra el tag requerido <password>.");
          }else
            throw new Exception("No hay ningun valor para el tag <user>.");
        }else
          throw new Exception("No se encuentra el tag requerido <user>.");
      }else
        throw new Exception("No hay ningun valor para el tag <host>.");
    }else
      throw new Exception("No se encuentra el tag requerido <host>.");
  }

  //setters y getters
  public String getHost() {return host;}
  /**
   * connect reads this field directly, but mail.smtp.host and the session change only on
   * resetHost.
   */
  public void setHost(String host_p) {this.host = host_p;}

  /**
   * Call after changing host, user or password. connect must have run first, because disconnect
   * closes the transport it creates.
   */
  public void resetHost() throws Exception {
    this.disconnect();
    this.properties.put("mail.smtp.host", this.host);
    this.session = Session.getInstance(this.properties,new MailerAuthenticator(this.usuario,this.password));
  }

  public int getPort() {return port;}
  public void setPort(int port_p) {this.port = port_p;}

  public String getSecurity() {return security;}
  public void setSecurity(String security_p) {this.security = security_p;}

  public String getAuthentication() {return authentication;}
  public void setAuthentication(String authentication_p) {this.authentication = authentication_p;}

  public int getMailLimit() {return mailLimit;}
  public void setMailLimit(int mailLimit_p) {this.mailLimit = mailLimit_p;}

  public int getWaitTime() {return waitTime;}
  public void setWaitTime(int waitTime_p) {this.waitTime = waitTime_p;}

  public String getUsuario() {return usuario;}
  public void setUsuario(String usuario_p) {this.usuario = usuario_p;}

  public void setPassword(String password_p) {this.password = password_p;}

  public String getAsunto() {return asunto;}
  public void setAsunto(String asunto_p) {this.asunto = asunto_p;}

  public int getSuccessfullySent() {return successfullySent;}
  public int getNonSuccessfullySent() {return nonSuccessfullySent;}

  /**
   * Crea un nuevo email vacio.<br>
   * Para poder utilizar este nuevo email primero utilice 'connect' para conectarse a un host y luego envie el mensaje con 'sendMessage'.<br>
   */
  public void createMessage() {
    this.message = new MimeMessage(this.session);
    this.asunto = "SIN ASUNTO";
    this.content = new MimeMultipart("mixed");

    this.resetFrom();
    this.resetTo();
    this.resetCC();
    this.resetBCC();
  }

  /**
   * The subtype names the top-level multipart, for example "alternative" or "related"; the other
   * overload uses "mixed".
   */
  public void createMessage(String MIMESubtype) {
    this.message = new MimeMessage(this.session);
    this.asunto = "SIN ASUNTO";
    this.content = new MimeMultipart(MIMESubtype);

    this.resetFrom();
    this.resetTo();
    this.resetCC();
    this.resetBCC();
  }

  /**
   * Establece una coneccion con el host configurado anteriormente.<br>
   * Para poder utilizar este metodo primero configure un host con el constructor.<br>
   * Conectarse antes de enviar un mensaje.<br>
   * El host configurado debe existir.<br>
   * @throws Exception
   */
  public void connect() throws Exception {
    try {
      if(this.connected) this.disconnect();
      // The security and authentication settings reach the transport through the session properties.
      this.properties.put("mail.smtp.starttls.enable",String.valueOf(TLS.equals(this.security)));
      this.properties.put("mail.smtp.starttls.required",String.valueOf(TLS.equals(this.security)));
      this.properties.put("mail.smtp.ssl.enable",String.valueOf(SSL.equals(this.security)));
      this.properties.put("mail.smtp.auth",String.valueOf(YES.equals(this.authentication)));
      this.transport = this.session.getTransport("smtp");
      this.transport.connect(this.host,this.port,this.usuario,this.password);
      this.connected = true;
      this.sendMails = 0;
      this.successfullySent = 0;
      this.nonSuccessfullySent = 0;
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * Cierra la coneccion con el host configurado anteriormente.<br>
   * @throws Exception
   */
  public void disconnect() throws Exception {
    try {
      this.transport.close();
      this.connected = false;
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * An unparsable address is printed and skipped, not thrown; the message goes out without it.
   */
  public void addFrom(String address) {
    try {
      this.from.add(new InternetAddress(address));
    }catch(AddressException ae) {
      System.out.println("[addFrom]: La direccion \""+ae.getRef()+"\" no puede ser convertida a una direccion valida.");
      System.out.println(ae.toString());
      ae.printStackTrace();
    }
  }

  /**
   * Returns a new array in insertion order; an empty list gives a zero-length array.
   */
  public Address[] getFrom() {
    Address dirs[] = new Address[this.from.size()];
    
    for(int i=0;i<this.from.size();i++)
      dirs[i] = (Address)this.from.get(i);
    
    return dirs;
  }

  public void resetFrom() {this.from.removeAllElements();}

  public void addTo(String address) {
    try {
      this.to.add(new InternetAddress(address));
    }catch(AddressException ae) {
      System.out.println("[addTo]: La direccion \""+ae.getRef()+"\" no puede ser convertida a una direccion valida.");
      System.out.println(ae.toString());
      ae.printStackTrace();
    }
  }

  public Address[] getTo() {
    Address dirs[] = new Address[this.to.size()];
    
    for(int i=0;i<this.to.size();i++)
      dirs[i] = (Address)this.to.get(i);
    
    return dirs;
  }

  public void resetTo() {to.removeAllElements();}

  public void addCC(String address) {
    try {
      this.CC.add(new InternetAddress(address));
    }catch(AddressException ae) {
      System.out.println("[addCC]: La direccion \""+ae.getRef()+"\" no puede ser convertida a una direccion valida.");
      System.out.println(ae.toString());
      ae.printStackTrace();
    }
  }

  public Address[] getCC() {
    Address dirs[] = new Address[this.CC.size()];
    
    for(int i=0;i<this.CC.size();i++)
      dirs[i] = (Address)this.CC.get(i);
    
    return dirs;
  }

  public void resetCC() {CC.removeAllElements();}

  public void addBCC(String address) {
    try {
      this.BCC.add(new InternetAddress(address));
    }catch(AddressException ae) {
      System.out.println("[addBCC]: La direccion \""+ae.getRef()+"\" no puede ser convertida a una direccion valida.");
      System.out.println(ae.toString());
      ae.printStackTrace();
    }
  }

  public Address[] getBCC() {
    Address dirs[] = new Address[this.BCC.size()];
    
    for(int i=0;i<this.BCC.size();i++)
      dirs[i] = (Address)this.BCC.get(i);
    
    return dirs;
  }

  public void resetBCC() {BCC.removeAllElements();}

  /**
   * Agrega un cuerpo de texto plano al mensaje.
   * @param text String
   * @throws Exception
   */
  public void addText(String text) throws Exception {
    try {
      BodyPart part = new MimeBodyPart();
      part.setText(text);
      this.content.addBodyPart(part);
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * Agrega un cuerpo con formato al mensaje.<br>
   * MIME_Type del tipo: "text/html".<br>
   * El content es un String.<br>
   * @param content Object
   * @param MIME_Type String
   * @throws Exception
   */
  public void addContent(Object content, String MIME_Type) throws Exception {
    try {
      BodyPart part = new MimeBodyPart();
      part.setContent(content,MIME_Type);
      this.content.addBodyPart(part);
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * Agrega un anexo file con el mismo nombre.
   * @param attach File
   * @throws Exception
   */
  public void addAttachment(File attach) throws Exception {
    try {
      BodyPart part = new MimeBodyPart();
      DataSource source = new FileDataSource(attach);
      part.setDataHandler(new DataHandler(source));
      // FileDataSource reads the file when the message is written, so it must still exist when
      // sendMessage runs.
      part.setFileName(attach.getName());
      this.content.addBodyPart(part);
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * Agrega contenido con formato alternado (primero sin formato y luego con el).<br>
   * MIME_Type del tipo: "text/html".<br>
   * El content es un String.<br>
   * @param content Object
   * @param MIME_Type String
   * @param alt String
   * @throws Exception
   */
  public void addAlternativeContent(Object content, String MIME_Type, String alt) throws Exception {
    // Plain text comes first and the formatted part last, since MIME alternative parts go from
    // simplest to preferred.
    try {
      Multipart multi = new MimeMultipart("alternative");
      BodyPart part = new MimeBodyPart();
      
      part.setText(alt);
      multi.addBodyPart(part);
      
      part = new MimeBodyPart();
      part.setContent(content,MIME_Type);
      multi.addBodyPart(part);
      
      part = new MimeBodyPart();
      part.setContent(multi);
      this.content.addBodyPart(part);
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  /**
   * Agrega contenido con formato relacionado a un cid.<br>
   * Utiliza el Vector related (de Strings conteniendo los paths de los archivos) para poder cargar los files a los cids
   * que contiene el mensaje.<br>
   * MIME_Type del tipo: "text/html".</br>
   * El content es un String.<br>
   * @param content Object
   * @param MIME_Type String
   * @param related Vector
   * @throws Exception
   */
  public void addRelatedContent(Object content, String MIME_Type, Vector related) throws Exception {
    try {
      Multipart multi = new MimeMultipart("related");
      BodyPart part = new MimeBodyPart();
      
      part.setContent(content,MIME_Type);
      multi.addBodyPart(part);
      
      // Elements must be path Strings. The Content-ID is the file name in angle brackets, so a path
      // ending in logo.png is referenced in the content as cid:logo.png.
      for(int i=0;i<related.size();i++) {
        File item = new File((String)related.get(i));
        part = new MimeBodyPart();
        DataSource source = new FileDataSource(item);
        part.setDataHandler(new DataHandler(source));
        part.setFileName(item.getName());
        part.addHeader("Content-ID","<"+item.getName()+">");
        multi.addBodyPart(part);
      }
    
      part = new MimeBodyPart();
      part.setContent(multi);
      this.content.addBodyPart(part);
    }catch(MessagingException me) {
    	me.printStackTrace();
      throw new Exception(me.getMessage(),me);
    }
  }

  public boolean isConnected() {return this.connected;}

  /**
   * Envia un mensaje nuevo con los parametros previamente cargados.<br>
   * Se deberia establecer una coneccion antes de enviar el mensaje con 'connect'<br>
   */
  public synchronized void sendMessage() {
    try {
      if(this.connected) {
        this.message.setHeader("X-Mailer","VVS-javamailer v1.0");
        this.message.setSentDate(new Date());
        // addRecipients and addFrom append, so sending the same message again without
        // createMessage adds the lists a second time.
        this.message.addRecipients(Message.RecipientType.TO,this.getTo());
        this.message.addFrom(this.getFrom());
        this.message.addRecipients(Message.RecipientType.CC,this.getCC());
        this.message.addRecipients(Message.RecipientType.BCC,this.getBCC());

        this.message.setSubject(this.asunto);
        this.message.setContent(this.content);
        this.message.saveChanges();

        this.transport.sendMessage(this.message,this.message.getAllRecipients());

        this.sendMails++;
        this.successfullySent++;
        if(this.mailLimit>0&&this.sendMails==this.mailLimit) {
          // For example, waitTime 30 gives 30000 ms.
          long timeout = this.waitTime*1000;
          //wait(0) esperaria indefinidamente
          if(timeout>0)
            this.wait(timeout);
          this.sendMails = 0;
        }
      }else
        throw new Exception("No conectado al host. No se puede enviar el mensaje");
    }catch(Exception e) {
    	e.printStackTrace();
      this.nonSuccessfullySent++;
    }
  }

}
