package com.selrilin.jms;

import java.util.List;

import javax.jms.Message;
import javax.jms.Session;

/**
 * Interface de definición del componente usado para depósito/arribo de mensajes a una cola o tópico JMS.
 */
public interface Messenger {

	/**
	 * Conecta el Messenger usando la sesión y destino por defecto
	 * El servidor JMS utilizá los valores por defecto para los parámetros de transacción y modo de notificación
	 * @throws Exception si no puede obtener el destino ni la sesión indicada
	 */
	void connect() throws Exception;

	/**
	 * Enlazá el Messenger con su cola o tópico destino y sesión asociados.
	 * @param transacted -  indica si la sesión estará en modo transaccional
	 * @param acknowledgeMode - indica el modo de notificación de recepción del mensaje 
	 * admitido por la sesión de recepción de mensajes JMS 
	 * @throws Exception si no puede obtener el destino ni la sesión indicada
	 */
	void connect(boolean transacted, int acknowledgeMode) throws Exception;
	
	/**
	 * Desconecta el Messenger de su cola o tópico y cierra la sesión asociada.
	 * @throws Exception si no puede cerrar la sesión
	 */
	void disconnect() throws Exception;
	
	/**
	 * Obtiene la sesion asociada al Messenger
	 * @return Session  sesion JMS asociada 
	 * @throws Exception si no puede obtener la sesión en curso
	 */
	Session getSession() throws Exception;

	/**
	 * Permite que el sistema especifique el proceso usado para el customizado
	 * de depósitos
	 * @param customizer de mensajes JMS
	 */
	void setPutCustomizer(Customizer customizer);
	
	/**
	 * Permite que el sistema especifique el proceso usado para el customizado
	 * de los arribos/recepción de mensajes desde la cola o tópico destino 
	 * @param customizer de mensajes JMS
	 */
	void setGetCustomizer(Customizer customizer);
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociada al Messenger.
	 * El mensaje puede ser enviado en formato texto o tipo map
	 * @param message - mensaje JMS a ser enviado.
	 * @return String el identificador del mensaje depositado/enviado
	 * @throws Exception si no puede obtener atributos del Message 
	 */
	String send(Message message) throws Exception;
		
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociada al Messenger.
	 * @param bodyMessage - cuerpo de mensaje a ser enviado, usualmente en formato texto
	 * @return String el identificador del mensaje depositado/enviado
	 * @throws Exception si no puede obtener atributos del objectBody 
	 */
	String send(String bodyMessage) throws Exception;
	
	/**
	 * Recibe un Message de la cola de mensajes del destino asociado al Messenger.
	 * @return Object object mensaje JMS en texto o de tipo map
	 * @throws Exception si no puede obtener el mensaje JMS
	 */
	Object receive() throws Exception;

	/**
	 * Espera, hasta el tiempo especificado, por la recepción de un mensaje asociado al Messenger.
	 * @param timeOut_p tiempo máximo de espera por el mensaje
	 * @return Object object mensaje JMS en texto o de tipo map
	 * @throws Exception si no puede obtener el mensaje JMS
	 */
	Object receive(int timeOut_p) throws Exception;

	/**
	 * Recibe un Message de la cola de mensajes del destino asociado al Messenger, dado
	 * un patrón/selector predeterminado
	 * @return Object object mensaje JMS en texto o de tipo map
	 * @throws Exception si no puede obtener el mensaje JMS
	 */
	Object receive(String pattern) throws Exception;
	
	/**
	 * Espera la recepción de un Message de la cola de mensajes del destino asociado al 
	 * Messenger, en un período de tiempo, dado un patrón/selector predeterminado
	 * @param pattern_p patrón de selección de los mensajes
	 * @param timeOut_p tiempo de espera para la recepción del mensaje JMS
	 * @return Object object mensaje JMS en texto o de tipo map
	 * @throws Exception si no puede obtener el mensaje JMS
	 */
	Object receive(String pattern_p, int timeOut_p) throws Exception;

	/**
	 * Crea todos los mensajes recibidos por este Messenger
	 * @param pattern patrón de selección de los mensajes
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List receiveGroup(String pattern) throws Exception;
	
	/**
	 * Crea todos los mensajes recibidos por este Messenger hasta el límite especificado
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List receiveGroup(String pattern, int limite) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera respuesta desde destino (comunicación bidireccional/sincrónica)
	 * @param bodyMessage - cuerpo de mensaje a ser enviado, usualmente en formato texto
	 * @return Object object mensaje JMS en texto o de tipo map recibido como respuesta
	 * @throws Exception si no puede obtener atributos del objectBody
	 */
	Object sendAndReceive(String bodyMessage) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera respuesta desde destino dentro del tiempo predefinido (comunicación bidireccional/sincrónica)
	 * @param bodyMessage cuerpo de mensaje a ser enviado, usualmente en formato texto
	 * @param timeOut_p tiempo máximo de espera por el mensaje
	 * @return Object object mensaje JMS en texto o de tipo map recibido como respuesta
	 * @throws Exception si no puede obtener atributos del objectBody
	 */
	Object sendAndReceive(String bodyMessage, int timeOut_p) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera respuesta desde destino (comunicación bidireccional/sincrónica)
	 * @param message - mensaje JMS a ser enviado
	 * @return Object object mensaje JMS en texto o de tipo map recibido como respuesta
	 * @throws Exception si no puede obtener atributos del objectBody
	 */
	Object sendAndReceive(Message message) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera respuesta desde destino dentro del tiempo predefinido 
	 * (comunicación bidireccional/sincrónica)
	 * @param message mensaje JMS a ser enviado
	 * @param timeOut_p tiempo máximo de espera por el mensaje
	 * @return Object object mensaje JMS en texto o de tipo map recibido como respuesta
	 * @throws Exception si no puede obtener atributos del objectBody
	 */
	Object sendAndReceive(Message message, int timeOut_p) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera una lista de respuesta desde destino (comunicación bidireccional/sincrónica)
	 * @param bodyMessage - cuerpo de mensaje a ser enviado, usualmente en formato texto 
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List sendAndReceiveGroup(String bodyMessage) throws Exception;

	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera una lista de respuesta desde destino hasta el límite especificado 
	 * (comunicación bidireccional/sincrónica)
	 * @param bodyMessage - cuerpo de mensaje a ser enviado, usualmente en formato texto
	 * @param limite - limite de de mensajes a recibir como respuesta del envío
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List sendAndReceiveGroup(String bodyMessage, int limite) throws Exception;
	
	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera una lista de respuesta desde destino (comunicación bidireccional/sincrónica)
	 * @param message mensaje JMS predefinido (texto o tipo map) a ser enviado
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List sendAndReceiveGroup(Message message) throws Exception;

	/**
	 * Envia/deposita un Message a la cola de mensajes del destino asociado al Messenger
	 * y espera una lista de respuesta desde destino hasta el límite especificado
	 * (comunicación bidireccional/sincrónica)
	 * @param message mensaje JMS predefinido (texto o tipo map) a ser enviado
	 * @param limite - limite de de mensajes a recibir como respuesta del envío 
	 * @return List lista de todos los mensajes JMS recibidos
	 * @exception Exception si no pudo recibir todos los mensajes
	 */
	List sendAndReceiveGroup(Message message, int limite) throws Exception;
	
}
