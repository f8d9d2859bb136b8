/*
 * Immutable operation result whose success flag and message are set once in the constructor.
 */
package jes.pub.model;

/**
 * 操作结果
 */
public class ResultMsg {

	private final boolean success;
	private final String msg;

	public ResultMsg(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	/** 只表示成功 */
	public static ResultMsg getSuccessOnly() {
		// Creates a new instance on each call.
		return new ResultMsg(true, null);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
