// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

/**
 * Checked failure of a queue operation; reasonCode tells why. Reasons raised by this stand-in:
 * 2033 no matching message (also after a wait that ran out or was interrupted),
 * 2019 the queue object was already closed, 2018 the queue manager was already disconnected.
 */
public class MQException extends Exception {
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;

	public int reasonCode;

	MQException(int reasonCode, String text) {
		super(text + " (reason " + reasonCode + ")");
		this.reasonCode = reasonCode;
	}
}
