/*
 * Represents one log eigen as a serializable bean: its id, type, creation data, key text,
 * metadata, patches, maintainer, and free-text description, analysis and solution. The key text
 * and its hash are linked, since setKeyInfo recomputes keyHashcode from the new text.
 */
package com.mediatek.logeigen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class LogEigen implements Serializable {

	private static final long serialVersionUID = 9191856484565782709L;

	public static final int MAX_KEY_INFO_LENGTH = 2047;

	private long id;
	/**
	 * Normally derived by setKeyInfo, but setKeyHashcode can overwrite it afterwards, so the two
	 * fields agree only if setKeyHashcode is not later called with another value.
	 */
	private int keyHashcode;
	private EigenType eigenType;
	private Timestamp createTime;
	private String createTool;
	private String source;
	private String keyInfo;
	private String metadata;
	/**
	 * Raw List that starts as an empty ArrayList, so getPatchList is non-null until
	 * setPatchList(null) is called.
	 */
	private List patchList = new ArrayList();
	private String maintainer;
	private String description;
	private String analysis;
	private String solution;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getKeyHashcode() {
		return keyHashcode;
	}
	public void setKeyHashcode(int keyHashcode) {
		this.keyHashcode = keyHashcode;
	}
	public EigenType getEigenType() {
		return eigenType;
	}
	public void setEigenType(EigenType eigenType) {
		this.eigenType = eigenType;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getKeyInfo() {
		return keyInfo;
	}
	/**
	 * Uses String.hashCode, so "abc" yields 96354; a null argument clears keyInfo but leaves the
	 * previous hash in place.
	 */
	public void setKeyInfo(String keyInfo) {
		this.keyInfo = keyInfo;
		if ( this.keyInfo != null ) {
			this.keyHashcode = this.keyInfo.hashCode();
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public String getSolution() {
		return solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}
	public String getMetadata() {
		return metadata;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	public String getCreateTool() {
		return createTool;
	}
	public void setCreateTool(String createTool) {
		this.createTool = createTool;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list change this eigen too;
	 * setPatchList likewise keeps the caller's list rather than a copy.
	 */
	public List getPatchList() {
		return patchList;
	}
	public void setPatchList(List patchList) {
		this.patchList = patchList;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getMaintainer() {
		return maintainer;
	}
	public void setMaintainer(String maintainer) {
		this.maintainer = maintainer;
	}

	@Override
	public String toString() {
		return "LogEigen [id=" + id + ", keyHashcode=" + keyHashcode
				+ ", eigenType=" + eigenType + ", createTime=" + createTime
				+ ", createTool=" + createTool + ", source=" + source
				+ ", keyInfo=" + keyInfo + ", metadata=" + metadata
				+ ", patchList=" + patchList + ", maintainer=" + maintainer
				+ ", description=" + description + ", analysis=" + analysis
				+ ", solution=" + solution + "]";
	}
	
}
