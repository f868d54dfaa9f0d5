// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

/**
 * Names a set of in-memory queues. Every object with the same name sees the same queues; a null
 * name is taken as "". Open options of accessQueue (16 output, 1 input) are accepted and ignored.
 */
public class MQQueueManager {
	private String name;
	private boolean connected = true;

	public MQQueueManager(String name) throws MQException {
		this.name = (name == null) ? "" : name;
	}

	public synchronized MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		if (!connected) {
			throw new MQException(2018, "Queue manager " + name + " is disconnected");
		}
		return new MQQueue(name, queueName);
	}

	public synchronized void disconnect() throws MQException {
		connected = false;
	}
}
