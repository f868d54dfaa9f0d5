package com.selrilin.jms;

/**
 * Fábrica de administradores de conexiones JMS
 */
public class ConnectionManagerFactory {
  
  /**
   * Singleton para ConnectionManagerFactory
   */
  private static ConnectionManagerFactory instance = null;
  
  /**
   * These constants share names with the manager classes. In case labels they resolve to these
   * ints, and in new expressions they resolve to the classes.
   */
  public static final int JMSConnectionManager = 0;
  public static final int QueueConnectionManager = 1;
  public static final int TopicConnectionManager = 2;
  
  /** Estructura privada para evitar su instanciación directa al ser un Singleton */
  private ConnectionManagerFactory(){
  };
  
  /**
   * Retorna una instancia de esta fábrica de administradores de conexiones JMS (Singleton).
   * @return instancia de esta fábrica
   */
  public static ConnectionManagerFactory getInstance(){
    // Not synchronized, so concurrent first calls can create separate instances. The factory holds
    // no state, so any of them works.
    if (instance == null) {
      instance = new ConnectionManagerFactory();
    }
    return instance;
  }
  
  /**
   * Crea un administrador de conexiones dado el tipo y el nombre de su fabrica de conexiones JNDI
   */
  public ConnectionManager createConnectionManager(int managerType, String factoryName) {
    ConnectionManager manager = null;
    switch (managerType) {
      case JMSConnectionManager:
        manager = new JMSConnectionManager(factoryName);
      break;
      case QueueConnectionManager:
        manager = new QueueConnectionManager(factoryName);
      break;
      case TopicConnectionManager:
        manager = new TopicConnectionManager(factoryName);
      break;
      // Any unknown type code falls back to a plain JMSConnectionManager instead of failing.
      default:
        manager = new JMSConnectionManager(factoryName);
      break;
    }    
    return manager;
  }
  
  /**
   * Crea un administrador de conexiones dado el tipo, el nombre de su fabrica de 
   * conexiones JNDI, el usuario que se usará para la conexion y el password del usuario
   */
  public ConnectionManager createConnectionManager(int managerType, String factoryName, String usuario, String password) {
    // Same type mapping as above. The credentials are stored on the manager, and connecting uses
    // them only if both are non-null.
    ConnectionManager manager = null;
    switch (managerType) {
      case JMSConnectionManager:
        manager = new JMSConnectionManager(factoryName,usuario,password);
      break;
      case QueueConnectionManager:
        manager = new QueueConnectionManager(factoryName,usuario,password);
      break;
      case TopicConnectionManager:
        manager = new TopicConnectionManager(factoryName,usuario,password);
      break;
      default:
        manager = new JMSConnectionManager(factoryName,usuario,password);
      break;
    }
    return manager;
  }

}
