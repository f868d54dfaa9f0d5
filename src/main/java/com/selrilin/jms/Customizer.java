package com.selrilin.jms;

import javax.jms.Destination;

/**
 * Define la interfaz de un customizador de arribos/depositos para messengers JMS.
 * Un customizador se usa cada vez que el messenger JMS deposita o
 * recibe mensajes desde una cola o tópico JMS.
 */
public interface Customizer {
  
  /**
   * Customiza los depositos y recibos de mensajes de un Messenger
   * JMS. 
   * @param destination Es el <code>javax.jms.Queue</code> o
   * <code>javax.jms.Topic</code> usado por el Messenger JMS.
   */
  void customize(Destination destination);
}
