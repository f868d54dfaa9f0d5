package com.selrilin.jms;

import com.selrilin.utilidades.Utilidades;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/**
 * Administrador de conexiones JMS a un servidor de mensajería.
 */
public class JMSConnectionManager implements ConnectionManager {

  /**
   * Nombre de la fabrica de conexiones JMS
   */
  private String factoryName;
  
  /**
   * Nombre del usuario para la conexion JMS
   */
  private String usuario;
  
  /**
   * Password del usuario para la conexion JMS
   */
  private String password;
  
  /**
   * Instancia de la fabrica de conexiones JMS
   */
  private ConnectionFactory factory;
  
  /**
   * Instancia del objeto conexion al servidor JMS
   */
  private Connection connection;
  
  /**
   * Estado de la conexión TRUE-conectado / FALSE-desconectado
   */
  private boolean connected;
  
  /**
   * Crea un nuevo administrador de conexiones JMS
   */
  public JMSConnectionManager() {
    // Leaves every field null and not connected, so setFactoryName must be called before
    // initializeObjects.
    super();
    this.factoryName = null;
    this.usuario = null;
    this.password = null;
    this.factoryName=null;
    this.connection=null;
    this.connected=false;
  }
  
  /**
   * Crea un administrador de conexiones identificado por su fabrica de conexiones JMS
   * @param factoryName_p nombre de la fabrica de conexiones
   */
  public JMSConnectionManager(String factoryName_p) {
    super();
    this.factoryName = factoryName_p;
    this.usuario = null;
    this.password = null;
    this.connection=null;
    this.connected=false;
  }
  
  /**
   * Crea un administrador de conexiones identificado por su fabrica de conexiones JMS
   * @param factoryName_p  nombre de la fabrica de conexiones
   * @param usuario_p  nombre del usuario para que se autentifique en el conexiones
   * @param password_p password del usuario
   */
  public JMSConnectionManager(String factoryName_p, String usuario_p, String password_p) {
    super();
    this.factoryName = factoryName_p;
    this.usuario = usuario_p;
    this.password = password_p;
    this.connection=null;
    this.connected=false;
  }
  
  /**
   * Obtiene el nombre de la fabrica de conexiones JNDI
   */
  public String getFactoryName() {
    return factoryName;
  }
  
  /**
   * Asigna el nombre de la fabrica de conexiones JNDI
   */
  public void setFactoryName(String factoryName_p) {
    this.factoryName = factoryName_p;
  }
  
  /**
   * Obtiene el usuario para la conexio JMS
   */
  public String getUsuario() {
    return usuario;
  }
  
  /** 
   * Asigna el nombre del usuario para la conexion JMS
   */
  public void setUsuario(String usuario_p) {
    this.usuario = usuario_p;
  }
  
  /**
   * Obtiene el password del usuario para la conexion JMS
   */
  public String getPassword() {
    return password;
  }
  
  /**
   * Asigna el password del usuario para la conexion JMS
   */
  public void setPassword(String password_p) {
    this.password = password_p;
  }
  
  /*
   * Obtiene la instancia de de la fabrica de conexiones JMS
   */
  public ConnectionFactory getFactory() {
    return factory;
  }
  
  /* 
   * Obtiene una instancia del objeto conexion al servidor JMS
   */
  public Connection getConnection() {
    return connection;
  }
  
  /**
   * Estado de la conexión TRUE-conectado / FALSE-desconectado
   */
  public boolean isConnected(){
    return connected;
  }
  
  /**
   * Inicializa el administrador de conexiones JMS.
   */
  public void initializeObjects() throws Exception {
    if(this.factoryName==null)
      throw new Exception("No se ha especificado la referencia JNDI de la fabrica de conexiones.");
    // Work happens only while not connected, so a failed call can be retried and a manager can
    // connect again after finalizeObjects has closed the connection.
    if(!this.connected) {
      factory = getConnectionFactory();
      if(!connected){
        // Credentials are used only when both user and password are non-null. Otherwise the
        // factory's default connection is created.
        connection = (usuario!=null && password!=null) ? factory.createConnection(usuario, password): factory.createConnection();
        connected=true;
      }
    }
  }
  
  /**
   * Libera todos los objetos abiertos por este administrador de conexiones.
   */
  public void finalizeObjects() throws Exception {
    // connected becomes false only when close succeeds or there is no connection. A JMSException
    // is printed and rethrown, leaving connected true.
    try {
      if (connection!=null)
        connection.close();
      connected=false;
    } catch (JMSException e) {
        e.printStackTrace();
      throw e;
    }
  }
  
  /**
   * Also closes the connection when the object is garbage-collected, with no guarantee of when
   * that happens.
   */
  protected void finalize() throws Throwable {
    finalizeObjects();
    super.finalize();
  }
  
  /**
   * Carga la conexión JMS desde el servidor de aplicaciones J2EE
   * @return ConnectionFactory fabrica de conexiones JMS
   * @throws Exception en caso de no poder crear la fabrica de conexiones 
   */
  public ConnectionFactory getConnectionFactory() throws Exception {
    // Whatever getContextVariable returns for factoryName is cast here. An object of another type
    // raises ClassCastException.
    return (ConnectionFactory) Utilidades.getContextVariable(factoryName);
  }
  
  /**
   * Inicializa la recepcion de mensajes (setea y solo debe ejecutarse
   * para consumidores)
   */
  public void start() throws Exception {
    // Requires initializeObjects first, or connection is null. Consumers get no messages until the
    // connection is started, but producers can send without it.
    connection.start();
  }
  
  /**
   * Detiene la recepcion de mensajes
   */
  public void stop() throws Exception {
    connection.stop();
  }

}
