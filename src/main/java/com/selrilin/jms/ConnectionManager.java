package com.selrilin.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;

/**
 * Interface del administrador de conexiones JMS a un servidor de mensajería.
 */
public interface ConnectionManager {
  /**
   * Obtiene el nombre de la fabrica de conexiones JNDI
   */
  String getFactoryName();
  
  /**
   * Asigna el nombre de la fabrica de conexiones JNDI
   */
  void setFactoryName(String factoryName);

  /**
   * Obtiene el usuario para la conexio JMS
   */
  String getUsuario();

  /** 
   * Asigna el nombre del usuario para la conexión JMS
   */
  void setUsuario(String usuario);
  
  /**
   * Obtiene el password del usuario para la conexión JMS
   */
  String getPassword();

  /**
   * Asigna el password del usuario para la conexión JMS
   */
  void setPassword(String password);
  
  /*
   * Obtiene la instancia de de la fabrica de conexiones JMS
   */
  ConnectionFactory getFactory();
  
  /* 
   * Obtiene una instancia del objeto conexión al servidor JMS
   */
  Connection getConnection();
  
  /**
   * Estado de la conexión TRUE-conectado / FALSE-desconectado
   */
  boolean isConnected();
  
  /**
   * Inicializa el administrador de conexiones JMS.
   */
  void initializeObjects() throws Exception;
  
  /**
   * Libera todos los objetos abiertos por este administrador de conexiones.
   */
  void finalizeObjects() throws Exception;
  
  /**
   * Carga la conexión JMS desde el servidor de aplicaciones J2EE
   * @return ConnectionFactory fabrica de conexiones JMS
   * @throws Exception en caso de no poder crear la fabrica de conexiones 
   */
  ConnectionFactory getConnectionFactory() throws Exception;
  
  /**
   * Inicializa la recepcion de mensajes (setea y solo debe ejecutarse
   * para consumidores)
   */
  void start() throws Exception;
  
  /**
   * Detiene la recepcio de mensajes
   */
  void stop() throws Exception;
}
