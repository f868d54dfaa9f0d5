/*
 * Implements Messenger over the IBM MQ classic API, sending and receiving plain text; every
 * overload taking a JMS Message throws. connect first calls cargarPreferencias, which copies host,
 * channel, port and optional credentials from the configuration map into the static MQEnvironment
 * fields. It also fills any queue, manager or user name the constructor did not supply, and only
 * then does connect open the queue manager. Each send or receive opens its queue, does one put or
 * get, and closes the queue again. Request/reply works by returning the sent message id as a
 * String and matching the reply whose correlation id equals it.
 */
package com.selrilin.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.selrilin.jms.Customizer;
import com.selrilin.jms.Messenger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.Session;

public class IBMQueueMessenger implements Messenger {
	private String queueManagerName;
	
	private String putQueueName;
	
	private String getQueueName;
	
	/**
	 * Keys read by cargarPreferencias: Host, Channel, Port, QueueManager, PutQueueName,
	 * GetQueueName, Usuario and Clave, each value cast to String.
	 */
	private Map configuration;
	
	private String usuario;
	
	private String clave;
	
	/**
	 * Set by connect; every send and receive calls accessQueue on it, so connect must come first.
	 */
	private MQQueueManager manager;
	
	/**
	 * Hold the queue most recently opened by send or a receive method, so that disconnect and the
	 * error paths can close it.
	 */
	private MQQueue putQueue;
	
	private MQQueue getQueue;

	public IBMQueueMessenger() {
		super();
		queueManagerName = null;
		putQueueName = null;
		getQueueName = null;
		configuration = null;
		usuario = null;
		clave = null;
		manager = null;
		putQueue = null;
		getQueue = null;
	}

	public IBMQueueMessenger(HashMap configuration) {
		super();
		queueManagerName = null;
		putQueueName = null;
		getQueueName = null;
		this.configuration = configuration;
		usuario = null;
		clave = null;
		manager = null;
		putQueue = null;
		getQueue = null;
	}

	public IBMQueueMessenger(MQConfiguration configurator) {
		super();
		queueManagerName = null;
		putQueueName = null;
		getQueueName = null;
		// Only the map is kept; queue, manager and user names are filled from it later by
		// cargarPreferencias.
		this.configuration = configurator.getLocalConfiguration();
		usuario = null;
		clave = null;
		manager = null;
		putQueue = null;
		getQueue = null;
	}
	
	public IBMQueueMessenger(String queueManagerName, String putQueueName, String getQueueName, HashMap configuration) {
		super();
		// Names given here take precedence over the map, because cargarPreferencias fills only the
		// names that are still null.
		this.queueManagerName = queueManagerName;
		this.putQueueName = putQueueName;
		this.getQueueName = getQueueName;
		this.configuration = configuration;
		usuario = null;
		clave = null;
		manager = null;
		putQueue = null;
		getQueue = null;
	}

	public IBMQueueMessenger(String queueManagerName, String putQueueName, String getQueueName, HashMap configuration, String usuario, String clave) {
		super();
		this.queueManagerName = queueManagerName;
		this.putQueueName = putQueueName;
		this.getQueueName = getQueueName;
		this.configuration = configuration;
		this.usuario = usuario;
		this.clave = clave;
		manager = null;
		putQueue = null;
		getQueue = null;
	}

	/**
	 * Requires a map containing Host and Channel, checked in that order. Port defaults to 1414
	 * when absent, and when present it must parse as an int, or Integer.parseInt throws
	 * NumberFormatException. The MQEnvironment fields are static, so these settings apply to every
	 * queue manager opened afterwards in the process, not only to this instance.
	 */
	public void cargarPreferencias() throws Exception {
		//Cargar Preferencias
		if (configuration != null) {
			//Server
			if (configuration.containsKey("Host")) {
				MQEnvironment.hostname = (String)configuration.get("Host");
				//Canal
				if (configuration.containsKey("Channel")) {
					MQEnvironment.channel = (String)configuration.get("Channel");
					//Puerto
					MQEnvironment.port = (configuration.get("Port") != null)?Integer.parseInt((String)configuration.get("Port")):1414;
					//Administrador (si no fue suministrado)
					if (queueManagerName == null) {
						queueManagerName = (configuration.containsKey("QueueManager"))?(String)configuration.get("QueueManager"):null;
					}
					//Cola Put (si no fue suministrado)
					if (putQueueName == null) {
						putQueueName = (configuration.containsKey("PutQueueName"))?(String)configuration.get("PutQueueName"):null;
					}
					//Cola Get (si no fue suministrado)
					if (getQueueName == null) {
						getQueueName = (configuration.containsKey("GetQueueName"))?(String)configuration.get("GetQueueName"):null;
					}
					//Usuario
					if (usuario == null) {
						usuario = (configuration.containsKey("Usuario"))?(String)configuration.get("Usuario"):null;
					}
					//Clave
					if (clave == null) {
						clave = (configuration.containsKey("Clave"))?(String)configuration.get("Clave"):null;
					}
					//Nombre de usuario y clave
					if (usuario != null && clave != null) {
						// Credentials are applied only as a pair; if either is missing,
						// MQEnvironment keeps whatever user and password it already held.
						MQEnvironment.userID = usuario;
						MQEnvironment.password = clave;
					}
				} else {
					throw new Exception("No se ha especificado el canal");
				}
			} else {
				throw new Exception("No se ha especificado el servidor de colas");
			}
		} else {
			throw new Exception("No se han especificado los datos para la conexion.");
		}
	}

	public void connect() throws Exception {
		connect(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
	}

	public void connect(boolean transacted, int acknowledgeMode) throws Exception {
		cargarPreferencias();
		
		// Each call reloads the preferences and opens a new queue manager under the resolved name.
		manager = new MQQueueManager(queueManagerName);
	}
	
	public void disconnect() throws Exception {
		// Queues are closed before the manager they were opened from.
		if (getQueue != null) { getQueue.close(); }
		if (putQueue != null) { putQueue.close(); }
		if (manager != null) { manager.disconnect(); }
	}
	
	public Session getSession() throws Exception {
		return null;
	}

	public void setPutCustomizer(Customizer customizer) {
	}

	public void setGetCustomizer(Customizer customizer) {
	}

	/**
	 * Only String payloads are supported; this overload and every Message overload below throw.
	 */
	public String send(Message mensaje) throws Exception {
		throw new Exception("No se pueden enviar mensajes JMS. Solo mensajes MQ de IBM.");
	}

	/**
	 * Writes the text with writeString and puts it with default put options, then closes the
	 * queue. When a get queue is named, the reply-to fields name that queue on this queue manager,
	 * so a responder knows where to answer. The returned id is the messageId that the put filled
	 * in.
	 */
	public String send(String mensaje) throws Exception {
		MQMessage msg;
		
		try {
			if (putQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de envio.");
			}
			
			// open for output
			putQueue = manager.accessQueue(putQueueName, 16);
			
			msg = new MQMessage();
			// Gives the request an expiry, so that an unread request is not kept on the queue
			// indefinitely.
			msg.expiry = 150;
			
			if (getQueueName != null) {
				msg.replyToQueueName = getQueueName;
				
				msg.replyToQueueManagerName = queueManagerName;
			}
			
			msg.writeString(mensaje);
			
			MQPutMessageOptions putOpt = new MQPutMessageOptions();
			
			putQueue.put(msg, putOpt);
			putQueue.close();
			
			// The binary id bytes are turned into a String with ISO-8859-1, which keeps every byte;
			// receive(selector) turns them back with the same charset.
			return new String(msg.messageId, StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			// Any failure closes the put queue and rethrows the same exception object, so callers
			// still see its original type, such as MQException.
			e.printStackTrace();
			
			try {
				if (putQueue != null) { putQueue.close(); }
			} catch (MQException mqe) {
				mqe.printStackTrace();
			}

			throw e;
		}
	}

	/**
	 * Returns the first line of the message text through readLine, or null when MQ reports
	 * MQRC_NO_MSG_AVAILABLE. Other MQ errors and I/O errors are rethrown after the queue is
	 * closed.
	 */
	public Object receive() throws Exception {
		MQMessage msg;
		
		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}
			
			// open for input using the queue default
			getQueue = manager.accessQueue(getQueueName, 1);
			
			msg = new MQMessage();
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 65540;
			
			getQueue.get(msg, getOpt);
			getQueue.close();
			
			return msg.readLine();
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * Like receive(), plus a wait interval: timeOut is given in seconds and multiplied by 1000 for
	 * waitInterval, which MQ reads in milliseconds, so a timeOut of 5 gives 5000. The no-message
	 * reason code still yields null.
	 */
	public Object receive(int timeOut) throws Exception {
		MQMessage msg;
		
		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}

			getQueue = manager.accessQueue(getQueueName, 1);
			
			msg = new MQMessage();
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 65541;
			getOpt.waitInterval = timeOut * 1000;
			
			getQueue.get(msg, getOpt);
			getQueue.close();
			
			return msg.readLine();
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}

			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * Pass the String returned by send: decoding with ISO-8859-1 and encoding again gives back the
	 * exact id bytes. A null selector makes getBytes throw NullPointerException, which neither
	 * catch handles, so it propagates.
	 */
	public Object receive(String selector) throws Exception {
		MQMessage msg;

		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}
			
			getQueue = manager.accessQueue(getQueueName, 1);
			
			msg = new MQMessage();
			// Only a message whose correlation id equals the ISO-8859-1 bytes of selector is taken.
			msg.correlationId = selector.getBytes(StandardCharsets.ISO_8859_1);
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 65540;
			// match by correlation id
			getOpt.matchOptions = 2;
			
			getQueue.get(msg, getOpt);
			getQueue.close();
			
			return msg.readLine();
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * Combines receive(String) and receive(int): it matches on the selector's correlation id and
	 * sets a wait interval of timeOut times 1000.
	 */
	public Object receive(String selector, int timeOut) throws Exception {
		MQMessage msg;

		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}
			
			getQueue = manager.accessQueue(getQueueName, 1);
			
			msg = new MQMessage();
			msg.correlationId = selector.getBytes(StandardCharsets.ISO_8859_1);
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 65541;
			getOpt.waitInterval = timeOut * 1000;
			getOpt.matchOptions = 2;
			
			getQueue.get(msg, getOpt);
			getQueue.close();
			
			return msg.readLine();
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * Takes the first message matching selector by correlation id, then the rest of its group
	 * until the one marked last; a first message not in a group is returned alone. If no further
	 * message is available, the messages gathered so far are returned instead of an error.
	 */
	public List receiveGroup(String selector) throws Exception {
		MQMessage msg;
		List responses = new ArrayList();

		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}
			
			getQueue = manager.accessQueue(getQueueName, 1);
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 163840;
			getOpt.matchOptions = 2;
			
			// One msg object is reused for every get, so after the first get it carries the ids MQ
			// filled in from the message just read, and the group-id match uses those.
			msg = new MQMessage();
			msg.correlationId = selector.getBytes(StandardCharsets.ISO_8859_1);
			
			while (true) {
				getQueue.get(msg, getOpt);
				
				// readLine keeps only the first line of each message's text.
				responses.add(msg.readLine());
				
				// following messages are matched by group id
				getOpt.matchOptions = 4;
				
				// stop at the last message in the group, or after a message that is not in a group
				if (getOpt.groupStatus == 'L' || getOpt.groupStatus == ' ') {
					break;
				}
			}
			
			getQueue.close();
			
			return responses;
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}

			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				// For any MQ error other than no-message, the messages read so far are not
				// returned, because the exception is thrown instead.
				e.printStackTrace();
				throw e;
			} else {
				return responses;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * Same as receiveGroup(String), except that each get uses a wait interval of timeOut times
	 * 1000. A get that reports no message ends the loop, and the list gathered so far, possibly
	 * empty, is returned.
	 */
	public List receiveGroup(String selector, int timeOut) throws Exception {
		MQMessage msg;
		List responses = new ArrayList();
		
		try {
			if (getQueueName == null) {
				throw new Exception("No se ha indicado el nombre de la cola de recibo.");
			}
			
			getQueue = manager.accessQueue(getQueueName, 1);
			
			MQGetMessageOptions getOpt = new MQGetMessageOptions();
			getOpt.options = 163841;
			getOpt.waitInterval = timeOut * 1000;
			getOpt.matchOptions = 2;

			msg = new MQMessage();
			msg.correlationId = selector.getBytes(StandardCharsets.ISO_8859_1);
			
			while (true) {
				getQueue.get(msg, getOpt);
				responses.add(msg.readLine());
				
				getOpt.matchOptions = 4;
				
				if (getOpt.groupStatus == 'L' || getOpt.groupStatus == ' ') {
					break;
				}
			}
			
			getQueue.close();
			
			return responses;
		} catch(MQException e) {
			try {
				if (getQueue != null) { getQueue.close(); }
			} catch (MQException ex) {
				ex.printStackTrace();
			}

			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return responses;
			}
		} catch(IOException e) {
			e.printStackTrace();
			try {
				getQueue.close();
			} catch (MQException ex) {
				ex.printStackTrace();
			}
			throw e;
		}
	}

	/**
	 * The reply is taken only if its correlation id equals the id of the sent message. receive
	 * already turns the no-message code into null, so this catch mostly sees exceptions from send;
	 * a no-message code raised by send also yields null.
	 */
	public Object sendAndReceive(String mensaje) throws Exception {
		try {
			String ID = send(mensaje);
			return receive(ID);
		} catch(MQException e) {
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same flow as sendAndReceive(String), with the reply read by receive(String, int) using a
	 * wait interval of timeOut times 1000.
	 */
	public Object sendAndReceive(String mensaje, int timeOut) throws Exception {
		try {
			String ID = send(mensaje);
			return receive(ID, timeOut);
		} catch(MQException e) {
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Object sendAndReceive(Message mensaje) throws Exception {
		throw new Exception("No se pueden enviar mensajes JMS. Solo mensajes MQ de IBM.");
	}

	public Object sendAndReceive(Message mensaje, int timeOut) throws Exception {
		throw new Exception("No se pueden enviar mensajes JMS. Solo mensajes MQ de IBM.");
	}

	/**
	 * A no-message code raised by send gives null here. One raised during the group read is
	 * absorbed by receiveGroup, which returns the list gathered so far, so callers may get either
	 * null or a possibly empty list.
	 */
	public List sendAndReceiveGroup(String mensaje) throws Exception {
		try {
			String ID = send(mensaje);
			return receiveGroup(ID);
		} catch(MQException e) {
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same as sendAndReceiveGroup(String), with each group get using the wait interval derived
	 * from timeOut.
	 */
	public List sendAndReceiveGroup(String mensaje, int timeOut) throws Exception {
		try {
			String ID = send(mensaje);
			return receiveGroup(ID, timeOut);
		} catch(MQException e) {
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				e.printStackTrace();
				throw e;
			} else {
				return null;
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List sendAndReceiveGroup(Message mensaje) throws Exception {
		throw new Exception("No se pueden enviar mensajes JMS. Solo mensajes MQ de IBM.");
	}

	public List sendAndReceiveGroup(Message mensaje, int timeOut) throws Exception {
		throw new Exception("No se pueden enviar mensajes JMS. Solo mensajes MQ de IBM.");
	}
}
