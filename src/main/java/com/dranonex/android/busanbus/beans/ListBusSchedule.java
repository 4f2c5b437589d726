package com.dranonex.android.busanbus.beans;

/**
 * Plain value holder for the first and last bus times at one stop.
 */
public class ListBusSchedule {
	private String busStopName;
	private String busStartTime;
	private String busEndTime;
	
	public String getBusStopName() {
		return busStopName;
	}
	public void setBusStopName(String busStopName) {
		this.busStopName = busStopName;
	}
	public String getBusStartTime() {
		return busStartTime;
	}
	public void setBusStartTime(String busStartTime) {
		this.busStartTime = busStartTime;
	}
	public String getBusEndTime() {
		return busEndTime;
	}
	public void setBusEndTime(String busEndTime) {
		this.busEndTime = busEndTime;
	}
}
