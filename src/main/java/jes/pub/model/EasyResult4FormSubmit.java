/*
 * Result of a form submit, made of a success flag and an optional message, which StringUtil turns
 * into JSON.
 */
package jes.pub.model;

import jes.utils.StringUtil;

/**
 * 表单提交结果(ExtJS)
 */
public class EasyResult4FormSubmit {

	private boolean success;
	private String msg;

	/**
	 * Defaults to success with a null message, through the one-argument constructor.
	 */
	public EasyResult4FormSubmit() {
		this(true);
	}

	public EasyResult4FormSubmit(boolean success) {
		this(success, null);
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String toJson() {
		return StringUtil.jsonFromObject(this);
	}
}
