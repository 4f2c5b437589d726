/*
 * Holds two numbered slots (suffix 1 and 2), each with a bus number, current stop name, remaining
 * stop count and remaining time, plus line and bus identifiers and a status message. Reset blanks
 * only the numbered slots and restores the initial message. The identifying fields (busId, linenm,
 * lineId, moveDir, busName, direction, busType) survive Reset, so one instance can be cleared
 * without losing which line it describes.
 */
package com.dranonex.android.busanbus.beans;

public class ListNowBusTime {
	private String busId;
	private String busNo1;
	private String busNo2;
	private String nowStopName1;
	private String nowStopName2;
	/**
	 * Uppercase field names, but the accessors are getRemainStopCount1 and getRemainStopCount2, so
	 * callers use those names. The setters assign without "this." because the lowercase parameter
	 * does not shadow the field.
	 */
	private String RemainStopCount1;
	private String RemainStopCount2;
	private String remainTime1;
	private String remainTime2;
	/**
	 * Same placeholder text that Reset writes back; change both places together or a fresh object
	 * and a reset object will show different messages.
	 */
	private String message = "조회중...";
	private String linenm;
	private String lineId;
	/**
	 * moveDir and busType are primitive ints, so they read 0 until set.
	 */
	private int moveDir;
	private String busName;
	private String direction;
	private int busType;
	
	public String getLinenm() {
		return linenm;
	}
	public void setLinenm(String linenm) {
		this.linenm = linenm;
	}
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public int getMoveDir() {
		return moveDir;
	}
	public void setMoveDir(int moveDir) {
		this.moveDir = moveDir;
	}	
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
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getBusNo1() {
		return busNo1;
	}
	public void setBusNo1(String busNo1) {
		this.busNo1 = busNo1;
	}
	public String getBusNo2() {
		return busNo2;
	}
	public void setBusNo2(String busNo2) {
		this.busNo2 = busNo2;
	}
	public String getNowStopName1() {
		return nowStopName1;
	}
	public void setNowStopName1(String nowStopName1) {
		this.nowStopName1 = nowStopName1;
	}
	public String getNowStopName2() {
		return nowStopName2;
	}
	public void setNowStopName2(String nowStopName2) {
		this.nowStopName2 = nowStopName2;
	}
	public String getRemainStopCount1() {
		return RemainStopCount1;
	}
	public void setRemainStopCount1(String remainStopCount1) {
		RemainStopCount1 = remainStopCount1;
	}
	public String getRemainStopCount2() {
		return RemainStopCount2;
	}
	public void setRemainStopCount2(String remainStopCount2) {
		RemainStopCount2 = remainStopCount2;
	}
	public String getRemainTime1() {
		return remainTime1;
	}
	public void setRemainTime1(String remainTime1) {
		this.remainTime1 = remainTime1;
	}
	public String getRemainTime2() {
		return remainTime2;
	}
	public void setRemainTime2(String remainTime2) {
		this.remainTime2 = remainTime2;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Sets the slot fields to empty strings rather than null, so after Reset their getters return
	 * "" where a never-filled instance returns null.
	 */
	public void Reset() {
		this.busNo1 = "";
		this.busNo2 = "";
		this.nowStopName1 = "";
		this.nowStopName2 = "";
		this.RemainStopCount1 = "";
		this.RemainStopCount2 = "";
		this.remainTime1 = "";
		this.remainTime2 = "";
		// Restores the constructor-time placeholder so the object looks the same as a new one.
		this.message = "조회중...";
	}
}
