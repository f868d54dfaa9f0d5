package com.selrilin.jms;

import com.selrilin.utilidades.Utilidades;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * Utilerías asociadas al Middlesware JMS para recuperación 
 * de cabeceras, obtención de mensajes mediante el NDI, envío de datos, etc.
 */
public class JMSUtilities {
  
  /**
   * JMSUtilities is not instantiable.
   */
  private JMSUtilities() {
  }
  
  /**
   * Obtiene la cola de mensajería desde el servidor de aplicaciones JMS
   * @param queueName
   * @param session sesión en la que se generará al cola
   * @return Queue cola de mensajes JMS
   * @throws JMSException en caso de no poder obtener la cola
   */
  public static Queue getQueue(String queueName, Session session)
  throws JMSException {
    // The session must really be a QueueSession, or the cast throws ClassCastException.
    // createQueue gives a reference to an existing queue by name and does not create the physical
    // queue.
    return ((QueueSession) session).createQueue(queueName);
  }
  
  /**
   * Obtiene la referencia de una cola de mensajes mediante el Nombre de Directorio
   * @param JNDIName
   * @return Queue, cola de mensajes JMS
   */
  public static Queue lookUpQueue(String JNDIName) {
    // The result of getContextVariable is cast, so a bound object that is not a Queue raises
    // ClassCastException.
    return (Queue) Utilidades.getContextVariable(JNDIName);
  }
  
  /**
   * Obtiene el tópico de mensajería desde el servidor de aplicaciones JMS
   * @param topicName
   * @param session sesión en la que se generará el tópico
   * @return Topic tópico de mensajes JMS
   * @throws JMSException en caso de no poder obtener del tópico
   */
  public static Topic getTopic(String topicName, Session session)
  throws JMSException {
    // The session must really be a TopicSession, or the cast throws ClassCastException.
    // createTopic refers to an existing topic by name and does not create it.
    return ((TopicSession) session).createTopic(topicName);
  }
  
  /**
   * Obtiene la referencia de un tópico de mensajes mediante el Nombre de Directorio
   * @param JNDIName
   * @return Topic tópico de mensajes JMS
   */
  public static Topic lookUpTopic(String JNDIName) {
    // The result of getContextVariable is cast, so a bound object that is not a Topic raises
    // ClassCastException.
    return (Topic) Utilidades.getContextVariable(JNDIName);
  }
  
  /**
   * Obtiene la referencia de un destino JMS mediante el Nombre de Directorio
   * @param JNDIName
   * @return destination javax.jms.Destination tópico de mensajes JMS
   */
  public static Destination lookUpDestination(String JNDIName) {
    // Accepts either a Queue or a Topic, since both are Destinations. Any other bound type raises
    // ClassCastException.
    return (Destination) Utilidades.getContextVariable(JNDIName);
  }
  
  /**
   * Obtiene un expedidor de mensajes JMS
   * @param dest destino al cual se enviarán los mensajes
   * @param session sesión en la que se generá el expedidor de mensajes
   * @return MessageProducer expedidor de mensajes JMS
   * @throws JMSException en caso de no poder obtener el expedidor de mensajes JMS
   */
  public static MessageProducer getMessageProducer(Destination dest, Session session)
  throws JMSException {
    // A null destination gives a producer with no default destination, and each send must then
    // name one.
    return session.createProducer(dest);
  }
  
  /**
   * Obtiene un expedidor de mensajes JMS
   * @param queue cola a la cual se enviarán los mensajes
   * @param session sesión en la que se generá el expedidor de mensajes
   * @return QueueSender expedidor de mensajes JMS de tipo punto a punto
   * @throws JMSException en caso de no poder obtener el expedidor de mensajes
   */
  public static QueueSender getQueueSender(Queue queue, QueueSession session)
  throws JMSException {
    return session.createSender(queue);
  }
  
  /**
   * Obtiene un expedidor de mensajes JMS
   * @param topic tópico al cual se enviarán los mensajes
   * @param session sesión en la que se generá el expedidor de mensajes
   * @return TopicPublisher expedidor de mensajes JMS para mecanismo de 
   * publicación / suscripción
   * @throws JMSException en caso de no poder obtener el expedidor de mensajes
   */
  public static TopicPublisher getTopicPublisher(Topic topic, TopicSession session)
  throws JMSException {
    return session.createPublisher(topic);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS sin ninguna restricción
   * de selección de mensajes
   * @param dest destino desde el cual se recibirán los mensajes JMS
   * @param session sesión en la que se genrerará el receptor de mensajes JMS
   * @return MessageConsumer receptor de mensajes JMS
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static MessageConsumer getMessageConsumer(Destination dest, Session session)
  throws JMSException {
    // Receives every message on the destination. Nothing is delivered until the owning connection
    // is started.
    return session.createConsumer(dest);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS
   * @param dest destino desde el cual se recibirán los mensajes JMS
   * @param selector expresión la cual permite especificar los criterios de
   * selección de mensajes a recibir
   * @param session sesión en la que se genrerará el receptor de mensajes JMS
   * @return MessageConsumer receptor de mensajes JMS
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static MessageConsumer getMessageConsumer(Destination dest, String selector, Session session)
  throws JMSException {
    // A null or empty selector means no selection. A malformed selector raises
    // InvalidSelectorException when the consumer is created.
    return session.createConsumer(dest, selector);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS
   * @param dest destino desde el cual se recibirán los mensajes JMS
   * @param selector expresión la cual permite especificar los criterios de selección de mensajes a recibir
   * @param noLocal indicador de bloqueo de consumidor a mensajes desde la sesióna local
   * @param session sesión en la que se genrerará el receptor de mensajes JMS
   * @return MessageConsumer receptor de mensajes JMS
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static MessageConsumer getMessageConsumer(Destination dest, String selector, boolean noLocal, Session session)
  throws JMSException {
    // When noLocal is true and the destination is a topic, messages published on this consumer's
    // own connection are not delivered.
    return session.createConsumer(dest, selector, noLocal);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS
   * @param queue cola desde la cual se recibirán los mensajes JMS
   * @param session sesión en la que se generará el receptor de mensajes JMS
   * @return QueueReceiver receptor de mensajes JMS de tipo punto a punto
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static QueueReceiver getQueueReceiver(Queue queue, QueueSession session)
  throws JMSException {
    // Receives every message on the queue, and only after the connection is started.
    return session.createReceiver(queue);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS
   * @param queue cola desde la cual se recibirán los mensajes JMS
   * @param selector expresión la cual permite especificar los criterios de
   * selección de mensajes a recibir
   * @param session sesión en la que se generará el receptor de mensajes JMS
   * @return QueueReceiver receptor de mensajes JMS de tipo punto a punto
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static QueueReceiver getQueueReceiver(Queue queue, String selector, QueueSession session)
  throws JMSException {
    // A null or empty selector receives every message, and a malformed one raises
    // InvalidSelectorException.
    return session.createReceiver(queue, selector);
  }

  /**
   * Obtiene un receptor de mensajes JMS para ser usado en un mecanismo de 
   * publicación / suscripción
   * @param topic tópico desde el cual se recibirán los mensajes JMS
   * @param session sesión en la que se generará el receptor de mensajes JMS
   * @return TopicSubscriber receptor de mensajes JMS para 
   * mecanismo de publicación / suscripción
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static TopicSubscriber getTopicSubscriber(Topic topic, TopicSession session)
  throws JMSException {
    // A nondurable subscriber gets only the messages published while it is active.
    return session.createSubscriber(topic);
  }
  
  /**
   * Obtiene un receptor de mensajes JMS para ser usado en un mecanismo de 
   * publicación / suscripción
   * @param topic tópico desde el cual se recibirán los mensajes JMS
   * @param selector expresión la cual permite especificar los criterios de
   * selección de mensajes a recibir
   * @param noLocal indicador de bloqueo de consumidor a mensajes desde la sesióna local
   * @param session sesión en la que se generará el receptor de mensajes JMS
   * @return TopicSubscriber receptor de mensajes JMS para mecanismo de 
   * publicación / suscripción  
   * @throws JMSException en caso de no poder obtener el receptor de mensajes
   */
  public static TopicSubscriber getTopicSubscriber(Topic topic, String selector, boolean noLocal, TopicSession session)
  throws JMSException {
    // noLocal true suppresses messages published on this subscriber's own connection. A null or
    // empty selector selects all messages.
    return session.createSubscriber(topic, selector, noLocal);
  }
  
}
