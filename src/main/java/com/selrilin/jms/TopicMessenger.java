/*
 * Sends and receives JMS messages over topics through a single session on a ConnectionManager's
 * connection; the manager is either built here for a named factory or passed in. connect opens the
 * manager's connection, creates the session, resolves the outgoing and incoming topics from their
 * names and starts delivery. Every send and receive method requires the connected flag that
 * connect sets, and disconnect closes everything, including the manager's connection. Each call
 * creates its own publisher or subscriber on the shared session, closes it before returning, and
 * unwraps text replies to their String body.
 */
package com.selrilin.jms;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class TopicMessenger implements Messenger {
    /**
     * disconnect calls its finalizeObjects, which for the managers shown closes the connection, so
     * a manager shared with other messengers is closed for them as well.
     */
    private ConnectionManager manager = null;
    private TopicSession session;
    private String putTopicName = null;
    private String getTopicName = null;
    /**
     * Resolved by connect from the two names and null before it; the send and receive checks look
     * only at the names and the connected flag, so names must be set before connect.
     */
    private Topic putTopic = null;
    private Topic getTopic = null;
    /**
     * Hold the publisher and subscriber from the latest call; if a call fails between creating and
     * closing one, it stays open here until disconnect closes it.
     */
    private TopicPublisher publisher = null;
    private TopicSubscriber subscriber = null;
    /**
     * Applied only when connect creates a topic from the session (lookup false), and only if set
     * before connect runs.
     */
    private Customizer putCustomizer = null;
    private Customizer getCustomizer = null;
    private boolean connected = false;
    /**
     * When true, connect finds topics through JMSUtilities.lookUpTopic instead of creating them
     * from the session.
     */
    private boolean lookup = false;
    
    /**
     * The manager stays null, so connect on an instance built this way throws the missing-manager
     * exception.
     */
    public TopicMessenger() {
    }
    
    /**
     * Gets a topic manager from the ConnectionManagerFactory singleton; no topic names are set, so
     * send and receive throw unless the setters provide them before connect.
     */
    public TopicMessenger(String factoryJNDI) {
        manager = ConnectionManagerFactory.
            getInstance().
            createConnectionManager(ConnectionManagerFactory.TopicConnectionManager, factoryJNDI);        
    }
    
    public TopicMessenger(String factoryJNDI, String usuario, String password) {
        manager = ConnectionManagerFactory.
            getInstance().
            createConnectionManager(ConnectionManagerFactory.TopicConnectionManager, factoryJNDI, usuario, password);        
    }

    public TopicMessenger(String factoryJNDI, String usuario, String password, String putTopicName, String getTopicName) {
        manager = ConnectionManagerFactory.
            getInstance().
            createConnectionManager(ConnectionManagerFactory.TopicConnectionManager, factoryJNDI, usuario, password);        
        this.putTopicName = putTopicName;
        this.getTopicName = getTopicName;
    }

    public TopicMessenger(String factoryJNDI, String usuario, String password, String putTopicName, String getTopicName, boolean lookup) {
        manager = ConnectionManagerFactory.
            getInstance().
            createConnectionManager(ConnectionManagerFactory.TopicConnectionManager, factoryJNDI, usuario, password);        
        this.putTopicName = putTopicName;
        this.getTopicName = getTopicName;
        this.lookup = lookup;
    }

    public TopicMessenger(ConnectionManager manager, String putTopicName, String getTopicName) {
        this.manager = manager;
        this.putTopicName = putTopicName;
        this.getTopicName = getTopicName;
    }
    
    public TopicMessenger(ConnectionManager manager, String putTopicName, String getTopicName, boolean lookup) {
        this.manager = manager;
        this.putTopicName = putTopicName;
        this.getTopicName = getTopicName;
        this.lookup = lookup;
    }
    
    public String getPutTopicName() {
        return putTopicName;
    }
    
    public void setPutTopicName(String putTopicName) {
        this.putTopicName = putTopicName;
    }

    public String getGetTopicName() {
        return getTopicName;
    }
    
    public void setGetTopicName(String getTopicName) {
        this.getTopicName = getTopicName;
    }

    public void connect() throws Exception {
        // Uses a non-transacted session with AUTO_ACKNOWLEDGE, so sends and receipts take effect
        // without any commit.
        connect(false, Session.AUTO_ACKNOWLEDGE);
    }

    public void connect(boolean transacted, int acknowledgeMode) throws Exception {
        if (manager != null) {
            try {
                // The connection must exist before a session can be made on it; the managers shown
                // reuse an already-open connection instead of opening another.
                manager.initializeObjects();
                // Throws ClassCastException when the manager's connection is not a
                // TopicConnection; the catch below turns this into a plain Exception, and it also
                // catches any cast failure inside initializeObjects.
                session = 
                    ((TopicConnection)manager.getConnection()).createTopicSession(
                        transacted, acknowledgeMode);
                if (putTopicName != null) {
                    if (lookup) {
                        // A looked-up topic skips putCustomizer, which applies only to topics
                        // created from the session.
                        putTopic = JMSUtilities.lookUpTopic(putTopicName);
                    } else {
                        putTopic =
                            JMSUtilities.getTopic(putTopicName, session);
                        if (putCustomizer != null)
                            putCustomizer.customize(putTopic);
                    }
                }
                if (getTopicName != null) {
                    if (lookup) {
                        getTopic = JMSUtilities.lookUpTopic(getTopicName);
                    } else {
                        getTopic =
                            JMSUtilities.getTopic(getTopicName, session);
                        if (getCustomizer != null)
                            getCustomizer.customize(getTopic);
                    }
                }
                // Delivery starts only after both topics exist, and connected is set only when
                // every step succeeded; on any exception the flag keeps its previous value.
                manager.start();
                connected = true;
            }  catch (JMSException e) {
                e.printStackTrace();
                throw e;
            } catch (ClassCastException cce) {
                cce.printStackTrace();
                throw new Exception("El administrador de conexiones no soporta la creacion de sessiones de temas.");
            }
        } else {
            throw new Exception("No se ha especificado el administrador de conexiones.");
        }
    }

    /**
     * Closes, in order, the consumer and producer left from the last call, then the session, then
     * the manager's connection; if connect never created a session, session.close throws
     * NullPointerException before the manager is finalized.
     */
    public void disconnect() throws Exception {
        try {
            if (publisher != null)
                publisher.close();
            if (subscriber !=null)
                subscriber.close();
            session.close();
            manager.finalizeObjects();
            // Reached only when every close succeeded; a JMSException leaves connected set.
            connected = false;
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Lets a caller commit a transacted session after send, which does not commit on its own.
     */
    public Session getSession() throws Exception {
        if (connected)
            return session;
        else
            throw new Exception("No se ha establecido la conexion con el servidor. No se puede crear una session.");
    }

    public void setPutCustomizer(Customizer customizer) {
        putCustomizer = customizer;
    }
    
    public void setGetCustomizer(Customizer customizer) {
        getCustomizer = customizer;
    }

    /**
     * A new publisher is made for each call and closed after sending. The returned ID is the one
     * the provider sets on the message during send. In a transacted session the message is held
     * until the caller commits through getSession.
     */
    public String send(Message mensaje) throws Exception {
        try {
            if (putTopicName != null) {
                if (connected) {
                    publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                    publisher.send(mensaje);
                    publisher.close();
                    return mensaje.getJMSMessageID();
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }

    public String send(String mensaje) throws Exception {
        try {
            if (putTopicName != null) {
                if (connected) {
                    // The cast expects MessageFactory to return a TextMessage for MENSAJE_TEXTO;
                    // any other type throws ClassCastException, which this catch does not handle.
                    TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);
                    msg.setText(mensaje);
                    publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                    publisher.send(msg);
                    publisher.close();
                    return msg.getJMSMessageID();
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }

    /**
     * Creates a subscriber for this call only, takes whatever is waiting without blocking, and
     * closes it. With nothing waiting the result is null, because null is not a TextMessage and
     * the ternary returns the null Message.
     */
    public Object receive() throws Exception {
        try {
            if (getTopicName != null) {
                if (connected) {
                    subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                    Message mensaje = subscriber.receiveNoWait();
                    subscriber.close();
                    return mensaje instanceof TextMessage ? 
                            ((TextMessage)mensaje).getText() : 
                            mensaje;
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de recibo.");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    /**
     * timeOut is in seconds and becomes milliseconds, so 5 gives 5000. The product is computed in
     * int, so values above 2147483 overflow before they are widened to long. A timeOut of 0
     * becomes 0, which JMS receive treats as waiting until a message arrives.
     */
    public Object receive(int timeOut) throws Exception {
        try {
            if (getTopicName != null) {
                if (connected) {
                    subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                    Message mensaje = subscriber.receive(timeOut * 1000);
                    subscriber.close();
                    return mensaje instanceof TextMessage ? 
                            ((TextMessage)mensaje).getText() : 
                            mensaje;
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de recibo.");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    /**
     * Same flow as receive(); the only difference is that the selector and false are passed to
     * JMSUtilities.getTopicSubscriber.
     */
    public Object receive(String selector) throws Exception {
        try {
            if (getTopicName != null) {
                if (connected) {
                    subscriber = JMSUtilities.getTopicSubscriber(getTopic, selector, false, session);
                    Message mensaje = subscriber.receiveNoWait();
                    subscriber.close();
                    return mensaje instanceof TextMessage ? 
                            ((TextMessage)mensaje).getText() : 
                            mensaje;
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de recibo.");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    /**
     * Uses the selector subscriber of receive(String) together with the seconds-to-milliseconds
     * wait of receive(int).
     */
    public Object receive(String selector, int timeOut) throws Exception {
        try {
            if (getTopicName != null) {
                if (connected) {
                    subscriber = JMSUtilities.getTopicSubscriber(getTopic, selector, false, session);
                    Message mensaje = subscriber.receive(timeOut * 1000);
                    subscriber.close();
                    return mensaje instanceof TextMessage ? 
                            ((TextMessage)mensaje).getText() : 
                            mensaje;
                } else{
                    throw new Exception("No se ha establecido la conexion con el servidor");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de recibo.");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    public List receiveGroup(String selector) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
    
    public List receiveGroup(String selector, int timeOut) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
    
    /**
     * Checks the send topic name, then the reply topic name, then the connection, so a messenger
     * that lacks both names reports the send-side error.
     */
    public Object sendAndReceive(String mensaje) throws Exception {
        try {
            if (putTopicName != null) {
                if (getTopicName != null) {
                    if (connected) {
                        publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                        TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);
                        msg.setText(mensaje);
                        // Tells the replier where to answer; this is the same topic this method
                        // then listens on.
                        msg.setJMSReplyTo(getTopic);
                        // The subscriber exists before the request is published, so a reply that
                        // comes at once is not lost. The reply is matched on the request's message
                        // ID, which the provider assigns during send, so the replier must copy that
                        // ID into JMSCorrelationID; other messages on the topic are passed over.
                        subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                        publisher.send(msg);
                        // In a transacted session the request does not reach the topic until
                        // commit, so it is committed before the wait; otherwise no reply could
                        // ever be triggered.
                        if (session.getTransacted())
                            session.commit();
                        // receiveNoWait sees only a reply that has already arrived, so this form
                        // returns null unless the answer came between publish and this read.
                        // Non-matching messages are consumed and dropped until a match or an empty
                        // read. Example: two unrelated messages and then the reply take three
                        // reads, and the reply is returned.
                        Message reply = subscriber.receiveNoWait();
                        while (reply != null && !msg.getJMSMessageID().equals(reply.getJMSCorrelationID()))
                            reply = subscriber.receiveNoWait();
                        // Both are closed only on the success path; an exception above leaves them
                        // open in their fields until disconnect.
                        publisher.close();
                        subscriber.close();
                        return reply instanceof TextMessage ? 
                            ((TextMessage)reply).getText() : 
                            reply;
                    } else{
                        throw new Exception("No se ha establecido la conexion con el servidor");
                    }
                } else{
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    public Object sendAndReceive(String mensaje, int timeOut) throws Exception {
        try {
            if (putTopicName != null) {
                if (getTopicName != null) {
                    if (connected) {
                        publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                        TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);
                        msg.setText(mensaje);
                        msg.setJMSReplyTo(getTopic);
                        subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                        publisher.send(msg);
                        if (session.getTransacted())
                            session.commit();
                        // Each read waits up to timeOut seconds afresh, so unrelated messages
                        // lengthen the call. Example: with timeOut 2, a stray message after 1 s
                        // starts a new 2 s wait, and the call can run about 3 s before returning
                        // null.
                        Message reply = subscriber.receive(timeOut * 1000);
                        while (reply != null && !msg.getJMSMessageID().equals(reply.getJMSCorrelationID()))
                            reply = subscriber.receive(timeOut * 1000);
                        publisher.close();
                        subscriber.close();
                        return reply instanceof TextMessage ? 
                            ((TextMessage)reply).getText() : 
                            reply;
                    } else{
                        throw new Exception("No se ha establecido la conexion con el servidor");
                    }
                } else{
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    /**
     * Works like the String form but on the caller's message, which this call changes by setting
     * its JMSReplyTo; the ID compared in the loop is the one the provider assigned during send.
     */
    public Object sendAndReceive(Message mensaje) throws Exception {   
        try {
            if (putTopicName != null) {
                if (getTopicName != null) {
                    if (connected) {
                        publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                        mensaje.setJMSReplyTo(getTopic);
                        subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                        publisher.send(mensaje);
                        if (session.getTransacted())
                            session.commit();
                        Message reply = subscriber.receiveNoWait();
                        while (reply != null && !mensaje.getJMSMessageID().equals(reply.getJMSCorrelationID()))
                            reply = subscriber.receiveNoWait();
                        publisher.close();
                        subscriber.close();
                        return reply instanceof TextMessage ? 
                            ((TextMessage)reply).getText() : 
                            reply;
                    } else{
                        throw new Exception("No se ha establecido la conexion con el servidor");
                    }
                } else{
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    /**
     * Message counterpart of sendAndReceive(String, int), with the same per-read wait of timeOut
     * seconds, restarted after every non-matching message.
     */
    public Object sendAndReceive(Message mensaje, int timeOut) throws Exception {
        try {
            if (putTopicName != null) {
                if (getTopicName != null) {
                    if (connected) {
                        publisher = JMSUtilities.getTopicPublisher(putTopic, session);
                        mensaje.setJMSReplyTo(getTopic);
                        subscriber = JMSUtilities.getTopicSubscriber(getTopic, session);
                        publisher.send(mensaje);
                        if (session.getTransacted())
                            session.commit();
                        Message reply = subscriber.receive(timeOut * 1000);
                        while (reply != null && !mensaje.getJMSMessageID().equals(reply.getJMSCorrelationID()))
                            reply = subscriber.receive(timeOut * 1000);
                        publisher.close();
                        subscriber.close();
                        return reply instanceof TextMessage ? 
                            ((TextMessage)reply).getText() : 
                            reply;
                    } else{
                        throw new Exception("No se ha establecido la conexion con el servidor");
                    }
                } else{
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");
                }
            } else{
                throw new Exception("No se ha especificado la referencia a la cola de envio");
            }
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;
        }                
    }
    
    public List sendAndReceiveGroup(String mensaje) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
    
    public List sendAndReceiveGroup(String mensaje, int timeOut) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
    
    public List sendAndReceiveGroup(Message mensaje) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
    
    public List sendAndReceiveGroup(Message mensaje, int timeOut) throws Exception {
        // No implementado; siempre devuelve null
        return null;
    }
}
