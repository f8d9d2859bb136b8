/*
 * Success is fixed to true, and data stays null until setData is called.
 */
package jes.pub.model;

/**
 * ExtJS表单加载数据：{success:true, data:...}
 */
public class ExtJsForm4LoadData<T> {

	private final boolean success = true;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
