/*
 * Holds a stored file's metadata together with its whole content as a byte array, plus a server
 * URL that is not saved to the table. Jackson skips unknown JSON properties instead of failing
 * when it builds this object.
 */
package jes.pub.entity;

import java.math.BigDecimal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** 存储文件 (jes_file_expand) */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileExpand {
	private String ssId;

	private String fileKey;

	private String fileName;

	private String filePath;

	private String fileDesc;

	/**
	 * Stored as a BigDecimal, so the length is not limited to the range of an int.
	 */
	private BigDecimal fileLength;

	private String lastModifyDate;

	private byte[] fileBlob;

	/** 服务器资源地址，非表字段 */
	private String appSupportUrl;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public BigDecimal getFileLength() {
		return fileLength;
	}

	public void setFileLength(BigDecimal fileLength) {
		this.fileLength = fileLength;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	/**
	 * Returns the array itself, not a copy, so changes the caller makes show up in this object.
	 */
	public byte[] getFileBlob() {
		return fileBlob;
	}

	/**
	 * Keeps the caller's array reference, so the whole content stays in memory.
	 */
	public void setFileBlob(byte[] fileBlob) {
		this.fileBlob = fileBlob;
	}

	public String getAppSupportUrl() {
		return appSupportUrl;
	}

	public void setAppSupportUrl(String appSupportUrl) {
		this.appSupportUrl = appSupportUrl;
	}
}
