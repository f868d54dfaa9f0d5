// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

/**
 * Connection settings copied in by the messenger. Nothing connects anywhere, so they are only held.
 */
public class MQEnvironment {
	public static String hostname;
	public static String channel;
	public static int port;
	public static String userID;
	public static String password;
}
