/*
 * A mutable holder filled one setter at a time. No field is validated or derived, so unset String
 * fields read back as null and busType as 0.
 */
package com.dranonex.android.busanbus.beans;

/**
 * Plain value holder for one bus line row of BUSLINE.
 */
public class ListBusLine {
	private String busId;
	/**
	 * This is the only numeric field. It is stored as given with no range check and is 0 when
	 * never set.
	 */
	private int busType;
	private String busName;
	private String startStop;
	private String endStop;
	private String term;
	private String company;
	/**
	 * linenm and lineid are separate fields from busName and busId, so setting one pair never
	 * changes the other.
	 */
	private String linenm;
	private String lineid;
	/**
	 * firstTime and lastTime are plain strings, so no time format and no ordering between them is
	 * enforced here.
	 */
	private String firstTime;
	private String lastTime;
	
	public String getBusId() {
		return busId;
	}
	public void setBusId(String busId) {
		this.busId = busId;
	}
	public int getBusType() {
		return busType;
	}
	public void setBusType(int busType) {
		this.busType = busType;
	}
	public String getBusName() {
		return busName;
	}
	public void setBusName(String busName) {
		this.busName = busName;
	}
	public String getStartStop() {
		return startStop;
	}
	public void setStartStop(String startStop) {
		this.startStop = startStop;
	}
	public String getEndStop() {
		return endStop;
	}
	public void setEndStop(String endStop) {
		this.endStop = endStop;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getLinenm() {
		return linenm;
	}
	public void setLinenm(String linenm) {
		this.linenm = linenm;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
