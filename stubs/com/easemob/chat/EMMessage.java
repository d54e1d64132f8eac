// Stand-in for the Easemob chat SDK's message (the chat service can't be had): one text message kept in memory.
package com.easemob.chat;

public class EMMessage {

	private String from;
	private String text;
	private long msgTime;

	public EMMessage(String from, String text) {
		this.from = from;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
