/*
 * Checks SimpleQueueMessenger with the factory and queues from JNDI, and the messages it raises
 * when no factory or queue is set. It also checks that a group receive with an OR selector returns
 * only group members, for all three queue messengers.
 */
package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static com.selrilin.jms.JmsTestSupport.bind;
import static com.selrilin.jms.JmsTestSupport.fails;
import static com.selrilin.jms.JmsTestSupport.put;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleQueueMessengerTest {

  @BeforeClass
  public static void broker() throws Exception {
    JmsTestSupport.session();
  }

  @Test
  public void job19WithFactoryAndQueuesFromJndi() throws Exception {
    // Both queues are bound under java:comp/env/jms and passed by JNDI name.
    JmsTestSupport.job(new SimpleQueueMessenger(CF, bind("SREQ"), bind("SREP")),
        "SREQ", "SREP");
  }

  @Test
  public void refusesWithoutFactoryOrQueues() throws Exception {
    // The no-argument constructor has no factory name, so connect is refused.
    fails("No se ha especificado el nombre JNDI para la fabrica de conexiones.",
        () -> new SimpleQueueMessenger().connect());
    // A JNDI name with nothing bound under it is refused at connect.
    fails("No se ha encontrado un objeto QueueConnectionFactory asociado a jms/nada en el contexto.",
        () -> new SimpleQueueMessenger("jms/nada", null, null).connect());
    // Null queue names still connect, and only send and receive are refused.
    SimpleQueueMessenger m = new SimpleQueueMessenger(CF, null, null);
    m.connect();
    fails("No se ha establecido la cola de envio", () -> m.send("x"));
    fails("No se ha establecido la cola de recibo", () -> m.receive());
    m.disconnect();
  }

  @Test
  public void groupSelectorWithOrStillTakesOnlyALastMember() throws Exception {
    // Each messenger reads its own queue, OR1 to OR3, so the messages put for one do not reach
    // another.
    Messenger[] ms = {new JMSMessenger(new JMSConnectionManager(CF), null, "OR1"),
        new QueueMessenger(new QueueConnectionManager(CF), null, "OR2"),
        new SimpleQueueMessenger(CF, null, bind("OR3"))};
    for (int i = 0; i < ms.length; i++) {
      // A lone message with correlation id Z is put before the group and also matches the
      // selector.
      put("OR" + (i + 1), "Z", null, 1);
      put("OR" + (i + 1), "C", "GC", 3, 1, 2, 3);
      ms[i].connect();
      // The Z message has no group properties, so the result holds only group C, last member first
      // and then 1 and 2.
      assertEquals(Arrays.asList("r3", "r1", "r2"),
          ms[i].receiveGroup("JMSCorrelationID='Z' OR JMSCorrelationID='C'"));
      ms[i].disconnect();
    }
  }
}
