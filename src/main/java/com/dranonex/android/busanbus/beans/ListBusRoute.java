/*
 * A mutable holder for one route stop and the bus data shown against it. Every setter stores its
 * argument unchanged and nothing is computed.
 */
package com.dranonex.android.busanbus.beans;

/**
 * Plain value holder for one stop of a line's route, with the bus shown on it.
 */
public class ListBusRoute {
	private String stopId;
	private String stopName;
	/**
	 * lat and lon default to 0.0, so a row whose coordinates were never set sits at 0,0 rather
	 * than being flagged.
	 */
	private double lat;
	private double lon;
	/**
	 * isNow is an int rather than a boolean and is returned exactly as set; no value is checked.
	 */
	private int isNow;
	private String busNumber;
	/**
	 * remainSeat is a String rather than a number, so any text, including an empty one, passes
	 * through unchanged.
	 */
	private String remainSeat;
	private boolean isHandicap;
	/**
	 * delay is an int kept as given, with no range check, and is 0 by default.
	 */
	private int delay;
	private String arrival;
	
	public String getStopId() {
		return stopId;
	}
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getIsNow() {
		return isNow;
	}
	public void setIsNow(int isNow) {
		this.isNow = isNow;
	}
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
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
	public String getArrival() {
		return arrival;
	}
	public void setArrival(String arrival) {
		this.arrival = arrival;
	}
}
