package com.selrilin.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Fábrica de generación de mensajes JMS, en base al tipo de mensaje requerido.
 * Los tipos de mensaje JMS soportado por esta factoría son los siguientes:
 * TextMessage: Contiene un objeto String
 * MapMessage: Contiene un conjunto de pares de nombre-valor
 * BytesMessage: Contiene un flujo (stream) de bytes
 * StreamMessage: Contiene un flujo (stream) de caracteres 
 * ObjectMessage: Contiene un objeto de Java serializado
 * Message: Mensaje sin ningún tipo definido.
 */
public class MessageFactory {
  
  /**
   * Tipo de mensaje TextMessage
   */
  public static final int MENSAJE_TEXTO = 1;
  
  /**
   * Tipo de mensaje MapMessage
   */
  public static final int MENSAJE_MAPA = 2;
  
  /**
   * Tipo de mensaje BytesMessage
   */
  public static final int MENSAJE_BYTES = 3;
  
  /**
   * Tipo de mensaje StreamMessage
   */
  public static final int MENSAJE_FLUJO = 4;
  
  /**
   * Tipo de mensaje ObjectMessage
   */
  public static final int MENSAJE_OBJECTO = 5;
  
  /**
   * Mensaje sin tipo definido
   */
  public static final int MENSAJE_INDEFINIDO = 6;
  
  /**
   * Crea un objeto Mensaje del tipo indicado
   * @param tipo entero que define cuál mensaje JMS sera creado.
   * @param session referencia a la sesión usada para crear el mensaje JMS
   * @return Message mensaje JMS creado
   * @throws JMSException si no puede crear una instancia del objeto mensaje
   */
  public static Message createMessage(int tipo, Session session)
  throws JMSException {
    // An unknown tipo matches no case, so mensaje stays null and the method returns null instead of
    // throwing.
    Object mensaje = null;
    try {
    switch( tipo ){
        case MENSAJE_TEXTO: 
          mensaje = session.createTextMessage();
        break;
        case MENSAJE_MAPA:
          mensaje = session.createMapMessage();
        break;
        case MENSAJE_BYTES: 
          mensaje = session.createBytesMessage();
        break;
        case MENSAJE_FLUJO:
          mensaje = session.createStreamMessage();
        break;
        case MENSAJE_OBJECTO: 
          mensaje = session.createObjectMessage();
        break;
        case MENSAJE_INDEFINIDO: 
          mensaje = session.createMessage();
        break;
        default:break; 
    }
    }  catch (JMSException e) {
      // Indexed directly by tipo, with slot 0 empty because the codes start at 1. Only known codes
      // 1 to 6 reach this catch, so the index stays in range.
      String[] tipos = {"", "MENSAJE_TEXTO", "MENSAJE_MAPA", "MENSAJE_BYTES",
        "MENSAJE_FLUJO", "MENSAJE_OBJECTO",  "MENSAJE_INDEFINIDO"};
      System.out.println("ERROR: No se puede crear instancia de mensaje del tipo solicitado ["+tipos[tipo]+"].");
      e.printStackTrace();
      throw e;
    }
    // Casting null is allowed, so an unknown tipo returns null here.
    return (Message) mensaje;
  }
  
}
