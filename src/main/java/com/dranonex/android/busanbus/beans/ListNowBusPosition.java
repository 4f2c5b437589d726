/*
 * Plain getter and setter holder for one bus's number, its current and previous stop names, its
 * current stop number, a delay count, a boolean flag and a seat value. Fields are independent and
 * unvalidated, and reference fields are null until set.
 */
package com.dranonex.android.busanbus.beans;

public class ListNowBusPosition {
	private String busNumber;
	private String currStopName;
	private String prevStopName;
	private String currStopNo;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int delay;
	/**
	 * Read through getIsHandicap rather than an is-prefixed getter, so code matching bean accessor
	 * names sees the property as "isHandicap".
	 */
	private boolean isHandicap;
	/**
	 * Kept as a String; nothing here parses it or checks that it is numeric.
	 */
	private String remainSeat;
	
	public String getRemainSeat() {
		return remainSeat;
	}
	public void setRemainSeat(String remainSeat) {
		this.remainSeat = remainSeat;
	}
	public boolean getIsHandicap() {
		return isHandicap;
	}
	public void setIsHandicap(boolean isHandicap) {
		this.isHandicap = isHandicap;
	}
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public String getCurrStopNo() {
		return currStopNo;
	}
	public void setCurrStopNo(String currStopNo) {
		this.currStopNo = currStopNo;
	}
	public String getPrevStopName() {
		return prevStopName;
	}
	public void setPrevStopName(String prevStopName) {
		this.prevStopName = prevStopName;
	}
	public String getCurrStopName() {
		return currStopName;
	}
	public void setCurrStopName(String currStopName) {
		this.currStopName = currStopName;
	}
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}

}
