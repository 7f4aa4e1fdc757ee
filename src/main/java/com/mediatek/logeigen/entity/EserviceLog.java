/*
 * Pairs one LogEigen with one EserviceInfo and records when the eservice was submitted, three
 * flags and a rank. setRank clamps every value into the MIN_LOG_RANK..MAX_LOG_RANK range. The
 * named rank levels all lie inside it, with the lowest and highest equal to the bounds.
 */
package com.mediatek.logeigen.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class EserviceLog implements Serializable {

	private static final long serialVersionUID = -996281145884530385L;
	public static final int MAX_LOG_RANK = 10;
    public static final int MIN_LOG_RANK = -10;
    /**
     * Matches the field's default, so a log whose rank was never set reads as unknown.
     */
    public static final int UNKNOWN_LOG_RANK = 0;
    public static final int NO_ANY_ANALYSIS_RANK = -10;
    public static final int SHOULD_NO_ANALYSIS_RANK = -5;
    public static final int SHOULD_ANALYSIS_RANK = 5;
    public static final int ANALYSIS_AND_RESOLVED = 10;
    
	private LogEigen eigen;
    private EserviceInfo eservice;
    private boolean firstCreate;	// This means the eigen is the first time create of the eservice.
    private Timestamp submitDate;
    private int rank;
    private boolean checked; // This means this eigen has been reviewed before this eservice submit.
    private boolean hit;	// This means this eigen just use to resolved the eservice that is submit after eigen create.

    /**
     * Leaves both references and submitDate null, every flag false and rank 0.
     */
    public EserviceLog() {
	}

	/**
	 * Leaves rank at 0 and checked and hit at false; those are set separately.
	 */
	public EserviceLog(LogEigen eigen,EserviceInfo eservice,boolean firstCreate,Timestamp submitDate)
	{
		super();
		this.eigen = eigen;
		this.eservice = eservice;
		this.firstCreate = firstCreate;
		this.submitDate = submitDate;
	}

	public LogEigen getEigen() {
		return eigen;
	}
	public void setEigen(LogEigen eigen) {
		this.eigen = eigen;
	}
	public EserviceInfo getEservice() {
		return eservice;
	}
	public void setEservice(EserviceInfo eservice) {
		this.eservice = eservice;
	}
	public boolean isFirstCreate() {
		return firstCreate;
	}
	public void setFirstCreate(boolean firstCreate) {
		this.firstCreate = firstCreate;
	}
	public Timestamp getSubmitDate() {
		return submitDate;
	}
	public void setSubmitDate(Timestamp submitDate) {
		this.submitDate = submitDate;
	}
	public int getRank() {
		return rank;
	}
	/**
	 * Clamps instead of rejecting: 15 is stored as 10, -12 as -10, and 3 unchanged.
	 */
	public void setRank(int rank) {
        if ( rank > MAX_LOG_RANK ) {
            this.rank = MAX_LOG_RANK;
        }
        else if ( rank < MIN_LOG_RANK ) {
            this.rank = MIN_LOG_RANK;
        }
        else {
            this.rank = rank;
        }
	}
    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
	public boolean isHit() {
		return hit;
	}
	public void setHit(boolean hit) {
		this.hit = hit;
	}
	
}
