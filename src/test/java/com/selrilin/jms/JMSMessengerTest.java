/*
 * Runs JMSMessenger against the embedded broker. It covers the shared send, receive and group job,
 * the messages it raises when a manager, connection or queue is absent, and a reply over a
 * transacted session for each messenger kind.
 */
package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static com.selrilin.jms.JmsTestSupport.bind;
import static com.selrilin.jms.JmsTestSupport.fails;
import static com.selrilin.jms.JmsTestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import javax.jms.Session;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.BeforeClass;
import org.junit.Test;

public class JMSMessengerTest {

  @BeforeClass
  public static void broker() throws Exception {
    // Starts the broker and binds the factory under CF before any test, once for the class.
    JmsTestSupport.session();
  }

  @Test
  public void job17SendsReceivesAndAnswersGroupsOverJMSConnectionManager() throws Exception {
    // Sends to JREQ, where the test replier answers, and reads replies from JREP.
    JmsTestSupport.job(new JMSMessenger(new JMSConnectionManager(CF), "JREQ", "JREP"), "JREQ", "JREP");
  }

  @Test
  public void refusesWithoutManagerConnectionOrQueueAndGivesWhatIsThere() throws Exception {
    // Connecting with no connection manager is refused.
    fails("No se ha especificado el administrador de conexiones.", () -> new JMSMessenger().connect());
    JMSMessenger m = new JMSMessenger(new JMSConnectionManager(CF), "JPUT", "JGET");
    // Sending before connect is refused.
    fails("No se ha establecido la conexion con el servidor", () -> m.send("x"));
    m.connect();
    // receive on an empty queue gives null instead of blocking.
    assertNull(m.receive());
    // no closing member yet: empty list; member 2 missing: the last one and member 1 only
    put("JGET", "P", "GP", 3, 1, 2);
    assertEquals(Collections.emptyList(), m.receiveGroup("JMSCorrelationID='P'"));
    put("JGET", "M", "GM", 3, 1, 3);
    // Members 1 and 3 of 3 give the last member first, then member 1.
    assertEquals(Arrays.asList("r3", "r1"), m.receiveGroup("JMSCorrelationID='M'"));
    m.disconnect();
    // With both queue names null, connect still works, and only the use of a queue is refused.
    JMSMessenger n = new JMSMessenger(new JMSConnectionManager(CF), null, null);
    n.connect();
    fails("No se ha especificado la referencia a la cola de envio", () -> n.send("x"));
    fails("No se ha establecido la cola de recibo", () -> n.receiveGroup("1=1"));
    n.disconnect();
  }

  @Test
  public void transactedRequestsAreCommittedBeforeTheReplyIsAwaited() throws Exception {
    // One replier on a queue and one on a topic serve all four messenger kinds below.
    JmsTestSupport.replier(new ActiveMQQueue("XREQ"));
    JmsTestSupport.replier(new ActiveMQTopic("XTREQ"));
    Messenger[] ms = {new JMSMessenger(new JMSConnectionManager(CF), "XREQ", "XREP"),
        new QueueMessenger(new QueueConnectionManager(CF), "XREQ", "XREP"),
        new SimpleQueueMessenger(CF, bind("XREQ"), bind("XREP")),
        new TopicMessenger(new TopicConnectionManager(CF), "XTREQ", "XTREP")};
    for (Messenger m : ms) {
      // With a transacted session, the request reaches the replier only once it is committed. A
      // reply within the wait of 2 shows that the send commits before waiting.
      m.connect(true, Session.SESSION_TRANSACTED);
      // The replier echoes the request's message id, and JMS message ids start with ID:, so the
      // first 7 chars are always eco:ID:.
      assertEquals("eco:ID:", ((String) m.sendAndReceive("pregunta", 2)).substring(0, 7));
      m.disconnect();
    }
  }
}
