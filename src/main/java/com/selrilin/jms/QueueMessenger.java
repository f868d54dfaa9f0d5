/*
 * Wraps one point-to-point JMS session so callers can send to one queue, read from another, and
 * run request and reply exchanges matched by message ID, including replies split into message
 * groups. A ConnectionManager supplies the connection. connect initializes the manager, opens one
 * QueueSession, resolves the put and get queues either by lookup or through the session
 * (optionally customized), and then starts the manager. The send and receive methods check the
 * configured state, create a new sender or receiver on the shared session, use it once and close
 * it, and keep it in a field so their catch blocks can close it. Text messages are returned as
 * their String body and other messages as the Message itself, while disconnect closes the
 * remaining objects and finalizes the manager.
 */
package com.selrilin.jms;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Holds state shared across calls between connect and disconnect: connect sets the session, the
 * resolved queues and the connected flag, and disconnect clears the flag. Send and receive methods
 * that test connected refuse to run before a successful connect.
 */
public class QueueMessenger implements Messenger
{
    //The connection objects
    private ConnectionManager manager;
    /**
     * Single session shared by every sender and receiver this object creates, so in transacted
     * mode one commit or rollback covers all of them together. It remains null until connect
     * creates it.
     */
    private QueueSession session;


    /**
     * Destination name for outgoing messages, where null means sending is not configured. connect
     * reads it to resolve putQueue, so a change made after connect does not change the queue in
     * use until connect runs again.
     */
    private String putQueueName;
    /**
     * Name of the queue replies and incoming messages are read from. connect resolves it into
     * getQueue, which outgoing messages also carry as their JMSReplyTo.
     */
    private String getQueueName;

    //The queue objects
    private Queue putQueue;
    /**
     * Resolved receive queue. Besides being read from, it is set as JMSReplyTo on outgoing
     * requests so a responder knows where to answer.
     */
    private Queue getQueue;

    //The message producer and consumer
    private QueueSender sender;
    /**
     * Last sender and receiver created. Each call replaces them, and they stay in fields so the
     * catch blocks and disconnect can close them.
     */
    private QueueReceiver receiver;

    //Customizers
    private Customizer putCustomizer;
    /**
     * Applied in connect only when queues come from the session rather than from lookup, so they
     * must be set before connect to have any effect.
     */
    private Customizer getCustomizer;

    //Connection indicator
    private boolean connected;

    //Indicates if activating lookUp mechanism
    private boolean lookup;

    /**
     * With manager left null, connect throws its missing-manager exception, so this object cannot
     * connect unless a manager is supplied by another constructor.
     */
    public QueueMessenger()
    {
        manager = null;

        putQueueName = null;
        getQueueName = null;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = false;
    }


    /**
     * The manager is created with kind QueueConnectionManager, and connect later requires its connection to be a
     * QueueConnection. Queue names stay null until set through the setters, which must happen
     * before connect.
     */
    public QueueMessenger(String factoryJNDI)
    {
        manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.QueueConnectionManager, factoryJNDI);

        putQueueName = null;
        getQueueName = null;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        // lookup stays false, so connect obtains queues through the session and runs any
        // customizer on them.
        lookup = false;
    }

    /**
     * Same as the factory-name constructor, but the user name and password are passed to the
     * factory as well. Queue names still have to be set before connect.
     */
    public QueueMessenger(String factoryJNDI, String usuario, String password)
    {
        manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.QueueConnectionManager, factoryJNDI, usuario, password);

        putQueueName = null;
        getQueueName = null;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = false;
    }

    /**
     * Sets both queue names at construction, so connect can resolve them directly. Either name may
     * be null to use the messenger in only one direction.
     */
    public QueueMessenger(String factoryJNDI, String usuario, String password, String putQueueName_p, String getQueueName_p)
    {
        manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.QueueConnectionManager, factoryJNDI, usuario, password);

        putQueueName = putQueueName_p;
        getQueueName = getQueueName_p;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = false;
    }

    /**
     * lookup_p chooses how connect resolves queues. True takes them from JMSUtilities.lookUpQueue
     * by name and skips the customizers, while false builds them through the session and
     * customizes them.
     */
    public QueueMessenger(String factoryJNDI, String usuario, String password, String putQueueName_p, String getQueueName_p, boolean lookup_p)
    {
        manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.QueueConnectionManager, factoryJNDI, usuario, password);

        putQueueName = putQueueName_p;
        getQueueName = getQueueName_p;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = lookup_p;
    }
    /**
     * Uses the given manager as is. connect casts its connection to QueueConnection, so a manager
     * whose connection is of another kind fails in connect with the unsupported-session exception.
     */
    public QueueMessenger(ConnectionManager manager_p, String putQueueName_p, String getQueueName_p)
    {
        manager = manager_p;

        putQueueName = putQueueName_p;
        getQueueName = getQueueName_p;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = false;
    }

    /**
     * Same as the previous constructor, with lookup_p choosing between lookup by name and
     * session-created queues in connect.
     */
    public QueueMessenger(ConnectionManager manager_p, String putQueueName_p, String getQueueName_p, boolean lookup_p)
    {
        manager = manager_p;

        putQueueName = putQueueName_p;
        getQueueName = getQueueName_p;

        putQueue = null;
        getQueue = null;

        sender = null;
        receiver = null;

        putCustomizer = null;
        getCustomizer = null;

        connected = false;
        lookup = lookup_p;
    }

    public String getPutQueueName()
    {
        return putQueueName;
    }

    /**
     * Read by connect to resolve putQueue. The send methods check only that this name is non-null.
     */
    public void setPutQueueName(String putQueueName_p)
    {
        putQueueName = putQueueName_p;
    }

    public String getGetQueueName()
    {
        return getQueueName;
    }

    /**
     * Read by connect to resolve getQueue. The plain receive and sendAndReceive methods check only
     * that this name is non-null.
     */
    public void setGetQueueName(String getQueueName_p)
    {
        getQueueName = getQueueName_p;
    }

    //Demarca el inicio de una conexion ptp por default
    public void connect()throws Exception
    {
        // Non-transacted, auto-acknowledge session: each message is acknowledged as receive
        // returns, and no commit is needed.
        connect(false, Session.AUTO_ACKNOWLEDGE);
    }

    public void connect(boolean transacted, int acknowledgeMode)throws Exception
    {
        /*
            Para transacted = true
            0= Session.SESSION_TRANSACTED
            1= Session.AUTO_ACKNOWLEDGE
            2= Session.CLIENT_ACKNOWLEDGE
            3= Session.DUPS_OK_ACKNOWLEDGE
            0 - Obliga a revisar tanto el caso de exito como el de error
        */
        if(manager == null)
            throw new Exception("No se ha especificado el administrador de conexiones.");

        // Order matters here: the manager is initialized first so getConnection has a connection
        // to return, queues are resolved on the new session, and start is called only after both
        // queues are resolved. connected becomes true only if every step succeeds.
        try
            {
                manager.initializeObjects();

                // With transacted true, JMS ignores acknowledgeMode, and the caller's work on this
                // session takes effect only on commit. The cast here is where a non-queue
                // connection fails.
                session = ((QueueConnection)manager.getConnection()).createQueueSession(transacted, acknowledgeMode);

                if(putQueueName != null)
                {
                    // Lookup resolves the queue by name through JMSUtilities and never runs the
                    // customizer.
                    if(lookup)
                        putQueue = JMSUtilities.lookUpQueue(putQueueName);
                    else
                    {
                        // The queue is obtained through the session and then handed to the put
                        // customizer, when one is set, before anything is sent to it.
                        putQueue = JMSUtilities.getQueue(putQueueName, session);

                        if(putCustomizer != null)
                            putCustomizer.customize(putQueue);
                    }
                }

                if(getQueueName != null)
                {
                    // Same choice as for the put queue: lookup by name without a customizer, or a
                    // session-built queue passed to the get customizer.
                    if(lookup)
                        getQueue = JMSUtilities.lookUpQueue(getQueueName);
                    else
                    {
                        getQueue = JMSUtilities.getQueue(getQueueName, session);

                        if(getCustomizer != null)
                            getCustomizer.customize(getQueue);
                    }
                }
                // If anything above throws, this and the next line are skipped, so connected stays
                // false.
                manager.start();

                connected = true;
            }
        catch(JMSException e)
            {
                // JMS failures are printed and rethrown unchanged. A session already created stays
                // in its field, where disconnect can close it.
                e.printStackTrace();
                throw e;
            }
        catch(ClassCastException cce)
            {
                // A ClassCastException from the QueueConnection cast is reported as a plain
                // Exception stating that the manager cannot create queue sessions.
                cce.printStackTrace();
                throw new Exception("El administrador de conexiones no soporta la creacion de sessiones de colas.");
            }
    }

    public void disconnect()throws Exception
    {
        try
            {
                // Producer and consumer are closed before the session that created them, then the
                // manager is finalized. Because each send and receive already closes its own
                // sender or receiver, these closes act on the last ones created, and closing a
                // closed JMS object again has no effect.
                if(sender != null)
                    sender.close();
                if(receiver != null)
                    receiver.close();

                if(session != null)
                    session.close();

                manager.finalizeObjects();

                // Cleared only when every close succeeds. A JMSException above skips this line and
                // leaves connected true.
                connected = false;
            }
        catch(JMSException e)
            {
                e.printStackTrace();
                throw e;
            }
    }

    public Session getSession()throws Exception
    {
        // Exposes the shared session only after connect, so callers can build their own messages.
        // The test is on connected, not on whether session is non-null.
        if(connected)
            return session;
        else
            throw new Exception("No se ha establecido la conexion con el servidor. No se puede crear una session.");
    }

    /**
     * Must be called before connect: customizers run only inside connect, and only when lookup is
     * false.
     */
    public void setPutCustomizer(Customizer customizer)
    {
        putCustomizer = customizer;
    }

    public void setGetCustomizer(Customizer customizer)
    {
        getCustomizer = customizer;
    }

    //metodos para enviar y recibir mensajes
    public String send(Message mensaje)throws Exception
    {
        try
            {
                // Checks the name rather than putQueue, so the name must also have been set before
                // connect for putQueue to have been resolved.
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                // When a receive queue is configured, replies are directed to it. Otherwise
                // JMSReplyTo is left as the caller set it.
                if(getQueue != null)    //Si la referencia a la cola receptora no es nula
                    mensaje.setJMSReplyTo(getQueue);

                // A new sender is created for each call and closed right after the send. The field
                // keeps it so the catch block can close it if send fails.
                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola
                sender.send(mensaje);
                sender.close();

                // The provider assigns the message ID during send, so it is read afterwards. A
                // responder that copies it into JMSCorrelationID lets the caller match the reply.
                return mensaje.getJMSMessageID();
            }
        catch(JMSException jmse)
            {
                // Only JMSException is caught, so the plain Exceptions from the checks above
                // propagate directly. The inner try keeps a failure in close from replacing the
                // original error.
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public String send(String mensaje)throws Exception
    {
        try
            {
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                // The cast requires MessageFactory kind MENSAJE_TEXTO to produce a TextMessage. Any other
                // result throws ClassCastException, which is not caught here.
                TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);

                // Same reply-queue rule as send(Message): set only when getQueue was resolved.
                if(getQueue != null)
                    msg.setJMSReplyTo(getQueue);

                msg.setText(mensaje);

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola
                sender.send(msg);
                sender.close();

                // Read after send, once the provider has assigned the ID.
                return msg.getJMSMessageID();
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object receive()throws Exception
    {
        try
            {
                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                // receiveNoWait returns the next available message or null at once. The receiver
                // is closed straight after, so each call consumes at most one message.
                receiver = JMSUtilities.getQueueReceiver(getQueue, session);
                Message mensaje = receiver.receiveNoWait();
                receiver.close();

                // A TextMessage is unwrapped to its text, and any other message is returned as is,
                // including null when nothing was waiting. Callers therefore get a String, a
                // Message or null.
                return ((mensaje instanceof TextMessage)? ((TextMessage)mensaje).getText() : mensaje);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object receive(int timeOut)throws Exception
    {
        try
            {
                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                receiver = JMSUtilities.getQueueReceiver(getQueue, session);
                // timeOut is in seconds and is converted to milliseconds, so 5 becomes a 5000 ms
                // wait. By JMS rules 0 waits with no limit, and null comes back when the wait ends
                // with no message.
                Message mensaje = receiver.receive(timeOut * 1000);
                receiver.close();

                return ((mensaje instanceof TextMessage)? ((TextMessage)mensaje).getText() : mensaje);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object receive(String selector)throws Exception
    {
        try
            {
                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                // The selector filters on message headers and properties, so only a matching
                // message is consumed and others stay on the queue.
                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                Message mensaje = receiver.receiveNoWait();
                receiver.close();

                return ((mensaje instanceof TextMessage)? ((TextMessage)mensaje).getText() : mensaje);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object receive(String selector, int timeOut)throws Exception
    {
        try
            {
                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // Blocks up to timeOut seconds for a message that matches selector. The result is
                // unwrapped the same way as in the other receive methods.
                Message mensaje = receiver.receive(timeOut * 1000);
                receiver.close();

                return ((mensaje instanceof TextMessage)? ((TextMessage)mensaje).getText() : mensaje);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List receiveGroup(String selector)throws Exception
    {
        List responses = new ArrayList();
        Message msg;
        boolean failed;
        try
            {
                // Checks the resolved getQueue rather than the name or the connected flag, so it
                // needs a connect that resolved the receive queue.
                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                // Wraps the caller's selector in parentheses and adds the last-in-group flag, so
                // only the final message of a group can match. For example, type='A' becomes
                // (type='A') AND JMS_IBM_Last_Msg_In_Group=TRUE.
                selector = (new StringBuffer("(")).append(String.valueOf(selector)).append(") AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                msg = receiver.receiveNoWait();
                receiver.close();
                if(msg != null)
                {
                    responses.add((msg instanceof TextMessage)? ((TextMessage)msg).getText() : msg);

                    //We can get the group id and size of the group from this message;
                    int groupSize = msg.getIntProperty("JMSXGroupSeq");
                    // JMSXGroupSeq starts at 1, so on the last message of a group it equals the
                    // group size.
                    String groupID = msg.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        // Members are fetched by sequence number from 1 to groupSize-1. For
                        // example, a last message with JMSXGroupSeq 3 leads to fetching i=1 and
                        // i=2, and the list ends as [last, seq 1, seq 2].
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();

                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        msg = receiver.receiveNoWait();

                        // A missing member sets failed, which ends the loop and leaves the list
                        // partial.
                        if(msg != null)
                            responses.add((msg instanceof TextMessage)? ((TextMessage)msg).getText() : msg);
                        else
                            failed = true;
                        receiver.close();
                    }
                    // In a transacted session, a missing member rolls back all receives since the
                    // last commit, so those messages can be delivered again, while a complete
                    // group is committed. Either way the returned list keeps what was read. In a
                    // non-transacted session nothing is undone.
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }
                // Empty when no last-in-group message matched the selector.
                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List receiveGroup(String selector, int timeOut)throws Exception
    {
        List responses = new ArrayList();
        Message msg;
        boolean failed;
        try
            {
                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                // Same selector construction as the no-wait variant.
                selector = (new StringBuffer("(")).append(String.valueOf(selector)).append(") AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // Each receive in this method waits up to timeOut seconds, so a group of 3 with
                // timeOut 2 can take up to 6 seconds in total.
                msg = receiver.receive(timeOut * 1000);
                receiver.close();
                if(msg != null)
                {
                    responses.add((msg instanceof TextMessage)? ((TextMessage)msg).getText() : msg);

                    //We can get the group id and size of the group from this message;
                    int groupSize = msg.getIntProperty("JMSXGroupSeq");
                    String groupID = msg.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();

                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        // A member that does not arrive within timeOut seconds counts as missing
                        // and stops the loop.
                        msg = receiver.receive(timeOut*1000);

                        if(msg != null)
                            responses.add((msg instanceof TextMessage)? ((TextMessage)msg).getText() : msg);
                        else
                            failed = true;
                        receiver.close();
                    }
                    // Same commit-or-rollback rule as the no-wait variant, applied only in a
                    // transacted session.
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }
                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object sendAndReceive(String mensaje)throws Exception
    {
        try
            {
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                // The sender exists only for this exchange and is closed together with the
                // receiver before returning.
                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);
                msg.setText(mensaje);
                // Set unconditionally: getQueueName is required above, so the reply is expected on
                // the resolved receive queue.
                msg.setJMSReplyTo(getQueue);

                sender.send(msg);
                if(session.getTransacted())
                    session.commit();

                // Matches only the reply whose JMSCorrelationID equals this request's message ID.
                // The responder must copy the request's ID into the reply's correlation ID.
                String selector = (new StringBuffer("JMSCorrelationID = '")).append(msg.getJMSMessageID()).append("'").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // receiveNoWait finds the reply only if it is already on the queue at this
                // instant; otherwise null is returned. In a transacted session the request was
                // committed right after the send, so that it reaches the responder.
                Message reply = receiver.receiveNoWait();
                // Both objects are closed before the reply is unwrapped. A null reply, meaning
                // none had arrived, is returned as null.
                sender.close();
                receiver.close();
                return ((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object sendAndReceive(String mensaje, int timeOut)throws Exception
    {
        try
            {
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                // Built through MessageFactory and cast to TextMessage, as in send(String).
                TextMessage msg = (TextMessage)MessageFactory.createMessage(MessageFactory.MENSAJE_TEXTO, session);
                msg.setText(mensaje);
                msg.setJMSReplyTo(getQueue);

                sender.send(msg);
                if(session.getTransacted())
                    session.commit();

                String selector = (new StringBuffer("JMSCorrelationID = '")).append(msg.getJMSMessageID()).append("'").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // Waits up to timeOut seconds for the correlated reply, which gives the responder
                // time to answer, unlike the no-wait variant.
                Message reply = receiver.receive(timeOut * 1000);
                sender.close();
                receiver.close();
                return ((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object sendAndReceive(Message mensaje)throws Exception
    {
        try
            {
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                // Overwrites any JMSReplyTo the caller set, so the reply always comes to this
                // object's receive queue.
                mensaje.setJMSReplyTo(getQueue);

                sender.send(mensaje);
                if(session.getTransacted())
                    session.commit();

                // Read after send, once the provider has assigned the ID the reply must echo in
                // JMSCorrelationID.
                String selector = (new StringBuffer("JMSCorrelationID = '")).append(mensaje.getJMSMessageID()).append("'").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // Returns the reply only if it is already on the queue, and null otherwise.
                Message reply = receiver.receiveNoWait();
                sender.close();
                receiver.close();
                return ((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public Object sendAndReceive(Message mensaje, int timeOut)throws Exception
    {
        try
            {
                if(putQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de envio");

                if(getQueueName == null)
                    throw new Exception("No se ha especificado la referencia a la cola de recibo.");

                if(connected == false)
                    throw new Exception("No se ha establecido la conexion con el servidor");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                // Overwrites any JMSReplyTo the caller set, as in the no-wait variant.
                mensaje.setJMSReplyTo(getQueue);

                sender.send(mensaje);
                if(session.getTransacted())
                    session.commit();

                String selector = (new StringBuffer("JMSCorrelationID = '")).append(mensaje.getJMSMessageID()).append("'").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);
                // Waits up to timeOut seconds, with timeOut in seconds converted to milliseconds,
                // e.g. 10 becomes 10000 ms.
                Message reply = receiver.receive(timeOut * 1000);
                sender.close();
                receiver.close();
                return ((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List sendAndReceiveGroup(String mensaje)throws Exception
    {
        List responses = new ArrayList();
        boolean failed;
        try
            {
                // Checks resolved queues instead of queue names and the connected flag, so both
                // queues must have been resolved by connect.
                if(putQueue == null)
                    throw new Exception("No se ha establecido la cola de envio");

                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                // The request comes from session.createTextMessage directly rather than from
                // MessageFactory.
                TextMessage msg = session.createTextMessage();

                msg.setText(mensaje);
                msg.setJMSReplyTo(getQueue);

                sender.send(msg);
                if(session.getTransacted())
                    session.commit();
                // Combines correlation to the request with the last-in-group flag, so the first
                // reply taken is the group's final message, whose sequence number gives the group
                // size.
                String selector = (new StringBuffer("JMSCorrelationID='")).append(msg.getJMSMessageID()).append("' AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);

                Message reply = receiver.receiveNoWait();
                receiver.close();

                if(reply != null)
                {
                    responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);

                    //We can get the group id and size of the group from this message;
                    int groupSize = reply.getIntProperty("JMSXGroupSeq");
                    String groupID = reply.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        // Later members are selected by group ID and sequence number only, not by
                        // correlation ID.
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();
                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        reply = receiver.receiveNoWait();
                        if(reply != null)
                            responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
                        else
                            failed = true;
                        receiver.close();
                    }
                    // In a transacted session, a missing member rolls back the receives. The
                    // request was already committed right after the send, so it is not undone.
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }

                // The receiver was already closed inside the loop or after the first receive, and
                // closing it again has no effect. The sender is closed only here, after all
                // replies are read.
                sender.close();
                receiver.close();

                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List sendAndReceiveGroup(String mensaje, int timeOut)throws Exception
    {
        List responses = new ArrayList();
        boolean failed;
        try
            {
                if(putQueue == null)
                    throw new Exception("No se ha establecido la cola de envio");

                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                TextMessage msg = session.createTextMessage();

                msg.setText(mensaje);
                msg.setJMSReplyTo(getQueue);

                sender.send(msg);
                if(session.getTransacted())
                    session.commit();
                String selector = (new StringBuffer("JMSCorrelationID='")).append(msg.getJMSMessageID()).append("' AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);

                // Both the first receive and each member receive wait up to timeOut seconds, so
                // the total wait can reach the group size times timeOut.
                Message reply = receiver.receive(timeOut * 1000);
                receiver.close();

                if(reply != null)
                {
                    responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);

                    //We can get the group id and size of the group from this message;
                    int groupSize = reply.getIntProperty("JMSXGroupSeq");
                    String groupID = reply.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();
                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        // A member missing after timeOut seconds sets failed and ends the loop.
                        reply = receiver.receive(timeOut * 1000);
                        if(reply != null)
                            responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
                        else
                            failed = true;
                        receiver.close();
                    }
                    // Receives are committed only when the whole group arrived, and rolled back
                    // otherwise.
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }

                sender.close();
                receiver.close();

                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List sendAndReceiveGroup(Message mensaje)throws Exception
    {
        List responses = new ArrayList();
        boolean failed;
        try
            {
                if(putQueue == null)
                    throw new Exception("No se ha establecido la cola de envio");

                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                // Overwrites any JMSReplyTo the caller set, so the group is expected on this
                // object's receive queue.
                mensaje.setJMSReplyTo(getQueue);

                sender.send(mensaje);
                if(session.getTransacted())
                    session.commit();
                // The ID is read after send, when the provider has assigned it, and is joined with
                // the last-in-group flag as in the String variant.
                String selector = (new StringBuffer("JMSCorrelationID='")).append(mensaje.getJMSMessageID()).append("' AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);

                // Returns at once. If the group's last message has not arrived yet, the result is
                // an empty list.
                Message reply = receiver.receiveNoWait();
                receiver.close();

                if(reply != null)
                {
                    responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);

                    //We can get the group id and size of the group from this message;
                    int groupSize = reply.getIntProperty("JMSXGroupSeq");
                    String groupID = reply.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();
                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        reply = receiver.receiveNoWait();
                        if(reply != null)
                            responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
                        else
                            failed = true;
                        receiver.close();
                    }
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }

                sender.close();
                receiver.close();

                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

    public List sendAndReceiveGroup(Message mensaje, int timeOut)throws Exception
    {
        List responses = new ArrayList();
        boolean failed;
        try
            {
                if(putQueue == null)
                    throw new Exception("No se ha establecido la cola de envio");

                if(getQueue == null)
                    throw new Exception("No se ha establecido la cola de recibo");

                sender = JMSUtilities.getQueueSender(putQueue, session);
                sender.setTimeToLive(15000); //El mensaje dura 15 segs en la cola

                mensaje.setJMSReplyTo(getQueue);

                sender.send(mensaje);
                if(session.getTransacted())
                    session.commit();
                String selector = (new StringBuffer("JMSCorrelationID='")).append(mensaje.getJMSMessageID()).append("' AND JMS_IBM_Last_Msg_In_Group=TRUE").toString();

                receiver = JMSUtilities.getQueueReceiver(getQueue, selector, session);

                // Waits up to timeOut seconds for the group's last message before fetching the
                // others.
                Message reply = receiver.receive(timeOut * 1000);
                receiver.close();

                if(reply != null)
                {
                    responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);

                    //We can get the group id and size of the group from this message;
                    int groupSize = reply.getIntProperty("JMSXGroupSeq");
                    String groupID = reply.getStringProperty("JMSXGroupID");

                    failed = false;

                    //Then we go for the other messages of the group
                    for(int i = 1;  i < groupSize && !failed; i++)
                    {
                        String groupSelector = (new StringBuffer("JMSXGroupID='")).append(groupID).append("' AND JMSXGroupSeq=").append(i).toString();
                        receiver = JMSUtilities.getQueueReceiver(getQueue, groupSelector, session);
                        // Each member gets its own wait of up to timeOut seconds.
                        reply = receiver.receive(timeOut * 1000);
                        if(reply != null)
                            responses.add((reply instanceof TextMessage)? ((TextMessage)reply).getText() : reply);
                        else
                            failed = true;
                        receiver.close();
                    }
                    // Commit or rollback covers only the receives; in a transacted session the
                    // request was committed on its own right after the send.
                    if(session.getTransacted())
                        if(failed) session.rollback(); else session.commit();
                }

                sender.close();
                receiver.close();

                // Holds the last message first, then members in sequence order, and is empty when
                // no last message arrived.
                return responses;
            }
        catch(JMSException jmse)
            {
                jmse.printStackTrace();
                try
                    {
                        sender.close();
                        receiver.close();
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                throw jmse;
            }
    }

}
