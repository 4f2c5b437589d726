/*
 * Read-only queries against the SQLite file "bsbus.sqlite", covering the tables BUSSTOP, BUSROUTE,
 * BUSLINE and BUSTIME, with each result row copied by column position into a bean. Every query
 * method opens a fresh connection through getConnection and keeps it and its cursor in the db and
 * rs fields. Each method then calls destroy in finally, which closes both. Exceptions are printed
 * and swallowed, so a failed query looks like no data to the caller: an empty list, null, false,
 * the default 1 or an unfilled bean, depending on the method.
 */
package com.dranonex.android.busanbus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranonex.android.busanbus.beans.ListBusLine;
import com.dranonex.android.busanbus.beans.ListBusRoute;
import com.dranonex.android.busanbus.beans.ListBusSchedule;
import com.dranonex.android.busanbus.beans.ListBusStop;

import java.util.ArrayList;

public class DBBusInfo {
	/**
	 * Passed unchanged as the file mode argument of Context.openOrCreateDatabase.
	 */
	private int mode;
	/**
	 * db and rs are shared by all query methods so destroy can close whatever the latest call
	 * opened; each query overwrites them.
	 */
	private SQLiteDatabase db = null;
	private Cursor rs = null;
	private Context context;
	
	public DBBusInfo(int mode, Context context) {
		this.context = context;
		this.mode = mode;
	}
	
	/**
	 * openOrCreateDatabase creates an empty file if none exists. Queries against it then fail with
	 * a missing-table error, which the callers catch and turn into empty results.
	 */
	public SQLiteDatabase getConnection() {
		return context.openOrCreateDatabase("bsbus.sqlite", mode, null);
	}

	/**
	 * Returns the first matching stop, or null when no row matches or the query throws.
	 */
	public ListBusStop select_busstop_stopId(String stopId) {
		db = this.getConnection();
		ListBusStop item = null;
		try {
			// The getString and getDouble indexes below depend on this column order; reorder both
			// together.
			rs = db.rawQuery("SELECT stopNo, stopId, stopName, lat, lon, throughBusId, bstopId FROM BUSSTOP WHERE stopId=?", new String[] { stopId });
			if (rs.moveToNext()){
				item = new ListBusStop();
				item.setStopNo(rs.getString(0)); 
				item.setStopId(rs.getString(1));
				item.setStopName(rs.getString(2));
				item.setLat(rs.getDouble(3));
				item.setLon(rs.getDouble(4));
				item.setThroughBusId(rs.getString(5));
				item.setbStopId(rs.getString(6));
			}
		}catch(Exception ex) { ex.printStackTrace(); }
		finally{
			destroy();
		}
		return item;
	}	
	public ArrayList<ListBusStop> select_busstop_list_keyWord(String keyWord) {
		db = this.getConnection();		
		ArrayList<ListBusStop> items = new ArrayList<ListBusStop>();
		try{
			// An empty keyword returns every stop. A null keyword throws inside the try, which is
			// caught, so an empty list comes back.
			if(keyWord.equals("")) {
				rs = db.rawQuery("SELECT stopNo, stopId, stopName, lat, lon, throughBusId, bstopId FROM BUSSTOP ORDER BY stopNo ASC", null);
			}else {
				// The keyword is wrapped as %keyword%, so any stopName containing it matches. A %
				// or _ typed in the keyword also acts as a wildcard, since it is not escaped.
				rs = db.rawQuery("SELECT stopNo, stopId, stopName, lat, lon, throughBusId, bstopId FROM BUSSTOP where stopName like ? ORDER BY stopNo ASC", new String[] { "%" + keyWord + "%" });
			}
			
			// moveToNext moves onto the first row, and the do-while reads that row before
			// advancing again, so no row is skipped; an empty result leaves the list empty.
			if(rs.moveToNext()) {
				do{
					ListBusStop item = new ListBusStop();
					item.setStopNo(rs.getString(0)); // 정류장 번호
					item.setStopId(rs.getString(1)); // 정류장 ID
					item.setStopName(rs.getString(2)); // 정류장 명
					item.setLat(rs.getDouble(3)); // 위도
					item.setLon(rs.getDouble(4)); // 경도
					item.setThroughBusId(rs.getString(5));
					item.setbStopId(rs.getString(6));
					
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;
	}
	
	public ArrayList<ListBusStop> select_busstop_list_stopNo(String stopNo) {
		db = this.getConnection();		
		ArrayList<ListBusStop> items = new ArrayList<ListBusStop>();
		try{
			// Exact match on stopNo; a list is returned because more than one row may share the
			// number.
			rs = db.rawQuery("SELECT stopNo, stopId, stopName, lat, lon, throughBusId, bstopId FROM BUSSTOP where stopNo =? ORDER BY stopno ASC", new String[] { stopNo });
			if(rs.moveToNext()) {
				do{
					ListBusStop item = new ListBusStop();
					item.setStopNo(rs.getString(0)); // 정류장 번호
					item.setStopId(rs.getString(1)); // 정류장 ID
					item.setStopName(rs.getString(2)); // 정류장 명
					item.setLat(rs.getDouble(3)); // 위도
					item.setLon(rs.getDouble(4)); // 경도
					item.setThroughBusId(rs.getString(5));
					item.setbStopId(rs.getString(6));
					
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;
	}
	
	public ArrayList<ListBusStop> select_busstop_list_all() {
		db = this.getConnection();		
		ArrayList<ListBusStop> items = new ArrayList<ListBusStop>();
		try{
			// Sorted by stopName, unlike the keyword search, which sorts by stopNo.
			rs = db.rawQuery("SELECT stopNo, stopId, stopName, lat, lon, throughBusId, bstopId FROM BUSSTOP ORDER BY stopName ASC", null);
			if(rs.moveToNext()) {
				do{
					ListBusStop item = new ListBusStop();
					item.setStopNo(rs.getString(0)); // 정류장 번호
					item.setStopId(rs.getString(1)); // 정류장 ID
					item.setStopName(rs.getString(2)); // 정류장 명
					item.setLat(rs.getDouble(3)); // 위도
					item.setLon(rs.getDouble(4)); // 경도
					item.setThroughBusId(rs.getString(5));
					item.setbStopId(rs.getString(6));
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;
	}

	/**
	 * Always returns a non-null bean. It walks every row with this exact name and overwrites lon
	 * and lat each time, so the last row returned wins. With no match, the bean keeps whatever
	 * coordinates ListBusStop starts with.
	 */
	public ListBusStop select_busstopCoordinate(String stopName) {
		db = this.getConnection();	
		ListBusStop item = new ListBusStop();
		try {
			// Columns come back as lon then lat, the reverse of the other stop queries; indexes 0
			// and 1 below follow this order.
			rs = db.rawQuery("SELECT lon,lat FROM BUSSTOP where stopName =?", new String[] { stopName });
			if(rs.moveToNext()) {
				do {
					item.setLon(rs.getDouble(0));
					item.setLat(rs.getDouble(1));
				}while(rs.moveToNext());
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		finally {
			destroy();
		}
		return item;
	}

	public ArrayList<ListBusRoute> select_busroute_busId(String busId, int direction) {
		db = this.getConnection();
		ArrayList<ListBusRoute> items = new ArrayList<ListBusRoute>();
		try{
			// direction is an int concatenated into the SQL while busId is bound as a parameter;
			// stops come back in route order by seq.
			rs = db.rawQuery("SELECT stopId, stopName, lat, lon FROM BUSROUTE where busId = ? and direction =" + direction + " ORDER BY seq ASC", new String[] { busId });
			if(rs.moveToNext()) {
				do{
					ListBusRoute item = new ListBusRoute();
					item.setStopId(rs.getString(0)); // 정류장 ID
					item.setStopName(rs.getString(1)); // 정류장 명
					item.setLat(rs.getDouble(2)); // 위도
					item.setLon(rs.getDouble(3)); // 경도
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;		
	}
	
	public boolean hasDirection(String busId, int direction) {
		db = this.getConnection();
		boolean result = false;
		try{
			// count(*) always yields exactly one row, so the result is true only when at least one
			// route row exists for this line and direction.
			rs = db.rawQuery("SELECT count(*) FROM BUSROUTE where busId = ? and direction =" + direction, new String[] { busId });
			if(rs.moveToNext()) {
				result = rs.getInt(0) > 0;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return result;		
	}
	
	/**
	 * Falls back to 1 when the stop is not on the line or the query fails. If the stop appears in
	 * more than one direction, the first row SQLite returns wins, since there is no ORDER BY.
	 */
	public int getDirection(String busId, String stopId) {
		db = this.getConnection();
		int result = 1;
		try{
			String sqlText = "SELECT direction FROM BUSROUTE WHERE busId = ? and stopId = ?";
			rs = db.rawQuery(sqlText, new String[] { busId, stopId });
			if(rs.moveToNext()) {
				result = rs.getInt(0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return result;		
	}

	public ArrayList<ListBusLine> select_busline_list(String keyWord) {
		db = this.getConnection();
		ArrayList<ListBusLine> items = new ArrayList<ListBusLine>();
		try{
			// Same empty-or-substring rule as the stop keyword search, applied to busName; this
			// matches "1" in "10" and "100".
			if(keyWord.equals("")) {
				rs = db.rawQuery("SELECT busId, busType, busName, startStop, endStop, term, company, linenm, lineid, firstTime, lastTime "+
						" FROM BUSLINE ORDER BY busName ASC" ,null);
			}else {
				rs = db.rawQuery("SELECT busId, busType, busName, startStop, endStop, term, company, linenm, lineid, firstTime, lastTime "+
						" FROM BUSLINE where busName like ? ORDER BY busName ASC" , new String[] { "%" + keyWord + "%" });
			}
			// Eleven columns are read by position, matching the SELECT list; the same mapping is
			// repeated in the three other BUSLINE readers.
			if(rs.moveToNext()) {
				do{
					ListBusLine item = new ListBusLine();
					item.setBusId(rs.getString(0));
					item.setBusType(rs.getInt(1));
					item.setBusName(rs.getString(2));
					item.setStartStop(rs.getString(3));
					item.setEndStop(rs.getString(4));
					item.setTerm(rs.getString(5));
					item.setCompany(rs.getString(6));
					item.setLinenm(rs.getString(7));
					item.setLineid(rs.getString(8));
					item.setFirstTime(rs.getString(9));
					item.setLastTime(rs.getString(10));
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;
	}
	
	/**
	 * Exact busName match; every line sharing that name is returned.
	 */
	public ArrayList<ListBusLine> select_busline_list_matched(String busName){
		db = this.getConnection();
		ArrayList<ListBusLine> items = new ArrayList<ListBusLine>();
		try{
			rs = db.rawQuery("SELECT busId, busType, busName, startStop, endStop, term, company, linenm, lineid, firstTime, lastTime "+
					" FROM BUSLINE where busName = ? ORDER BY busName ASC" , new String[] { busName });
			if(rs.moveToNext()) {
				do{
					ListBusLine item = new ListBusLine();
					item.setBusId(rs.getString(0));
					item.setBusType(rs.getInt(1));
					item.setBusName(rs.getString(2));
					item.setStartStop(rs.getString(3));
					item.setEndStop(rs.getString(4));
					item.setTerm(rs.getString(5));
					item.setCompany(rs.getString(6));
					item.setLinenm(rs.getString(7));
					item.setLineid(rs.getString(8));
					item.setFirstTime(rs.getString(9));
					item.setLastTime(rs.getString(10));
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return items;		
	}

	public ArrayList<ListBusSchedule> select_busschedule_busId(String busId) {
		db = this.getConnection();
		ArrayList<ListBusSchedule> items = new ArrayList<ListBusSchedule>();
		
		try {
			// No ORDER BY, so rows come back in whatever order SQLite produces.
			rs = db.rawQuery("SELECT stopName, startTime, endTime FROM BUSTIME where busId = ?", new String[] { busId });
			if(rs.moveToNext()) {
				do {
					ListBusSchedule item = new ListBusSchedule();
					item.setBusStopName(rs.getString(0));
					item.setBusStartTime(rs.getString(1));
					item.setBusEndTime(rs.getString(2));	
					items.add(item);
				}while(rs.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		
		return items;
	}
	
	public ListBusLine select_busline_busId(String busId) {
		db = this.getConnection();
		// Starts null, so a missing busId returns null.
		ListBusLine item = null;
		try{
			rs = db.rawQuery("SELECT busId, busType, busName, startStop, endStop, term, company, linenm, lineid, firstTime, lastTime "+
					" FROM BUSLINE where busId = ?" , new String[] { busId });
			if(rs.moveToNext()) {
				item = new ListBusLine();
				item.setBusId(rs.getString(0));
				item.setBusType(rs.getInt(1));
				item.setBusName(rs.getString(2));
				item.setStartStop(rs.getString(3));
				item.setEndStop(rs.getString(4));
				item.setTerm(rs.getString(5));
				item.setCompany(rs.getString(6));
				item.setLinenm(rs.getString(7));
				item.setLineid(rs.getString(8));
				item.setFirstTime(rs.getString(9));
				item.setLastTime(rs.getString(10));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return item;
	}
	
	public ListBusLine select_busline_busName(String busName) {
		db = this.getConnection();
		// Starts as an empty bean rather than null, so a missing busName returns a blank
		// ListBusLine, unlike select_busline_busId. Callers must check its fields, not test for
		// null.
		ListBusLine item = new ListBusLine();
		try
		{
			rs = db.rawQuery("SELECT busId, busType, busName, startStop, endStop, term, company, linenm, lineid, firstTime, lastTime "+
					" FROM BUSLINE where busName = ?" , new String[] { busName });
			if(rs.moveToNext()) 
			{
				// A match replaces the placeholder with a fresh bean; only the first matching row
				// is used.
				item = new ListBusLine();
				item.setBusId(rs.getString(0));
				item.setBusType(rs.getInt(1));
				item.setBusName(rs.getString(2));
				item.setStartStop(rs.getString(3));
				item.setEndStop(rs.getString(4));
				item.setTerm(rs.getString(5));
				item.setCompany(rs.getString(6));
				item.setLinenm(rs.getString(7));
				item.setLineid(rs.getString(8));
				item.setFirstTime(rs.getString(9));
				item.setLastTime(rs.getString(10));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			destroy();
		}
		return item;		
	}

	/**
	 * Closes the cursor before its database. The fields are not reset to null, so a later destroy
	 * closes the same objects again; failures are printed only.
	 */
	public void destroy(){
		try {
			if(rs != null)
				rs.close();
			if(db != null)
				db.close();
		}catch(Exception ex) { ex.printStackTrace(); }	
	}
}
