/*
 * Checks QueueMessenger in JNDI lookup mode with the shared job, and that a transacted receive of
 * an incomplete group is rolled back when the messenger disconnects.
 */
package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static com.selrilin.jms.JmsTestSupport.bind;
import static com.selrilin.jms.JmsTestSupport.put;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.jms.Session;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueueMessengerTest {

  @BeforeClass
  public static void broker() throws Exception {
    JmsTestSupport.session();
  }

  @Test
  public void job18InLookupModeWithQueuesFromJndi() throws Exception {
    // The factory and both queues are found by JNDI name, not built from a connection manager.
    JmsTestSupport.job(new QueueMessenger(CF, null, null, bind("QREQ"), bind("QREP"), true),
        "QREQ", "QREP");
  }

  @Test
  public void transactedGroupWithMissingMemberIsRolledBackAndStaysOnQueue() throws Exception {
    // The send queue is null, so this messenger only receives from QTX.
    QueueMessenger m = new QueueMessenger(new QueueConnectionManager(CF), null, "QTX");
    m.connect(true, Session.SESSION_TRANSACTED);
    // Members 3 and 1 of a group of 3 are put in that order.
    put("QTX", "T", "GT", 3, 3, 1);
    // The incomplete group still comes back last member first, but its receive is not committed.
    assertEquals(Arrays.asList("r3", "r1"), m.receiveGroup("JMSCorrelationID='T'"));
    m.disconnect();
    // the rollback gave both back: with member 2 the group is whole
    put("QTX", "T", "GT", 3, 2);
    QueueMessenger n = new QueueMessenger(new QueueConnectionManager(CF), null, "QTX");
    // The second messenger is not transacted, and with member 2 now there it gets the whole group.
    n.connect();
    assertEquals(Arrays.asList("r3", "r1", "r2"), n.receiveGroup("JMSCorrelationID='T'"));
    n.disconnect();
  }
}
