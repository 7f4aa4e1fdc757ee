/*
 * Carries descriptive data about one eservice record as a serializable bean: identifiers, platform
 * and branch, customer, assignment, state, solution categories and free metadata. Every setter
 * stores its argument as given except the platform setter, which lower-cases it and skips null.
 * toSimpleString builds a short one-line summary from a subset of fields, while toString dumps
 * them all.
 */
package com.mediatek.logeigen.entity;

import java.io.Serializable;

public class EserviceInfo implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after compatible edits; changing it makes
	 * previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -8716546391277933966L;
	private String eserviceId;
	private String modemVersion;
	private String mediatekPlatfrom;
	private String mediatekBranch;
	/**
	 * Primitive, so it reads 0 until set and cannot be null like the other fields.
	 */
	private int androidSdk;
	private String customer;
	private String buildType;
	private String patch;
	private String assignTeam;
	private String assignOwner;
	private String state;
	private String solutionCategory;
	private String solutionCategory2;
	private String metaData;

	public String getEserviceId() {
		return eserviceId;
	}
	public void setEserviceId(String eserviceId) {
		this.eserviceId = eserviceId;
	}
	public String getModemVersion() {
		return modemVersion;
	}
	public void setModemVersion(String modemVersion) {
		this.modemVersion = modemVersion;
	}
	public String getMediatekPlatfrom() {
		return mediatekPlatfrom;
	}
	/**
	 * Lower-cases before storing, so "MT6765" is kept as "mt6765"; a null argument is ignored and
	 * leaves the previous value in place instead of clearing it.
	 */
	public void setMediatekPlatfrom(String mediatekPlatfrom) {
		if ( mediatekPlatfrom != null )
			this.mediatekPlatfrom = mediatekPlatfrom.toLowerCase();
	}
	public String getMediatekBranch() {
		return mediatekBranch;
	}
	public void setMediatekBranch(String mediatekBranch) {
		this.mediatekBranch = mediatekBranch;
	}
	public int getAndroidSdk() {
		return androidSdk;
	}
	public void setAndroidSdk(int androidSdk) {
		this.androidSdk = androidSdk;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getPatch() {
		return patch;
	}
	public void setPatch(String patch) {
		this.patch = patch;
	}
	public String getMetaData() {
		return metaData;
	}
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}


	public String getBuildType() {
		return buildType;
	}
	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}

	public String getAssignTeam() {
		return assignTeam;
	}
	public void setAssignTeam(String assignTeam) {
		this.assignTeam = assignTeam;
	}
	
	/**
	 * Starts with eserviceId unconditionally, which prints "null" when unset, then appends
	 * platform/branch, customer, team/owner and patch, each only when present; a pair is skipped
	 * unless both halves are non-null, and patch is skipped when empty. For id "A1", platform
	 * "mt6765", branch "b1", customer null, owner null and patch "", the result is "A1 mt6765/b1".
	 * Modem version, SDK, build type, state, solution categories and metadata never appear here.
	 */
	public String toSimpleString() {
		StringBuilder sb = new StringBuilder();
		sb.append(eserviceId);
		
		if ( mediatekPlatfrom != null && mediatekBranch != null  ) {
			sb.append(" ").append(mediatekPlatfrom).append("/").append(mediatekBranch);
		}
		
		if ( customer != null ) {
			sb.append(" from:").append(customer);
		}
		
		if ( assignTeam != null && assignOwner != null ) {
			sb.append(" assign:").append(assignTeam).append("/").append(assignOwner);
		}
		
		if ( patch != null && patch.isEmpty() == false ) {
			sb.append(" patch:").append(patch);
		}
		
		return sb.toString();
	}
	public String getAssignOwner() {
		return assignOwner;
	}
	public void setAssignOwner(String assignOwner) {
		this.assignOwner = assignOwner;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSolutionCategory() {
		return solutionCategory;
	}
	public void setSolutionCategory(String solutionCategory) {
		this.solutionCategory = solutionCategory;
	}
	public String getSolutionCategory2() {
		return solutionCategory2;
	}
	public void setSolutionCategory2(String solutionCategory2) {
		this.solutionCategory2 = solutionCategory2;
	}
	@Override
	public String toString() {
		return "EserviceInfo [eserviceId=" + eserviceId + ", modemVersion="
				+ modemVersion + ", mediatekPlatfrom=" + mediatekPlatfrom
				+ ", mediatekBranch=" + mediatekBranch + ", androidSdk="
				+ androidSdk + ", customer=" + customer + ", buildType="
				+ buildType + ", patch=" + patch + ", assignTeam=" + assignTeam
				+ ", assignOwner=" + assignOwner + ", state=" + state
				+ ", solutionCategory=" + solutionCategory
				+ ", solutionCategory2=" + solutionCategory2 + ", metaData="
				+ metaData + "]";
	}

	
	
}
