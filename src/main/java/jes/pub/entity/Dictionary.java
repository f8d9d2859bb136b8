/*
 * Extends the type-and-key identity of DictionaryKey with the stored value, an ssId and an oldKey
 * used while editing.
 */
package jes.pub.entity;

/** 字典项 (jes_dictionary) */
public class Dictionary extends DictionaryKey {
	/**
	 * Value stored against the inherited type and key.
	 */
	private String dictValue;

	private String ssId;

	/** 编辑前的键，新增行为 "_new_"，非表字段 */
	private String oldKey;

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}
}
