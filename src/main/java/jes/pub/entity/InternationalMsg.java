/*
 * Holds one jes_international_msg row: a message identified by messageType and messageKey,
 * together with its two texts messageZhContent and messageEnContent. Each field is a plain String
 * with a getter and setter.
 */
package jes.pub.entity;

/** 国际化信息 (jes_international_msg) */
public class InternationalMsg {
	private String ssId;

	private String messageType;

	private String messageKey;

	/**
	 * Either text may be null; nothing here falls back to the other one.
	 */
	private String messageZhContent;

	private String messageEnContent;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessageZhContent() {
		return messageZhContent;
	}

	public void setMessageZhContent(String messageZhContent) {
		this.messageZhContent = messageZhContent;
	}

	public String getMessageEnContent() {
		return messageEnContent;
	}

	public void setMessageEnContent(String messageEnContent) {
		this.messageEnContent = messageEnContent;
	}
}
