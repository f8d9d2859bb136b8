/*
 * Mutable holder for a check's message and a boxed percent, which stays null until set; nothing
 * enforces the 0 to 100 range.
 */
package jes.tools;

/**
 * 检测结果：说明和问题程度(0~100)
 */
public class DectectResult {

	private String msg;
	private Double percent;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Double getPercent() {
		return percent;
	}

	public void setPercent(Double percent) {
		this.percent = percent;
	}
}
