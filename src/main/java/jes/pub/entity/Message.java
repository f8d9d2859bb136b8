/*
 * Holds one message from fromUser to toUser, with its body, send time, expiry flag and ssId. All
 * fields are plain Strings with getters and setters.
 */
package jes.pub.entity;

/** 用户消息 (jes_message)，EXPIRED_FLAG 'W' 为未读 */
public class Message {
	private String msgId;

	/**
	 * Another message id kept as text; no referenced Message is loaded here.
	 */
	private String baseMsgId;

	private String fromUser;

	private String toUser;

	private String msgBody;

	/**
	 * Held as text; nothing here parses or orders it.
	 */
	private String sendTime;

	/**
	 * Not compared anywhere in this class, so any text is stored.
	 */
	private String expiredFlag;

	private String ssId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getBaseMsgId() {
		return baseMsgId;
	}

	public void setBaseMsgId(String baseMsgId) {
		this.baseMsgId = baseMsgId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getExpiredFlag() {
		return expiredFlag;
	}

	public void setExpiredFlag(String expiredFlag) {
		this.expiredFlag = expiredFlag;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
