/*
 * Exercises TopicMessenger against the test broker that JmsTestSupport sets up. One messenger
 * publishes on TREQ and listens on TREP, and a second publishes on TREP. First the second
 * messenger publishes while the first waits in receive. Then sendAndReceive is called with a
 * String and with a TextMessage, and a replier on TREQ answers with text that starts with eco:ID:.
 */
package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static org.junit.Assert.assertEquals;

import org.apache.activemq.command.ActiveMQTopic;
import org.junit.BeforeClass;
import org.junit.Test;

public class TopicMessengerTest {

  @BeforeClass
  public static void broker() throws Exception {
    JmsTestSupport.session();
  }

  @Test
  public void job20PublishesReceivesAndAsksOnTopics() throws Exception {
    JmsTestSupport.replier(new ActiveMQTopic("TREQ"));
    TopicMessenger m = new TopicMessenger(new TopicConnectionManager(CF), "TREQ", "TREP");
    TopicMessenger news = new TopicMessenger(new TopicConnectionManager(CF), "TREP", null);
    m.connect();
    news.connect();
    // the subscriber exists only while receive waits, so publish once it has begun
    Thread t = new Thread(() -> {
      try {
        Thread.sleep(300);
        news.send("noticia");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    t.start();
    assertEquals("noticia", m.receive(2));
    t.join();
    String reply = (String) m.sendAndReceive("pregunta", 2);
    // Only the fixed seven-character prefix eco:ID: is compared, not the whole reply.
    assertEquals("eco:ID:", reply.substring(0, 7));
    reply = (String) m.sendAndReceive(m.getSession().createTextMessage("pregunta"), 2);
    assertEquals("eco:ID:", reply.substring(0, 7));
    news.disconnect();
    m.disconnect();
  }
}
