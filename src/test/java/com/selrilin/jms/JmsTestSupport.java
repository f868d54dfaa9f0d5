package com.selrilin.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.apache.activemq.command.ActiveMQQueue;

/** Embedded broker, the JNDI bindings the server would hold, and a replier, shared by the JMS tests. */
final class JmsTestSupport {
  static final String URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";
  /** JNDI name (under java:comp/env) of the connection factory. */
  static final String CF = "jms/cf";
  private static Connection conn;
  private static Session session;

  private JmsTestSupport() {
  }

  /** Starts the broker (kept up by this connection), binds the factory and returns a test session. */
  static synchronized Session session() throws Exception {
    if (session == null) {
      if (BrokerRegistry.getInstance().lookup("localhost") == null) {
        // dispatch in the caller's thread, so that receiveNoWait finds what the queue holds
        PolicyEntry p = new PolicyEntry();
        p.setOptimizedDispatch(true);
        BrokerService b = new BrokerService();
        b.setBrokerName("localhost");
        b.setPersistent(false);
        b.setUseJmx(false);
        b.setDestinationPolicy(new PolicyMap());
        b.getDestinationPolicy().setDefaultEntry(p);
        b.start();
      }
      ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(URL);
      // no prefetch: receiveNoWait asks the broker
      cf.getPrefetchPolicy().setAll(0);
      conn = new ActiveMQConnectionFactory(URL).createConnection();
      conn.start();
      session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      InitialContext ctx = new InitialContext();
      for (String n : new String[] {"java:comp", "java:comp/env", "java:comp/env/jms"}) {
        try {
          ctx.createSubcontext(n);
        } catch (NameAlreadyBoundException e) {
          // another test class made it
        }
      }
      ctx.rebind("java:comp/env/" + CF, cf);
    }
    return session;
  }

  /** Binds queue name under java:comp/env/jms, as the server would, and returns its JNDI name. */
  static String bind(String name) throws Exception {
    session();
    new InitialContext().rebind("java:comp/env/jms/" + name, new ActiveMQQueue(name));
    return "jms/" + name;
  }

  /**
   * The other side: answers every request on dest at its reply-to with the request's message id as
   * correlation id; "grupo" gets a group of three replies, anything else one "eco:" reply.
   */
  static void replier(Destination dest) throws Exception {
    session();
    Session ls = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    ls.createConsumer(dest).setMessageListener(m -> {
      try {
        String text = ((TextMessage) m).getText();
        if (text.equals("grupo"))
          put(ls, m.getJMSReplyTo(), m.getJMSMessageID(), "G-" + m.getJMSMessageID(), 3, 1, 2, 3);
        else
          put(ls, m.getJMSReplyTo(), m.getJMSMessageID(), null, 1);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /**
   * Puts on dest, with correlation id corr, members seqs ("r" + seq) of message group of n; with
   * group null, one message "eco:" + corr.
   */
  static void put(Session s, Destination dest, String corr, String group, int n, int... seqs)
      throws Exception {
    MessageProducer p = s.createProducer(dest);
    for (int i : group == null ? new int[] {0} : seqs) {
      TextMessage r = s.createTextMessage(group == null ? "eco:" + corr : "r" + i);
      r.setJMSCorrelationID(corr);
      if (group != null) {
        r.setStringProperty("JMSXGroupID", group);
        r.setIntProperty("JMSXGroupSeq", i);
        r.setBooleanProperty("JMS_IBM_Last_Msg_In_Group", i == n);
      }
      p.send(r);
    }
    p.close();
  }

  /** Puts on queue name a message or group members as above, from the test's own session. */
  static void put(String queue, String corr, String group, int n, int... seqs) throws Exception {
    put(session(), new ActiveMQQueue(queue), corr, group, n, seqs);
  }

  /** The job run shared by the queue messengers: m sends to reqQueue and reads from repQueue. */
  static void job(Messenger m, String reqQueue, String repQueue) throws Exception {
    replier(new ActiveMQQueue(reqQueue));
    m.connect();
    String id = m.send("hola");
    assertEquals("eco:" + id, m.receive(2));
    Message msg = m.getSession().createTextMessage("adios");
    id = m.send(msg);
    assertEquals("eco:" + id, m.receive("JMSCorrelationID='" + id + "'", 2));
    put(repQueue, "A", null, 1);
    put(repQueue, "B", null, 1);
    assertEquals("eco:B", m.receive("JMSCorrelationID='B'"));
    assertEquals("eco:A", m.receive());
    assertEquals("eco:", ((String) m.sendAndReceive("pregunta", 2)).substring(0, 4));
    put(repQueue, "C", "GC", 3, 1, 2, 3);
    assertEquals(Arrays.asList("r3", "r1", "r2"), m.receiveGroup("JMSCorrelationID='C'"));
    assertEquals(Arrays.asList("r3", "r1", "r2"), m.sendAndReceiveGroup("grupo", 2));
    m.disconnect();
  }

  interface Call {
    void run() throws Exception;
  }

  /** Runs call, expecting an exception with message. */
  static void fails(String message, Call call) {
    try {
      call.run();
      fail(message);
    } catch (Exception e) {
      assertEquals(message, e.getMessage());
    }
  }
}
