/*
 * Sends and receives JMS messages over two queues on one shared session: a send queue and a
 * receive queue for replies. The constructors record a connection manager and the queue names.
 * connect() must run first: it opens the session, resolves both queues and starts the manager, and
 * disconnect() closes them. Each operation creates its own producer or consumer on that session
 * and closes it afterwards, returning a TextMessage's text as a String and any other message as it
 * is. Request/reply calls set the receive queue as reply-to and select the answer whose
 * correlation ID equals the sent message ID, while group calls take a group's last message first
 * and then fetch its earlier members by sequence number.
 */
package com.selrilin.jms;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Every method shares the session, the current producer and consumer, and the connected flag, with
 * no synchronization on any of them.
 */
public class JMSMessenger implements Messenger
{
	// Declaracion de variables miembro
	private ConnectionManager manager = null;
	/**
	 * Created in connect and used by every operation; its transacted flag decides whether the
	 * send/receive and group methods call commit or rollback.
	 */
	private Session session;

	/**
	 * A null name blocks the operations that test it: send and sendAndReceive throw when this is
	 * null.
	 */
	private String putQueueName = null;
	/**
	 * The receive and sendAndReceive methods throw when this is null.
	 */
	private String getQueueName = null;
	/**
	 * Resolved from the name in connect; the group methods test these objects rather than the
	 * names.
	 */
	private Queue  putQueue = null;
	private Queue  getQueue = null;
	
	/**
	 * Each call replaces this with a fresh producer, and the catch blocks close it.
	 */
	private MessageProducer producer = null;
	/**
	 * Each call replaces this with a fresh consumer, and the catch blocks close it.
	 */
	private MessageConsumer consumer = null;
	
	/**
	 * Applied in connect to the freshly resolved queue, and only when lookup is false, so it must
	 * be set before connect to take effect.
	 */
	private Customizer putCustomizer = null;
	private Customizer getCustomizer = null;
	
	/**
	 * Set true only at the end of a successful connect and false by disconnect; getSession, send,
	 * receive and sendAndReceive check it, but receiveGroup and sendAndReceiveGroup do not.
	 */
	private boolean connected = false;
	
	/**
	 * Chooses how connect resolves queues: true calls JMSUtilities.lookUpQueue with the name
	 * alone, and false builds the queue from the session and then applies the customizers.
	 */
	private boolean lookup = false;
	
	/**
	 * Leaves the manager null, so connect throws its no-manager exception.
	 */
	public JMSMessenger()
	{
	}
	/**
	 * The factory builds a JMS-type manager from the factory name; the queue names stay null until
	 * the setters fill them in before connect.
	 */
	public JMSMessenger(String factoryJNDI)
	{
		this.manager = null;
		
		this.manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.JMSConnectionManager, factoryJNDI);
	}
	/**
	 * Same as the previous constructor, but passes the user and password on to the manager.
	 */
	public JMSMessenger(String factoryJNDI, String usuario, String password)
	{
		this.manager = null;
		this.manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.JMSConnectionManager, factoryJNDI, usuario, password);
	}
	
	/**
	 * Lookup stays false, so connect builds the queues through the session and applies any
	 * customizers.
	 */
	public JMSMessenger(String factoryJNDI, String usuario, String password, String putQueueName_p, String getQueueName_p)
	{
		this.manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.JMSConnectionManager, factoryJNDI, usuario , password);
		this.putQueueName = putQueueName_p;
		this.getQueueName = getQueueName_p;
	}
	
	public JMSMessenger(String factoryJNDI, String usuario, String password, String putQueueName_p, String getQueueName_p, boolean lookup_p)
	{
		this.manager = ConnectionManagerFactory.getInstance().createConnectionManager(ConnectionManagerFactory.JMSConnectionManager, factoryJNDI, usuario , password);
		this.putQueueName = putQueueName_p;
		this.getQueueName = getQueueName_p;
		this.lookup = lookup_p;
	}
	
	/**
	 * Reuses a manager supplied by the caller; connect checks whether it is null.
	 */
	public JMSMessenger(ConnectionManager manager_p, String putQueueName_p, String getQueueName_p)
	{
		this.manager = manager_p;
		this.putQueueName = putQueueName_p;
		this.getQueueName = getQueueName_p;
	}
	
	public JMSMessenger(ConnectionManager manager_p, String putQueueName_p, String getQueueName_p, boolean lookup_p)
	{
		this.manager = manager_p;
		this.putQueueName = putQueueName_p;
		this.getQueueName = getQueueName_p;
		this.lookup = lookup_p;
	}
		
	public String getPutQueueName()
	{
		return this.putQueueName;
	}

	/**
	 * Affects only the next connect, because the queue object is resolved there; until then send
	 * tests this name but sends to the queue resolved earlier.
	 */
	public void setPutQueueName ( String putQueueName_p )
	{
		this.putQueueName = putQueueName_p;
	}

	public String getGetQueueName()
	{
		return this.getQueueName;
	}

	/**
	 * Takes effect at the next connect for the same reason as setPutQueueName.
	 */
	public void setGetQueueName ( String getQueueName_p )
	{
		this.getQueueName = getQueueName_p;
	}

	/**
	 * Defaults to a non-transacted session with automatic acknowledgement.
	 */
	public void connect ( ) throws Exception
	{
		this.connect ( false, Session.AUTO_ACKNOWLEDGE ); 
	}

	/**
	 * Opens the session on the manager's connection, resolves each named queue and starts the
	 * manager last, so that no message flows before both queues exist.
	 */
	public void connect ( boolean transacted, int acknowledgeMode ) throws Exception
	{
		if ( this.manager == null )
			throw new Exception("No se ha especificado el administrador de conexiones.");
		
		try
		{
			
			this.manager.initializeObjects ( );
			// A transacted session holds back sent messages until commit, which is why the
			// request/reply methods commit right after sending.
			this.session = this.manager.getConnection().createSession( transacted, acknowledgeMode );

			//	Checamos si se especifico el nombre de la cola de envio
			if ( this.putQueueName != null )
			{
				// The lookup branch skips the customizer entirely.
				if ( lookup )
				{
					this.putQueue = JMSUtilities.lookUpQueue ( this.putQueueName );
				}
				else
				{
					this.putQueue = JMSUtilities.getQueue ( this.putQueueName, this.session );
					
					if ( this.putCustomizer != null )
						this.putCustomizer.customize ( this.putQueue );					
				}
			}
			
			// With no receive-queue name, getQueue stays null, and send then leaves reply-to
			// unset.
			if ( this.getQueueName != null )
			{
				if ( lookup )
				{
					this.getQueue = JMSUtilities.lookUpQueue ( this.getQueueName );
				}
				else
				{
					this.getQueue = JMSUtilities.getQueue ( this.getQueueName, this.session );

					if ( this.getCustomizer != null )
						this.getCustomizer.customize ( this.getQueue );					
				}
			}
			
			this.manager.start ( );
			
			// Set last, so a JMSException at any earlier step leaves the flag as it was.
			this.connected = true;
			
		}
		catch ( JMSException e )
		{
			// Only a JMSException is printed before it is rethrown; other exceptions pass through
			// unprinted.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Closes the producer, the consumer and the session in that order, then hands the connection
	 * back to the manager.
	 */
	public void disconnect ( ) throws Exception
	{		
		try
		{
			
			if ( this.producer != null )
				this.producer.close();				
			if ( this.consumer != null )
				this.consumer.close();
			
			if ( this.session != null )
				this.session.close();
			// This line runs only if every close above succeeded, and connected turns false only
			// after it.
			this.manager.finalizeObjects();
			
			this.connected = false;
			
		}
		catch ( JMSException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Hands out the shared session only after a successful connect, so callers can build messages
	 * on it.
	 */
	public Session getSession ( ) throws Exception
	{
		if ( this.connected )
			return this.session;
		else
			throw new Exception("No se ha establecido la conexion con el servidor. No se puede crear una session.");
	}

	public void setPutCustomizer ( Customizer customizer )
	{
		this.putCustomizer = customizer;
	}

	public void setGetCustomizer ( Customizer customizer )
	{
		this.getCustomizer = customizer;
	}
	
	/**
	 * Checks putQueueName but sends to the putQueue resolved at connect time.
	 */
	public String send ( Message mensaje ) throws Exception
	{
		
		try
		{
			
			if ( this.putQueueName != null )
			{
				if ( this.connected )
				{
					// When a receive queue exists, reply-to names it so a responder knows where to
					// answer.
					if ( this.getQueue != null )
						mensaje.setJMSReplyTo ( this.getQueue );
					
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					// The time to live is 15000 ms, so a message left unconsumed expires 15
					// seconds after it is sent.
					this.producer.setTimeToLive( 15000 );
					this.producer.send ( mensaje );
					
					this.producer.close();
					
					// The provider assigns the message ID during send; the caller can match it
					// against a reply's correlation ID.
					return mensaje.getJMSMessageID();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
			
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				// If the failure came before the producer existed, this close throws and the inner
				// catch absorbs it, so the original JMSException is still rethrown.
				this.producer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Wraps the string in a TextMessage built through MessageFactory, then follows the same path
	 * as send(Message).
	 */
	public String send ( String mensaje ) throws Exception
	{
		try
		{
			if ( this.putQueueName != null )
			{
				if ( this.connected )
				{
					// The cast requires createMessage with MENSAJE_TEXTO to return a TextMessage.
					TextMessage msg = ( TextMessage ) MessageFactory.createMessage ( MessageFactory.MENSAJE_TEXTO, this.session );
					msg.setText ( mensaje );
					
					if ( this.getQueue != null )
						msg.setJMSReplyTo ( this.getQueue );
					
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					this.producer.setTimeToLive( 15000 );
					this.producer.send ( msg );
					
					this.producer.close();
					
					return msg.getJMSMessageID();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
						
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * receiveNoWait returns at once, giving null when no message is waiting, and then this method
	 * returns null.
	 */
	public Object receive() throws Exception
	{
		Message mensaje;
		
		try
		{
			if ( this.getQueueName != null )
			{
				if ( this.connected )
				{
					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, this.session );
					
					mensaje = this.consumer.receiveNoWait();
					
					this.consumer.close();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			
			// Example: a TextMessage holding "OK" returns "OK", any other Message type comes back
			// unchanged, and null stays null.
			return ( (mensaje instanceof TextMessage ) ? ( ( TextMessage ) mensaje ).getText() : mensaje );
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * timeOut is in seconds: 5 becomes 5000 ms. A value of 0 becomes receive(0), which in JMS
	 * blocks until a message arrives, and values above 2147483 overflow the int product.
	 */
	public Object receive ( int timeOut ) throws Exception
	{
		Message mensaje;
		
		try
		{
			if ( this.getQueueName != null )
			{
				if ( this.connected )
				{
					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, this.session );
					
					mensaje = this.consumer.receive ( timeOut * 1000 );
					
					this.consumer.close();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			
			return ( (mensaje instanceof TextMessage ) ? ( ( TextMessage ) mensaje ).getText() : mensaje );
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * Returns only a message that matches the JMS selector and is already on the queue.
	 */
	public Object receive ( String selector ) throws Exception
	{
		Message mensaje;
		
		try
		{
			if ( this.getQueueName != null )
			{
				if ( this.connected )
				{
					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
					
					mensaje = this.consumer.receiveNoWait();
			
					this.consumer.close();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			
			return ( (mensaje instanceof TextMessage ) ? ( ( TextMessage ) mensaje ).getText() : mensaje );
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * Combines the selector filter with a wait of up to timeOut seconds.
	 */
	public Object receive ( String selector, int timeOut ) throws Exception
	{
		Message mensaje;
		
		try
		{
			if ( this.getQueueName != null )
			{
				if ( this.connected )
				{
					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );

					mensaje = this.consumer.receive ( timeOut * 1000 );
						
					this.consumer.close();
				}
				else
					throw new Exception ( "No se ha establecido la conexion con el servidor" );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			
			return ( (mensaje instanceof TextMessage ) ? ( ( TextMessage ) mensaje ).getText() : mensaje );
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Returns an empty list when no last-of-group message matches, and otherwise a list whose
	 * first entry is the group's last message.
	 */
	public List receiveGroup ( String selector ) throws Exception 
	{
		List responses = new ArrayList();
		
		Message msg;
		
		try
		{
			if ( this.getQueue != null )
			{
				// Example: "Priority > 4" becomes "(Priority > 4) AND" plus the last-in-group
				// condition; a null selector becomes the text "(null)".
				selector = new StringBuffer( "(" ).append( String.valueOf( selector ) ).append(") AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();
				
				this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
				
				msg = this.consumer.receiveNoWait();
				this.consumer.close();
				
				if ( msg != null )
				{
					responses.add ( ( msg instanceof TextMessage ) ? ( ( TextMessage ) msg ).getText() : msg );
					
					// JMS group sequences start at 1, so the last message's sequence number equals
					// the group size: a last message with sequence 4 leads the loop to fetch 1, 2
					// and 3.
					int groupSize = msg.getIntProperty("JMSXGroupSeq");
					String groupID = msg.getStringProperty("JMSXGroupID");
					
					String groupSelector;
					boolean failed = false;
					// Stops at the first missing member, so the list holds the last message
					// followed by members 1 up to the gap, in that order.
					for ( int i = 1; i < groupSize && !failed ; i ++ )
					{
						groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );
						
						msg = this.consumer.receiveNoWait();
						
						if ( msg != null )
						{
							responses.add ( ( msg instanceof TextMessage ) ? ( ( TextMessage ) msg ).getText() : msg );
						}
						else
							failed = true;
						
						this.consumer.close();
					}
					
					// On a transacted session, a rollback returns every consumed member to the
					// queue for redelivery, and a commit consumes them all; a non-transacted
					// session acknowledges each message by its own mode.
					if ( session.getTransacted() )
					{
						if ( failed )
							session.rollback();
						else
							session.commit();
					}
					
				}
			}
			else
				throw new Exception("No se ha establecido la cola de recibo");
			
			return responses; 
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * Each receive waits up to timeOut seconds, so a group of 4 with timeOut 10 can wait up to 40
	 * seconds in total.
	 */
	public List receiveGroup ( String selector, int timeOut ) throws Exception 
	{
		List responses = new ArrayList();
		
		Message msg;
		
		try
		{
			if ( this.getQueue != null )
			{
				selector = new StringBuffer( "(" ).append( String.valueOf( selector ) ).append(") AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();
				
				this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );

				msg = this.consumer.receive ( timeOut * 1000 );
				this.consumer.close();
				
				if ( msg != null )
				{
					responses.add ( ( msg instanceof TextMessage ) ? ( ( TextMessage ) msg ).getText() : msg );
					
					int groupSize = msg.getIntProperty("JMSXGroupSeq");
					String groupID = msg.getStringProperty("JMSXGroupID");
					
					String groupSelector;
					boolean failed = false;
					for ( int i = 1; i < groupSize && !failed ; i ++ )
					{
						groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );

						msg = this.consumer.receive ( timeOut * 1000 );
						
						if ( msg != null )
						{
							responses.add ( ( msg instanceof TextMessage ) ? ( ( TextMessage ) msg ).getText() : msg );
						}	
						else
							failed = true;
						
						this.consumer.close();
					}
					
					if ( session.getTransacted() )
					{
						if ( failed )
							session.rollback();
						else
							session.commit();
					}
				}
			}
			else
				throw new Exception("No se ha establecido la cola de recibo");
			
			return responses; 
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	
	/**
	 * Sends the text and then looks for its reply at once; both queue names and the connected flag
	 * must be in place.
	 */
	public Object sendAndReceive(String mensaje) throws Exception
	{
		TextMessage msg = null;
		Message reply = null;
		String selector = null;
		try
		{
			if ( this.putQueueName != null )
			{
				if ( this.getQueueName != null )
				{
					if ( this.connected )
					{
						this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
						this.producer.setTimeToLive( 15000 );
						
						msg = ( TextMessage ) MessageFactory.createMessage ( MessageFactory.MENSAJE_TEXTO, this.session );
						msg.setText ( mensaje );
						// Overwrites any reply-to with the receive queue, so the answer comes back
						// where this method listens.
						msg.setJMSReplyTo ( this.getQueue );
						
						this.producer.send ( msg );
						// Commits before waiting; otherwise a transacted session would keep the
						// request undelivered and no reply could exist.
						if ( this.session.getTransacted() )
							this.session.commit();
						
						// Example: sent ID "ID:abc" gives the selector "JMSCorrelationID =
						// 'ID:abc'", which matches only a reply whose responder copied the request
						// ID into its correlation ID.
						selector = new StringBuffer ( "JMSCorrelationID = '").append( msg.getJMSMessageID() ).append("'").toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
			
						// Takes only a reply that is already on the queue; if none is there, the
						// method returns null.
						reply = this.consumer.receiveNoWait();
						
						this.producer.close();
						this.consumer.close();				
					}
					else
						throw new Exception ( "No se ha establecido la conexion con el servidor" );
				}
				else
					throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
			
			return ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply;
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				// Both closes share one try, so a failure closing the producer skips the consumer
				// close.
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
		
	}

	/**
	 * Same request/reply flow, but waits up to timeOut seconds for the correlated reply: 3 becomes
	 * 3000 ms.
	 */
	public Object sendAndReceive(String mensaje, int timeOut) throws Exception
	{
		TextMessage msg = null;
		Message reply = null;
		String selector = null;
		try
		{
			if ( this.putQueueName != null )
			{
				if ( this.getQueueName != null )
				{
					if ( this.connected )
					{
						this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
						this.producer.setTimeToLive( 15000 );
						
						msg = ( TextMessage ) MessageFactory.createMessage ( MessageFactory.MENSAJE_TEXTO, this.session );
						msg.setText ( mensaje );
						msg.setJMSReplyTo ( this.getQueue );
						
						this.producer.send ( msg );
						if ( this.session.getTransacted() )
							this.session.commit();
						
						selector = new StringBuffer ( "JMSCorrelationID = '").append( msg.getJMSMessageID() ).append("'").toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
			
						reply = this.consumer.receive(timeOut * 1000);
						
						this.producer.close();
						this.consumer.close();				
					}
					else
						throw new Exception ( "No se ha establecido la conexion con el servidor" );
				}
				else
					throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
			
			return ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply;
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Sends the caller's own Message; its reply-to is replaced by the receive queue.
	 */
	public Object sendAndReceive(Message mensaje) throws Exception
	{
		Message reply = null;
		String selector = null;
		try
		{
			if ( this.putQueueName != null )
			{
				if ( this.getQueueName != null )
				{
					if ( this.connected )
					{
						this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
						this.producer.setTimeToLive( 15000 );
						mensaje.setJMSReplyTo ( this.getQueue );
						
						this.producer.send ( mensaje );
						if ( this.session.getTransacted() )
							this.session.commit();
						
						selector = new StringBuffer ( "JMSCorrelationID = '").append ( mensaje.getJMSMessageID() ).append("'").toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
						
						reply = this.consumer.receiveNoWait();
						
						this.producer.close();
						this.consumer.close();
					}
					else
						throw new Exception ( "No se ha establecido la conexion con el servidor" );
				}
				else
					throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
			
			return ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply;			
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Message variant that waits up to timeOut seconds for the reply.
	 */
	public Object sendAndReceive(Message mensaje, int timeOut) throws Exception
	{
		Message reply = null;
		String selector = null;
		try
		{
			if ( this.putQueueName != null )
			{
				if ( this.getQueueName != null )
				{
					if ( this.connected )
					{
						this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
						this.producer.setTimeToLive( 15000 );
						mensaje.setJMSReplyTo ( this.getQueue );
						
						this.producer.send ( mensaje );
						if ( this.session.getTransacted() )
							this.session.commit();
						
						selector = new StringBuffer ( "JMSCorrelationID = '").append( mensaje.getJMSMessageID() ).append("'").toString();
						
						this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
						
						reply = this.consumer.receive(timeOut * 1000);
						
						this.producer.close();
						this.consumer.close();
					}
					else
						throw new Exception ( "No se ha establecido la conexion con el servidor" );
				}
				else
					throw new Exception ( "No se ha especificado la referencia a la cola de recibo." );
			}
			else
				throw new Exception ( "No se ha especificado la referencia a la cola de envio" );
			
			return ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply;			
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}

	/**
	 * Tests the resolved queue objects instead of the names and does not check the connected flag;
	 * it builds the TextMessage directly from the session.
	 */
	public List sendAndReceiveGroup(String mensaje) throws Exception
	{
		List responses = new ArrayList();
		Message reply = null;
		String selector = null;
		TextMessage msg = null;
		
		try
		{
			if ( this.putQueue != null )
			{
				if ( this.getQueue != null )
				{
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					this.producer.setTimeToLive( 15000 );
					
					msg = this.session.createTextMessage();
					msg.setText( mensaje );
					msg.setJMSReplyTo ( this.getQueue );
					
					this.producer.send ( msg );
					// This commit covers only the send; the commit or rollback after the loop
					// covers the group members received later.
					if ( this.session.getTransacted() )
						this.session.commit();

					// The first receive needs both the correlation ID and the last-in-group
					// condition, so it picks the final message of the reply group for this
					// request.
					selector = new StringBuffer ( "JMSCorrelationID='").append( msg.getJMSMessageID() ).append("' AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();

					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
					reply = this.consumer.receiveNoWait();
					this.consumer.close();
					
					if ( reply != null )
					{
						responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
												
						int groupSize = reply.getIntProperty("JMSXGroupSeq");
						String groupID = reply.getStringProperty("JMSXGroupID");
						
						String groupSelector;
						boolean failed = false;
						for ( int i = 1; i < groupSize && !failed ; i ++ )
						{
							// Follow-up selectors match only the group ID and sequence number, not
							// the correlation ID.
							groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
							
							this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );
							
							reply = this.consumer.receiveNoWait();
							
							if ( reply != null )
							{
								responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
							}
							else
								failed = true;
							
							this.consumer.close();
						}
						
						
						if ( session.getTransacted() )
						{
							if ( failed )
								session.rollback();
							else
								session.commit();
						}
					}
				}
				else
					throw new Exception("No se ha establecido la cola de recibo");
			}
			else
				throw new Exception("No se ha establecido la cola de envio");
			// The producer stays open for the whole exchange and is closed here after a normal
			// exit; the consumer reference is the last one created.
			this.producer.close();
			this.consumer.close();
			
			return responses;			
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Timed variant: every receive, the first and each group member, waits up to timeOut seconds.
	 */
	public List sendAndReceiveGroup(String mensaje, int timeOut) throws Exception
	{
		List responses = new ArrayList();
		Message reply = null;
		String selector = null;
		TextMessage msg = null;
		
		try
		{
			if ( this.putQueue != null )
			{
				if ( this.getQueue != null )
				{
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					this.producer.setTimeToLive( 15000 );
					
					msg = this.session.createTextMessage();
					msg.setText( mensaje );
					msg.setJMSReplyTo ( this.getQueue );
					
					this.producer.send ( msg );
					if ( this.session.getTransacted() )
						this.session.commit();

					selector = new StringBuffer ( "JMSCorrelationID='").append( msg.getJMSMessageID() ).append("' AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();

					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
					reply = this.consumer.receive(timeOut * 1000);
					this.consumer.close();
					
					if ( reply != null )
					{
						responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
						
						int groupSize = reply.getIntProperty("JMSXGroupSeq");
						String groupID = reply.getStringProperty("JMSXGroupID");
						
						String groupSelector;
						boolean failed = false;
						for ( int i = 1; i < groupSize && !failed ; i ++ )
						{
							groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
							
							this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );
							
							reply = this.consumer.receive(timeOut * 1000);
							
							if ( reply != null )
							{
								responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
							}	
							else
								failed = true;
							
							this.consumer.close();
						}
						
						if ( session.getTransacted() )
						{
							if ( failed )
								session.rollback();
							else
								session.commit();
						}
					}
				}
				else
					throw new Exception("No se ha establecido la cola de recibo");
			}
			else
				throw new Exception("No se ha establecido la cola de envio");
			this.producer.close();
			this.consumer.close();
			
			return responses;
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Sends the caller's Message instead of wrapping text; its reply-to is replaced by the receive
	 * queue.
	 */
	public List sendAndReceiveGroup(Message mensaje) throws Exception
	{
		List responses = new ArrayList();
		Message reply = null;
		String selector = null;
		
		try
		{
			if ( this.putQueue != null )
			{
				if ( this.getQueue != null )
				{
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					this.producer.setTimeToLive( 15000 );
					mensaje.setJMSReplyTo ( this.getQueue );
					
					this.producer.send ( mensaje );
					if ( this.session.getTransacted() )
						this.session.commit();

					selector = new StringBuffer ( "JMSCorrelationID='").append( mensaje.getJMSMessageID() ).append("' AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();

					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
					reply = this.consumer.receiveNoWait();
					this.consumer.close();
					
					if ( reply != null )
					{
						responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
												
						int groupSize = reply.getIntProperty("JMSXGroupSeq");
						String groupID = reply.getStringProperty("JMSXGroupID");
						
						String groupSelector;
						boolean failed = false;
						for ( int i = 1; i < groupSize && !failed ; i ++ )
						{
							groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
							
							this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );
							
							reply = this.consumer.receiveNoWait();
							
							if ( reply != null )
							{
								responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
							}
							else
								failed = true;
							
							this.consumer.close();
						}
						
						if ( session.getTransacted() )
						{
							if ( failed )
								session.rollback();
							else
								session.commit();
						}						
					}
				}
				else
					throw new Exception("No se ha establecido la cola de recibo");
			}
			else
				throw new Exception("No se ha establecido la cola de envio");
			this.producer.close();
			this.consumer.close();
			
			return responses;
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
	
	/**
	 * Message variant with a wait of up to timeOut seconds for each receive, so the longest total
	 * wait grows with the group size.
	 */
	public List sendAndReceiveGroup(Message mensaje, int timeOut) throws Exception
	{
		List responses = new ArrayList();
		Message reply = null;
		String selector = null;
		
		try
		{
			if ( this.putQueue != null )
			{
				if ( this.getQueue != null )
				{
					this.producer = JMSUtilities.getMessageProducer ( this.putQueue, this.session );
					this.producer.setTimeToLive( 15000 );
					mensaje.setJMSReplyTo ( this.getQueue );
					
					this.producer.send ( mensaje );
					if ( this.session.getTransacted() )
						this.session.commit();

					selector = new StringBuffer ( "JMSCorrelationID='").append( mensaje.getJMSMessageID() ).append("' AND ").append( "JMS_IBM_Last_Msg_In_Group=TRUE" ).toString();

					this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, selector, this.session );
					reply = this.consumer.receive(timeOut * 1000);
					this.consumer.close();
					
					if ( reply != null )
					{
						responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
												
						int groupSize = reply.getIntProperty("JMSXGroupSeq");
						String groupID = reply.getStringProperty("JMSXGroupID");
						
						String groupSelector;
						boolean failed = false;
						for ( int i = 1; i < groupSize && !failed ; i ++ )
						{
							groupSelector = new StringBuffer("JMSXGroupID='").append( groupID ).append("' AND JMSXGroupSeq=").append( i ).toString();
							
							this.consumer = JMSUtilities.getMessageConsumer ( this.getQueue, groupSelector, this.session );
							
							reply = this.consumer.receive(timeOut * 1000);
							
							if ( reply != null )
							{
								responses.add ( ( reply instanceof TextMessage ) ? ( ( TextMessage ) reply ).getText() : reply );
							}
							else
								failed = true;
							
							this.consumer.close();
						}
						
						if ( session.getTransacted() )
						{
							if ( failed )
								session.rollback();
							else
								session.commit();
						}						
					}
				}
				else
					throw new Exception("No se ha establecido la cola de recibo");
			}
			else
				throw new Exception("No se ha establecido la cola de envio");
			this.producer.close();
			this.consumer.close();
			
			return responses;			
		}
		catch ( JMSException jmse )
		{
			jmse.printStackTrace();
			
			try
			{
				this.producer.close();
				this.consumer.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
			throw jmse;
		}
	}
}
