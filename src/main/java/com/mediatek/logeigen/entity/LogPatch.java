/*
 * Ties one patch string to the LogEigen it belongs to and to a mediatekBranch and a modemBranch,
 * and serializes with them.
 */
package com.mediatek.logeigen.entity;

import java.io.Serializable;

public class LogPatch implements Serializable {
	private static final long serialVersionUID = 9047001166096017273L;

	public static final String DEFAULT_BRANCH = "default";

    private LogEigen logEigen;
    private String patch;
    private String mediatekBranch;
    private String modemBranch;

	public LogEigen getLogEigen() {
		return logEigen;
	}
	public void setLogEigen(LogEigen logEigen) {
		this.logEigen = logEigen;
	}

	public String getPatch() {
		return patch;
	}
	public void setPatch(String patch) {
		this.patch = patch;
	}
	public String getMediatekBranch() {
		return mediatekBranch;
	}
	public void setMediatekBranch(String mediatekBranch) {
		this.mediatekBranch = mediatekBranch;
	}
	public String getModemBranch() {
		return modemBranch;
	}
	public void setModemBranch(String modemBranch) {
		this.modemBranch = modemBranch;
	}
	
	/**
	 * Joins mediatekBranch and patch with a tab, so branch "default" and patch "p1" give
	 * "default\tp1"; a null field prints as "null".
	 */
	public String toSimpleString() {
		StringBuilder sb = new StringBuilder();
		sb.append(mediatekBranch).append("\t").append(patch);
		return sb.toString();
	}

}
