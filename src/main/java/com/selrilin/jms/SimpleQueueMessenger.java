/*
 * Wraps one JMS point-to-point session that sends requests to one queue and reads replies from
 * another, looking up the connection factory and both queues by JNDI name. connect must run first:
 * it caches the factory, opens or reuses the connection, creates the session, resolves whichever
 * queues have names and starts the connection; disconnect closes them again. Every send or receive
 * creates a short-lived sender or receiver on the shared session, stores it in a field and closes
 * it before returning, so the connection, session, queues and those fields are state shared by all
 * calls on one instance. A reply comes back as its text when it is a TextMessage and as the
 * Message itself otherwise. The group methods collect a whole message group into a list and, in a
 * transacted session, commit or roll back those receives.
 */
package com.selrilin.jms;

import com.selrilin.utilidades.Utilidades;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class SimpleQueueMessenger implements Messenger {

	/**
	 * JNDI names resolved in connect; the put and get names may each be null, which leaves the
	 * matching queue unset so that the operations needing it throw.
	 */
	private String ConnectionFactoryJNDIName = null;
	private String PutQueueJNDIName = null;
	private String GetQueueJNDIName = null;
	/**
	 * Credentials are used only when both are non-null; otherwise connect opens the connection
	 * without them.
	 */
	private String usuario = null;
	private String clave = null;
	/**
	 * Looked up once and kept, so later connects reuse it even if the factory name has since been
	 * changed.
	 */
	private QueueConnectionFactory factory = null;
	/**
	 * Reset to null by disconnect so the next connect opens a new connection; session and queues
	 * are only reassigned, never cleared.
	 */
	private QueueConnection connection = null;
	private QueueSession session = null;
	private Queue putQueue = null;
	private Queue getQueue = null;
	/**
	 * Hold the most recently created producer and consumer. Each operation overwrites them and
	 * closes them itself, and disconnect closes whatever is left; under JMS, closing an already
	 * closed producer or consumer has no effect.
	 */
	private QueueSender sender = null;
	private QueueReceiver receiver = null;

	/**
	 * Leaves every name null, so the factory name must be set before connect or connect throws.
	 */
	public SimpleQueueMessenger() {
	}

	/**
	 * Without credentials, connect calls createQueueConnection with no arguments.
	 */
	public SimpleQueueMessenger(String connectionFactoryJNDIName_p, String putQueueJNDIName_p,
			String getQueueJNDIName_p) {
		this.ConnectionFactoryJNDIName = connectionFactoryJNDIName_p;
		this.PutQueueJNDIName = putQueueJNDIName_p;
		this.GetQueueJNDIName = getQueueJNDIName_p;
	}
	
	public SimpleQueueMessenger(String connectionFactoryJNDIName_p, String putQueueJNDIName_p,
			String getQueueJNDIName_p, String usuario_p, String clave_p) {
		this.ConnectionFactoryJNDIName = connectionFactoryJNDIName_p;
		this.PutQueueJNDIName = putQueueJNDIName_p;
		this.GetQueueJNDIName = getQueueJNDIName_p;
		this.usuario = usuario_p;
		this.clave = clave_p;
	}

	public String getConnectionFactoryJNDIName() {
		return this.ConnectionFactoryJNDIName;
	}

	public void setConnectionFactoryJNDIName(String connectionFactoryJNDIName_p) {
		this.ConnectionFactoryJNDIName = connectionFactoryJNDIName_p;
	}

	public String getPutQueueJNDIName() {
		return this.PutQueueJNDIName;
	}

	public void setPutQueueJNDIName(String putQueueJNDIName_p) {
		this.PutQueueJNDIName = putQueueJNDIName_p;
	}

	public String getGetQueueJNDIName() {
		return this.GetQueueJNDIName;
	}

	public void setGetQueueJNDIName(String getQueueJNDIName_p) {
		this.GetQueueJNDIName = getQueueJNDIName_p;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario_p) {
		this.usuario = usuario_p;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave_p) {
		this.clave = clave_p;
	}

	/**
	 * Non-transacted session with automatic acknowledgement, so each received message counts as
	 * consumed as soon as receive returns it.
	 */
	public void connect() throws Exception {
		this.connect(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Steps run in order: factory, connection, session, queue lookups, start. A second connect
	 * without disconnect reuses the open connection and replaces the session field with a new
	 * session.
	 */
	public void connect(boolean transacted, int acknowledgeMode) throws Exception {
		if (this.factory == null) {
			if (this.ConnectionFactoryJNDIName == null)
				throw new Exception("No se ha especificado el nombre JNDI para la fabrica de conexiones.");
			// A null lookup result leaves factory null and reaches the final else, which throws; a
			// bound object of another type makes the cast throw ClassCastException.
			this.factory = (QueueConnectionFactory) Utilidades.getContextVariable(this.ConnectionFactoryJNDIName);
		}
		if (this.factory != null) {
			if (this.connection == null) {
				if (this.usuario != null && this.clave != null)
					this.connection = this.factory.createQueueConnection(this.usuario, this.clave);
				else
					this.connection = this.factory.createQueueConnection();
			}
			if (this.connection != null) {
				// A new session is created on every connect, even when the connection is reused.
				this.session = this.connection.createQueueSession(transacted, acknowledgeMode);
				if (this.PutQueueJNDIName != null)
					this.putQueue = JMSUtilities.lookUpQueue(this.PutQueueJNDIName);
				if (this.GetQueueJNDIName != null)
					this.getQueue = JMSUtilities.lookUpQueue(this.GetQueueJNDIName);
				// Consumers receive nothing until the connection is started, so this has to come
				// after setup and before any receive.
				this.connection.start();
			} else
				throw new Exception("No hay ninguna conexion establecida con el proveedor de mensajeria.");
		} else
			throw new Exception("No se ha encontrado un objeto QueueConnectionFactory asociado a "
					+ this.ConnectionFactoryJNDIName + " en el contexto.");
	}

	/**
	 * Needs a prior connect: session and connection are used without null checks, so calling it
	 * first throws NullPointerException. Only the connection field is reset; factory and queues
	 * stay, so connect can run again.
	 */
	public void disconnect() throws Exception {
		try {
			if (this.sender != null)
				this.sender.close();
			if (this.receiver != null)
				this.receiver.close();
			this.session.close();
			this.connection.close();
			this.connection = null;
		} catch (JMSException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the session from the latest connect, or null before any connect; callers use it to
	 * build Message objects for the Message variants and to commit sends in a transacted session.
	 */
	public Session getSession() throws Exception {
		return this.session;
	}

	public void setPutCustomizer(Customizer customizer) {
	}

	public void setGetCustomizer(Customizer customizer) {
	}

	/**
	 * Sends a caller-built message, setting JMSReplyTo to the get queue when one exists. Messages
	 * expire 15 seconds (15000 ms) after sending. The returned id is the one the provider assigns
	 * during send. Nothing here commits, so in a transacted session the message is not delivered
	 * until the caller commits.
	 */
	public String send(Message mensaje) throws Exception {
		try {
			// These checks throw a plain Exception, which the JMSException catch does not handle,
			// so it passes straight to the caller.
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue != null)
				mensaje.setJMSReplyTo(this.getQueue);
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			this.sender.send(mensaje);
			this.sender.close();
			return mensaje.getJMSMessageID();
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Same steps as the Message variant, but wraps the string in a new TextMessage from the shared
	 * session.
	 */
	public String send(String mensaje) throws Exception {
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			TextMessage msg = this.session.createTextMessage();
			if (this.getQueue != null)
				msg.setJMSReplyTo(this.getQueue);
			msg.setText(mensaje);
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			this.sender.send(msg);
			this.sender.close();
			return msg.getJMSMessageID();
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Takes the next message already waiting on the get queue without blocking. The result is the
	 * text of a TextMessage, the Message itself for other types, and null when the queue is empty,
	 * since instanceof is false for null.
	 */
	public Object receive() throws Exception {
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, this.session);
			Message msg = this.receiver.receiveNoWait();
			this.receiver.close();
			return ((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * timeOut is in seconds and becomes milliseconds in int arithmetic, so 5 turns into 5000 ms
	 * and values above 2147483 overflow before receive sees them. Under JMS, receive(0) blocks
	 * until a message arrives.
	 */
	public Object receive(int timeOut) throws Exception {
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, this.session);
			Message msg = this.receiver.receive(timeOut*1000);
			this.receiver.close();
			return ((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * The selector goes to the consumer as given and filters on headers and properties; when no
	 * matching message is waiting, null is returned.
	 */
	public Object receive(String selector) throws Exception {
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message msg = this.receiver.receiveNoWait();
			this.receiver.close();
			return ((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Combines the selector filter with a wait of up to timeOut seconds.
	 */
	public Object receive(String selector, int timeOut) throws Exception {
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message msg = this.receiver.receive(timeOut*1000);
			this.receiver.close();
			return ((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Retrieves a whole message group: first its last message, then each earlier member by
	 * sequence number.
	 */
	public List receiveGroup(String selector) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			// Wrapping the caller's selector in parentheses keeps an OR inside it from escaping
			// the added condition, so only a group's last message can match.
			selector = "(" + selector + ") AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message msg = this.receiver.receiveNoWait();
			this.receiver.close();
			if (msg != null) {
				responses.add(((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg));
				// JMSXGroupSeq starts at 1, so the last message's sequence equals the group size.
				// Example: a last message with sequence 3 makes the loop fetch sequences 1 and 2,
				// and the list ends as [last, 1, 2].
				int groupSize = msg.getIntProperty("JMSXGroupSeq");
				String groupID = msg.getStringProperty("JMSXGroupID");
				boolean failed = false;
				// Stops at the first missing member, leaving only the messages found so far in the
				// list.
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					msg = this.receiver.receiveNoWait();
					if (msg != null)
						responses.add(((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg));
					else
						failed = true;
					this.receiver.close();
				}
				// Only a transacted session can undo receives: rollback returns the consumed
				// messages to the queue for redelivery, commit removes them. In auto-acknowledge
				// mode each message is already consumed when received, so a partial group is not
				// restored.
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			// Empty when no last message matched.
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * The timeout applies to each receive separately, so a group of 4 messages can wait up to 4
	 * times timeOut seconds in total.
	 */
	public List receiveGroup(String selector, int timeOut) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			selector = "(" + selector + ") AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message msg = this.receiver.receive(timeOut*1000);
			this.receiver.close();
			if (msg != null) {
				responses.add(((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg));
				int groupSize = msg.getIntProperty("JMSXGroupSeq");
				String groupID = msg.getStringProperty("JMSXGroupID");
				boolean failed = false;
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					msg = this.receiver.receive(timeOut*1000);
					if (msg != null)
						responses.add(((msg instanceof TextMessage) ? ((TextMessage) msg).getText() : msg));
					else
						failed = true;
					this.receiver.close();
				}
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Sends a text request whose JMSReplyTo is the get queue, then looks for a reply whose
	 * JMSCorrelationID equals the request's message id.
	 */
	public Object sendAndReceive(String mensaje) throws Exception {
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			TextMessage msg = this.session.createTextMessage();
			msg.setText(mensaje);
			msg.setJMSReplyTo(this.getQueue);
			this.sender.send(msg);
			// In a transacted session the request must be committed before waiting; otherwise it
			// stays undelivered and no reply can come back.
			if (this.session.getTransacted())
				this.session.commit();
			// The message id exists only after send, so the selector can only be built at this
			// point.
			String selector = "JMSCorrelationID = '" + msg.getJMSMessageID() + "'";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			// Does not wait: returns null unless the matching reply is already on the queue at
			// this moment.
			Message reply = this.receiver.receiveNoWait();
			// The sender stays open through the reply lookup and is closed here together with the
			// receiver.
			this.sender.close();
			this.receiver.close();
			return ((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Same as sendAndReceive(String), but waits up to timeOut seconds for the reply, multiplied by
	 * 1000 in int arithmetic.
	 */
	public Object sendAndReceive(String mensaje, int timeOut) throws Exception {
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			TextMessage msg = this.session.createTextMessage();
			msg.setText(mensaje);
			msg.setJMSReplyTo(this.getQueue);
			this.sender.send(msg);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID = '" + msg.getJMSMessageID() + "'";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receive(timeOut*1000);
			this.sender.close();
			this.receiver.close();
			return ((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}
	
	/**
	 * Like the string variant, but sends the caller's message after overwriting its JMSReplyTo
	 * with the get queue.
	 */
	public Object sendAndReceive(Message mensaje) throws Exception {
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			mensaje.setJMSReplyTo(this.getQueue);
			this.sender.send(mensaje);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID = '" + mensaje.getJMSMessageID() + "'";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receiveNoWait();
			this.sender.close();
			this.receiver.close();
			return ((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}
	
	/**
	 * Caller's message, with a reply wait of up to timeOut seconds.
	 */
	public Object sendAndReceive(Message mensaje, int timeOut) throws Exception {
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			mensaje.setJMSReplyTo(this.getQueue);
			this.sender.send(mensaje);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID = '" + mensaje.getJMSMessageID() + "'";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receive(timeOut*1000);
			this.sender.close();
			this.receiver.close();
			return ((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply);
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Combines sendAndReceive with the group retrieval of receiveGroup: the group's last message
	 * is found by correlation to the request id, the rest by group id and sequence.
	 */
	public List sendAndReceiveGroup(String mensaje) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			TextMessage msg = this.session.createTextMessage();
			msg.setText(mensaje);
			msg.setJMSReplyTo(this.getQueue);
			this.sender.send(msg);
			if (this.session.getTransacted())
				this.session.commit();
			// The correlation condition applies only to the last message; earlier members are
			// matched by JMSXGroupID and JMSXGroupSeq alone.
			String selector = "JMSCorrelationID='" + msg.getJMSMessageID()
					+ "' AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receiveNoWait();
			this.receiver.close();
			if (reply != null) {
				responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
				int groupSize = reply.getIntProperty("JMSXGroupSeq");
				String groupID = reply.getStringProperty("JMSXGroupID");
				boolean failed = false;
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					// A new consumer per sequence number, each closed right after its single
					// receive.
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					reply = this.receiver.receiveNoWait();
					if (reply != null)
						responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
					else
						failed = true;
					this.receiver.close();
				}
				// Commit or rollback covers only the receives made after send. In a transacted
				// session, the request itself was committed on its own right after the send.
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			// Also reached when no reply came, in which case the receiver closed above is closed a
			// second time.
			this.sender.close();
			this.receiver.close();
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

	/**
	 * Each of the up to groupSize receives waits timeOut seconds on its own.
	 */
	public List sendAndReceiveGroup(String mensaje, int timeOut) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			TextMessage msg = this.session.createTextMessage();
			msg.setText(mensaje);
			msg.setJMSReplyTo(this.getQueue);
			this.sender.send(msg);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID='" + msg.getJMSMessageID()
					+ "' AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receive(timeOut*1000);
			this.receiver.close();
			if (reply != null) {
				responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
				int groupSize = reply.getIntProperty("JMSXGroupSeq");
				String groupID = reply.getStringProperty("JMSXGroupID");
				boolean failed = false;
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					reply = this.receiver.receive(timeOut*1000);
					if (reply != null)
						responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
					else
						failed = true;
					this.receiver.close();
				}
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			this.sender.close();
			this.receiver.close();
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}
	
	/**
	 * Message variant: JMSReplyTo on the caller's message is replaced by the get queue before
	 * sending.
	 */
	public List sendAndReceiveGroup(Message mensaje) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			mensaje.setJMSReplyTo(this.getQueue);
			this.sender.send(mensaje);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID='" + mensaje.getJMSMessageID()
					+ "' AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receiveNoWait();
			this.receiver.close();
			if (reply != null) {
				responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
				int groupSize = reply.getIntProperty("JMSXGroupSeq");
				String groupID = reply.getStringProperty("JMSXGroupID");
				boolean failed = false;
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					reply = this.receiver.receiveNoWait();
					if (reply != null)
						responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
					else
						failed = true;
					this.receiver.close();
				}
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			this.sender.close();
			this.receiver.close();
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}
	
	/**
	 * Message variant with a per-receive wait of timeOut seconds; an empty list means no last
	 * message arrived within the first wait.
	 */
	public List sendAndReceiveGroup(Message mensaje, int timeOut) throws Exception {
		List responses = new ArrayList();
		try {
			if (this.putQueue == null)
				throw new Exception("No se ha establecido la cola de envio");
			if (this.getQueue == null)
				throw new Exception("No se ha establecido la cola de recibo");
			this.sender = JMSUtilities.getQueueSender(this.putQueue, this.session);
			this.sender.setTimeToLive(15000L);
			mensaje.setJMSReplyTo(this.getQueue);
			this.sender.send(mensaje);
			if (this.session.getTransacted())
				this.session.commit();
			String selector = "JMSCorrelationID='" + mensaje.getJMSMessageID()
					+ "' AND JMS_IBM_Last_Msg_In_Group=TRUE";
			this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, selector, this.session);
			Message reply = this.receiver.receive(timeOut*1000);
			this.receiver.close();
			if (reply != null) {
				responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
				int groupSize = reply.getIntProperty("JMSXGroupSeq");
				String groupID = reply.getStringProperty("JMSXGroupID");
				boolean failed = false;
				for (int i = 1; ((i < groupSize) && (!failed)); i++) {
					String groupSelector = "JMSXGroupID='" + groupID + "' AND JMSXGroupSeq=" + i;
					this.receiver = JMSUtilities.getQueueReceiver(this.getQueue, groupSelector, this.session);
					reply = this.receiver.receive(timeOut*1000);
					if (reply != null)
						responses.add(((reply instanceof TextMessage) ? ((TextMessage)reply).getText() : reply));
					else
						failed = true;
					this.receiver.close();
				}
				if (this.session.getTransacted()) {
					if (failed)
						this.session.rollback();
					else
						this.session.commit();
				}
			}
			this.sender.close();
			this.receiver.close();
			return responses;
		} catch (JMSException jmse) {
			jmse.printStackTrace();
			try {
				this.sender.close();
				this.receiver.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw jmse;
		}
	}

}
