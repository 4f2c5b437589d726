/*
 * A mutable holder whose setters store values unchanged. With no declared serialVersionUID, Java
 * derives one from the class shape, so adding or removing a field changes the serialized form.
 */
package com.dranonex.android.busanbus.beans;

import java.io.Serializable;

/**
 * Plain value holder for one stop of BUSSTOP. Serializable because it travels as the
 * "stopItem" Intent extra.
 */
public class ListBusStop implements Serializable {
	private String stopNo;
	private String stopId;
	private String stopName;
	private double lat;
	private double lon;
	private String throughBusId;
	/**
	 * bStopId is a third identifier kept apart from stopId and stopNo. Its accessors are spelled
	 * getbStopId and setbStopId.
	 */
	private String bStopId;
	/**
	 * distance is stored, not computed. The class never derives it from lat and lon, so it holds
	 * whatever the caller set, 0.0 by default.
	 */
	private double distance;
	
	public String getStopNo() {
		return stopNo;
	}
	public void setStopNo(String stopNo) {
		this.stopNo = stopNo;
	}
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
	public String getThroughBusId() {
		return throughBusId;
	}
	public void setThroughBusId(String throughBusId) {
		this.throughBusId = throughBusId;
	}
	public String getbStopId() {
		return bStopId;
	}
	public void setbStopId(String bStopId) {
		this.bStopId = bStopId;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
