/*
 * Checks the three factories. Connection manager type codes map to classes, messenger codes map to
 * messenger classes, and message codes map to JMS message types. It also checks that each manager
 * can initialize again after a failed try and after finalizeObjects.
 */
package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class JmsFactoriesTest {

  @BeforeClass
  public static void broker() throws Exception {
    JmsTestSupport.session();
  }

  @Test
  public void job21EachTypeCodeGivesItsClassAndAFactoryMessengerWorks() throws Exception {
    // The factory is obtained as a shared instance, not constructed.
    ConnectionManagerFactory cmf = ConnectionManagerFactory.getInstance();
    // Codes 0 to 3 map to these classes, and code 3 gives JMSConnectionManager again.
    Class<?>[] managers = {JMSConnectionManager.class, QueueConnectionManager.class,
        TopicConnectionManager.class, JMSConnectionManager.class};
    for (int i = 0; i < managers.length; i++) {
      assertEquals(managers[i], cmf.createConnectionManager(i, CF).getClass());
      ConnectionManager cm = cmf.createConnectionManager(i, CF, "usuario", "clave");
      assertEquals(managers[i], cm.getClass());
      // The user and password given to the factory are kept on the manager.
      assertEquals("usuario/clave", cm.getUsuario() + "/" + cm.getPassword());
    }

    MessengerFactory mf = MessengerFactory.getInstance(cmf.createConnectionManager(0, CF));
    assertEquals(QueueMessenger.class, mf.createMessenger(MessengerFactory.QUEUE_MESSENGER, "a", "b").getClass());
    assertEquals(TopicMessenger.class, mf.createMessenger(MessengerFactory.TOPIC_MESSENGER, "a", "b", true).getClass());
    assertEquals(JMSMessenger.class, mf.createMessenger("a", "b").getClass());
    // Code 2 has no messenger, so the factory gives null.
    assertNull(mf.createMessenger(2, "a", "b"));
    // Sending to and receiving from the same queue FQ lets one messenger read back its own
    // message.
    Messenger m = mf.createMessenger(MessengerFactory.JMSQUEUE_MESSENGER, "FQ", "FQ");
    m.connect();
    m.send("hola");
    assertEquals("hola", m.receive());

    Session s = m.getSession();
    Class<?>[] messages = {TextMessage.class, MapMessage.class, BytesMessage.class,
        StreamMessage.class, ObjectMessage.class};
    // Codes 1 to 5 give Text, Map, Bytes, Stream and Object messages in that order, and code 6 a
    // message of none of them.
    for (int i = 1; i <= 6; i++) {
      Message msg = MessageFactory.createMessage(i, s);
      assertNotNull(msg);
      for (int j = 1; j <= 5; j++)
        assertEquals(i == j, messages[j - 1].isInstance(msg)); // 6: a plain Message
    }
    // Code 7 has no message type, so the result is null.
    assertNull(MessageFactory.createMessage(7, s));
    m.disconnect();
  }

  @Test
  public void managersConnectAgainAfterAFailedTryAndAfterFinalize() throws Exception {
    InitialContext ctx = new InitialContext();
    for (int i = 0; i < 3; i++) {
      // The manager is made from a JNDI name before anything is bound, so the lookup happens in
      // initializeObjects.
      ConnectionManager cm = ConnectionManagerFactory.getInstance().createConnectionManager(i, "jms/caido");
      // With create=false the vm transport does not start a broker, so connecting through this
      // factory fails.
      ctx.rebind("java:comp/env/jms/caido", new ActiveMQConnectionFactory("vm://nadie?create=false"));
      try {
        cm.initializeObjects();
        fail("no broker nadie");
      } catch (JMSException e) {
        // the broker is down: try again once it is there
      }
      // Rebinding the name to the working factory lets the same manager succeed. The failed try
      // therefore leaves nothing that blocks a retry.
      ctx.rebind("java:comp/env/jms/caido", ctx.lookup("java:comp/env/" + CF));
      cm.initializeObjects();
      cm.start();
      // Finalizing and then initializing again must also work, and the loop covers codes 0 to 2.
      cm.finalizeObjects();
      cm.initializeObjects();
      cm.start();
      cm.finalizeObjects();
    }
  }
}
