// Stand-in for the IBM MQ classes used by IBMQueueMessenger, because no queue manager can run here.
// Written only from what IBMQueueMessenger calls; it does the work in memory inside this JVM.
package com.ibm.mq;

import java.io.IOException;

/**
 * Headers plus a text body. writeString appends to the body; readLine returns the text from the
 * read position up to the next newline (consumed, not returned) or the end, and null once the
 * read position is at the end. The ids are null until a put or get fills them, but groupId starts
 * as 24 zero bytes (MQGI_NONE), the group id of a message not in a group.
 * messageFlags: 8 = message in a group, 16 = last message in a group (set both or just 16).
 * expiry is stored and copied but no message ever expires.
 */
public class MQMessage {
	public byte[] messageId;
	public byte[] correlationId;
	public byte[] groupId = new byte[24];
	public int messageFlags;
	public int expiry = -1;
	public String replyToQueueName;
	public String replyToQueueManagerName;

	private StringBuilder body = new StringBuilder();
	private int readPosition;

	public void writeString(String text) throws IOException {
		body.append(text);
	}

	public String readLine() throws IOException {
		if (readPosition >= body.length()) {
			return null;
		}
		int end = body.indexOf("\n", readPosition);
		if (end < 0) {
			end = body.length();
		}
		String line = body.substring(readPosition, end);
		readPosition = Math.min(end + 1, body.length());
		return line;
	}

	/** Copies headers and body of other into this message (arrays copied) and rewinds reading. */
	void copyFrom(MQMessage other) {
		messageId = copy(other.messageId);
		correlationId = copy(other.correlationId);
		groupId = copy(other.groupId);
		messageFlags = other.messageFlags;
		expiry = other.expiry;
		replyToQueueName = other.replyToQueueName;
		replyToQueueManagerName = other.replyToQueueManagerName;
		body = new StringBuilder(other.body);
		readPosition = 0;
	}

	private static byte[] copy(byte[] b) {
		return (b == null) ? null : b.clone();
	}
}
