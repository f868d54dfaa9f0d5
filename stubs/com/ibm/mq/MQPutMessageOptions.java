// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

/**
 * The messenger puts with default options only, so there is nothing to carry.
 */
public class MQPutMessageOptions {
}
