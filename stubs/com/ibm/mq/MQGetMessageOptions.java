// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

/**
 * options: only bit 1 (wait) changes behaviour; other bits (the messenger passes 65540, 65541,
 * 163840, 163841) are accepted and ignored. waitInterval: milliseconds to wait when bit 1 is set,
 * a negative value waits without limit. matchOptions: 2 = match correlation id, 4 = match group id
 * (both may be set). groupStatus is set by each successful get: 'L' last message of a group,
 * 'G' other message of a group, ' ' not in a group.
 */
public class MQGetMessageOptions {
	public int options;
	public int waitInterval;
	public int matchOptions;
	public char groupStatus = ' ';
}
