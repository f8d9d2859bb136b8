/*
 * Two-part identity of a dictionary entry, type plus key, which Dictionary inherits.
 */
package jes.pub.entity;

/** 字典项主键 (jes_dictionary: DICT_TYPE + DICT_KEY) */
public class DictionaryKey {
	private String dictType;

	private String dictKey;

	/**
	 * Leaves both parts null so the object can be filled through the setters.
	 */
	public DictionaryKey() {
		super();
	}

	public DictionaryKey(String dictType, String dictKey) {
		this.dictType = dictType;
		this.dictKey = dictKey;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}
}
