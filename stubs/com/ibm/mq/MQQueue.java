// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A handle on one in-memory queue. The messages of all queues live in one process-wide map keyed
 * by (queue manager name, queue name), guarded by the map's own monitor; get waits on it and put
 * wakes the waiters. Messages come out in the order they were put.
 */
public class MQQueue {
	private static final Map STORE = new HashMap();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static long counter;

	private final List key;
	private boolean open = true;

	MQQueue(String managerName, String queueName) {
		key = Arrays.asList(new String[] { managerName, queueName });
	}

	/**
	 * Stores a copy of message and gives message (and the copy) a new 24-byte id: 16 random bytes
	 * followed by an 8-byte counter, so ids are binary and never repeat within the process.
	 */
	public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
		synchronized (STORE) {
			checkOpen();
			byte[] id = new byte[24];
			RANDOM.nextBytes(id);
			long n = ++counter;
			for (int i = 23; i >= 16; i--, n >>>= 8) {
				id[i] = (byte) n;
			}
			message.messageId = id;
			MQMessage stored = new MQMessage();
			stored.copyFrom(message);
			List list = (List) STORE.get(key);
			if (list == null) {
				list = new ArrayList();
				STORE.put(key, list);
			}
			list.add(stored);
			STORE.notifyAll();
		}
	}

	/**
	 * Removes the first stored message matching the ids of message selected by options.matchOptions,
	 * fills message from it and sets options.groupStatus. A null id on message matches nothing.
	 * Throws reason 2033 when none matches (after waiting, when options asks to wait).
	 */
	public void get(MQMessage message, MQGetMessageOptions options) throws MQException {
		boolean wait = (options.options & 1) != 0;
		long deadline = System.currentTimeMillis() + options.waitInterval;
		synchronized (STORE) {
			while (true) {
				checkOpen();
				List list = (List) STORE.get(key);
				for (Iterator it = (list == null) ? null : list.iterator(); it != null && it.hasNext();) {
					MQMessage stored = (MQMessage) it.next();
					if (matches(options.matchOptions, 2, message.correlationId, stored.correlationId)
							&& matches(options.matchOptions, 4, message.groupId, stored.groupId)) {
						it.remove();
						message.copyFrom(stored);
						options.groupStatus = ((stored.messageFlags & 16) != 0) ? 'L'
								: ((stored.messageFlags & 8) != 0) ? 'G' : ' ';
						return;
					}
				}
				long left = deadline - System.currentTimeMillis();
				if (!wait || (options.waitInterval >= 0 && left <= 0)) {
					throw new MQException(MQException.MQRC_NO_MSG_AVAILABLE, "No message available");
				}
				try {
					STORE.wait(options.waitInterval < 0 ? 0 : left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new MQException(MQException.MQRC_NO_MSG_AVAILABLE, "Wait interrupted");
				}
			}
		}
	}

	/** Closing an already closed queue does nothing. */
	public synchronized void close() throws MQException {
		open = false;
	}

	private synchronized void checkOpen() throws MQException {
		if (!open) {
			throw new MQException(2019, "Queue " + key.get(1) + " is closed");
		}
	}

	private static boolean matches(int matchOptions, int bit, byte[] wanted, byte[] actual) {
		return (matchOptions & bit) == 0 || (wanted != null && Arrays.equals(wanted, actual));
	}
}
