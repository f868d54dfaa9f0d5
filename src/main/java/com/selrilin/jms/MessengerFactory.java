package com.selrilin.jms;

/**
 * Factoría de Messengers a colas de mensajería JMS.
 */
public class MessengerFactory {
	
	/**
	 * Every messenger created by this factory shares this one connection manager.
	 */
	private ConnectionManager manager;
	
	/**
	 * Singleton para MessengerFactory
	 */
	private static MessengerFactory instance = null;
	
	/**
	 * Type codes for createMessenger. There is no code 2, and JMSQUEUE_MESSENGER is 3.
	 */
	public static final int QUEUE_MESSENGER = 0;
	public static final int TOPIC_MESSENGER = 1;
	public static final int JMSQUEUE_MESSENGER = 3;
	
	/** 
	 * Estuctura privada para evitar su instanciación directa al ser un Singleton 
	 */
	private MessengerFactory(ConnectionManager manager_p) {
		manager = manager_p;
	}
	
	/**
	 * Retorna una instancia de esta MessengerFactory (Singleton).
	 * El primer llamado a esta función <code>getInstance()</code> define el administrador de conexiones, 
	 * posteriores llamadas no vuelven a establcer este administrador.
	 * @return instancia de esta MessengerFactory
	 */
	public static synchronized MessengerFactory getInstance(ConnectionManager manager_p) {
		// Only the first call's manager is kept, and later arguments are ignored, even if they
		// differ or are null. Synchronized, so concurrent first calls build one instance.
		if (instance == null) {
			instance = new MessengerFactory(manager_p);
		}
		return instance;
	}
	
	/**
	 * Implementación default es mediante JMSMessenger 
	 * Listo para enviar/recibir texto a través de una cola de 
	 * mensajes JMS asociada al messenger 
	 * @param putDestinationName_p - nombre del Destino ('Q') en el cual se depositarán los mensajes
	 * @param getDestinationName_p - nombre del Destino ('Q') en el cual se recibiran los mensajes
	 * @return instacia del messenger creado para enviar/recibir texto
	 */
	public Messenger createMessenger(String putDestinationName_p, String getDestinationName_p) {
		// Always builds a JMSMessenger, the same as passing JMSQUEUE_MESSENGER to the typed
		// overload.
		return new JMSMessenger(manager, putDestinationName_p, getDestinationName_p);
	}
	
	/**
	 * Listo para enviar/recibir texto a través de una cola de 
	 * mensajes JMS asociada al messenger
	 * @param type - tipo de messenger a crear (tópica o cola)
	 * @param putDestinationName_p - nombre del Destino ('Q' o 'T') en el cual se depositarán los mensajes
	 * @param getDestinationName_p - nombre del Destino ('Q' o 'T') en el cual se recibiran los mensajes
	 * @return instacia del messenger creado para enviar/recibir texto
	 */
	public Messenger createMessenger(int type, String putDestinationName_p, String getDestinationName_p) {
		Messenger msn = null;
		// There is no default case, so an unknown type, including 2, returns null.
		switch(type) {
			case QUEUE_MESSENGER: 
				msn = new QueueMessenger(manager, putDestinationName_p, getDestinationName_p);
			break;
			case TOPIC_MESSENGER: 
				msn = new TopicMessenger(manager, putDestinationName_p, getDestinationName_p);
			break;
			case JMSQUEUE_MESSENGER:
				msn = new JMSMessenger(manager, putDestinationName_p, getDestinationName_p);
			break;
		}
		return msn;
	}

	/**
	 * Listo para enviar/recibir texto a través de una cola de mensajes JMS asociada al messenger
	 * @param type - tipo de messenger a crear (tópica o cola)
	 * @param putDestinationName_p - nombre del Destino ('Q' ó 'T') en el cual se depositarán los mensajes
	 * @param getDestinationName_p - nombre del Destino ('Q' ó 'T') en el cual se recibiran los mensajes
	 * @param lookup_p - indica si los destino proporcionados están codificados/descodificados según
	 * el manejo de acciones JNDI usadas por el ServidorJA
	 * @return instacia del messenger creado para enviar/recibir texto
	 */
	public Messenger createMessenger(int type, String putDestinationName_p, String getDestinationName_p, boolean lookup_p) {
		Messenger msn = null;
		// Same type mapping as above. lookup_p is passed unchanged to the messenger constructor,
		// and an unknown type returns null.
		switch(type) {
			case QUEUE_MESSENGER: 
				msn = new QueueMessenger(manager, putDestinationName_p, getDestinationName_p, lookup_p);
			break;
			case TOPIC_MESSENGER: 
				msn = new TopicMessenger(manager, putDestinationName_p, getDestinationName_p, lookup_p);
			break;
			case JMSQUEUE_MESSENGER:
				msn = new JMSMessenger(manager, putDestinationName_p, getDestinationName_p, lookup_p);
			break;
		}
		return msn;
	}

	    
}
