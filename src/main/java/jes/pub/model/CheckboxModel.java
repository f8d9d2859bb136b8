/*
 * Holds one checkbox's settings for the client, and Jackson leaves out null fields when writing
 * it.
 */
package jes.pub.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 复选框(ExtJS)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckboxModel {

	private String boxLabel;
	/**
	 * Left out of the JSON while null, like the other String fields.
	 */
	private String itemId;
	private String labelAlign;
	private String inputValue;
	/**
	 * Primitive, so it is never null and is always written, as false when unset.
	 */
	private boolean checked;

	public String getBoxLabel() {
		return boxLabel;
	}

	public void setBoxLabel(String boxLabel) {
		this.boxLabel = boxLabel;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getLabelAlign() {
		return labelAlign;
	}

	public void setLabelAlign(String labelAlign) {
		this.labelAlign = labelAlign;
	}

	public String getInputValue() {
		return inputValue;
	}

	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
