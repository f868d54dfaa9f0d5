/*
 * Checks IBMQueueMessenger with settings from JNDI through MQConfiguration, or from a plain map. A
 * background replier thread plays the remote side using the IBM MQ classes. It takes one request
 * from PEDIDOS and puts one or more replies on the request's reply-to queue, each correlated to
 * the request's message id. When there are several parts, they share a group id and the last one
 * carries an extra flag. The tests cover receive by id, next available, receive with a wait,
 * send-and-receive and grouped replies.
 */
package com.selrilin.mq;

import static org.junit.Assert.*;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Arrays;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class IBMQueueMessengerTest {

	/** Binds the settings as the server would; MQConfiguration reads them once per JVM. */
	@BeforeClass
	public static void bindJndi() throws Exception {
		Context ctx = new InitialContext();
		for (String sub : new String[] { "java:comp", "java:comp/env" }) {
			try {
				ctx.createSubcontext(sub);
			} catch (NameAlreadyBoundException e) {
				// shared with other test classes
			}
		}
		// Name/value pairs bound under java:comp/env/. rebind replaces any value left by another
		// test class.
		String[] env = { "Host", "mq.local", "Channel", "SVRCONN", "Port", "1415", "QueueManager", "QM22",
				"PutQueueName", "PEDIDOS", "GetQueueName", "RESPUESTAS", "Usuario", "app", "Clave", "secreto" };
		for (int i = 0; i < env.length; i += 2) {
			ctx.rebind("java:comp/env/" + env[i], env[i + 1]);
		}
	}

	/** Answers one request from the put queue with parts replies correlated to its message id. */
	private static Thread replier(int parts) {
		Thread t = new Thread(() -> {
			try {
				MQQueueManager qm = new MQQueueManager("QM22");
				MQMessage req = new MQMessage();
				MQGetMessageOptions opt = new MQGetMessageOptions();
				opt.options = 1;
				opt.waitInterval = 5000;
				qm.accessQueue("PEDIDOS", 1).get(req, opt);
				String text = req.readLine();
				MQQueue out = qm.accessQueue(req.replyToQueueName, 16);
				for (int i = 1; i <= parts; i++) {
					MQMessage r = new MQMessage();
					r.correlationId = req.messageId;
					// A single reply gets no group id, which is how the suelta cases below get
					// replies outside any group.
					if (parts > 1) {
						r.groupId = ("G" + text).getBytes();
						r.messageFlags = (i < parts) ? 8 : 8 | 16;
					}
					r.writeString(text + i);
					out.put(r, new MQPutMessageOptions());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		return t;
	}

	@Test
	public void intercambioConfiguradoDesdeJndi() throws Exception {
		IBMQueueMessenger m = new IBMQueueMessenger(new MQConfiguration());
		m.connect();
		assertEquals("mq.local", MQEnvironment.hostname);
		assertEquals(1415, MQEnvironment.port);
		assertEquals("app", MQEnvironment.userID);

		Thread t = replier(1);
		// send returns the id used for correlation. join makes sure the reply is on the queue
		// before receive looks for it.
		String id = m.send("uno");
		t.join();
		assertEquals("uno1", m.receive(id));

		t = replier(1);
		m.send("dos");
		t.join();
		assertEquals("dos1", m.receive());

		// This replier is not joined, so receive(5) has to wait for the reply to arrive.
		replier(1);
		m.send("tres");
		assertEquals("tres1", m.receive(5));

		replier(1);
		assertEquals("cuatro1", m.sendAndReceive("cuatro", 5));

		t = replier(3);
		id = m.send("cinco");
		t.join();
		assertEquals(Arrays.asList("cinco1", "cinco2", "cinco3"), m.receiveGroup(id));

		replier(2);
		assertEquals(Arrays.asList("seis1", "seis2"), m.sendAndReceiveGroup("seis", 5));

		// replies not in a group: each receiveGroup takes its own reply and no other
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			t = replier(1);
			ids[i] = m.send("suelta" + i);
			t.join();
		}
		assertEquals(Arrays.asList("suelta01"), m.receiveGroup(ids[0]));
		assertEquals(Arrays.asList("suelta11"), m.receiveGroup(ids[1], 5));
		// Neither receiveGroup call took the third reply, so a plain receive returns it.
		assertEquals("suelta21", m.receive());
		m.disconnect();
	}

	@Test
	public void preferencias() throws Exception {
		// Without Host, loading preferences fails with the message below.
		HashMap conf = new HashMap();
		conf.put("Channel", "C");
		assertEquals("No se ha especificado el servidor de colas",
				assertThrows(Exception.class, () -> new IBMQueueMessenger(conf).cargarPreferencias()).getMessage());

		// MQConfiguration puts null for an unbound name
		conf.put("Host", "h");
		conf.put("Port", null);
		new IBMQueueMessenger(conf).cargarPreferencias();
		// A null Port falls back to 1414.
		assertEquals(1414, MQEnvironment.port);
	}

	@Test
	public void colaVaciaYSinColaDeEnvio() throws Exception {
		HashMap conf = new HashMap();
		conf.put("Host", "h");
		conf.put("Channel", "C");
		conf.put("QueueManager", "QM22B");
		conf.put("GetQueueName", "VACIA");
		IBMQueueMessenger m = new IBMQueueMessenger(conf);
		m.connect();
		// An empty get queue gives null rather than an exception.
		assertNull(m.receive());
		// throws: no put queue name is configured
		assertThrows(Exception.class, () -> m.send("x"));
		m.disconnect();
	}
}
