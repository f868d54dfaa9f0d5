package com.selrilin.jms;

import static com.selrilin.jms.JmsTestSupport.CF;
import static com.selrilin.jms.JmsTestSupport.bind;
import static com.selrilin.jms.JmsTestSupport.fails;

import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleQueueMessengerTest {

  @BeforeClass
  public static void broker() throws Exception {
    JmsTestSupport.session();
  }

  @Test
  public void job19WithFactoryAndQueuesFromJndi() throws Exception {
    JmsTestSupport.job(new SimpleQueueMessenger(CF, bind("SREQ"), bind("SREP")),
        "SREQ", "SREP");
  }

  @Test
  public void refusesWithoutFactoryOrQueues() throws Exception {
    fails("No se ha especificado el nombre JNDI para la fabrica de conexiones.",
        () -> new SimpleQueueMessenger().connect());
    fails("No se ha encontrado un objeto QueueConnectionFactory asociado a jms/nada en el contexto.",
        () -> new SimpleQueueMessenger("jms/nada", null, null).connect());
    SimpleQueueMessenger m = new SimpleQueueMessenger(CF, null, null);
    m.connect();
    fails("No se ha establecido la cola de envio", () -> m.send("x"));
    fails("No se ha establecido la cola de recibo", () -> m.receive());
    m.disconnect();
  }
}
