/*
 * Reads and writes the FAVORITE table through the connection provided by the FavoriteDB
 * superclass. Each method opens its own connection, runs one statement or one batch, and closes
 * it. Failures are printed and reported as false or an empty list. The seq column sets display
 * order: inserts use 100, and UpdateFavoriteSeq renumbers entries from 1 in list order.
 */
package com.dranonex.android.busanbus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranonex.android.busanbus.beans.ListFavorite;

import java.util.ArrayList;

public class DBFavorite extends FavoriteDB {

	/**
	 * Reassigned by every method, holding the connection of the call in progress.
	 */
	private SQLiteDatabase _db = null;
	
	public DBFavorite(int mode, Context context) {
		super(mode, context);
	}

	public ArrayList<ListFavorite> select_favorite(int type)
	{
		_db = this.getConnection();
		Cursor cur = null;
		ArrayList<ListFavorite> items = new ArrayList<ListFavorite>();

		try
		{
			// type 0 selects all rows, 1 rows with type above 0, and 2 rows with type 0. Any other
			// value leaves cur null, so cur.moveToNext throws, which is caught, and an empty list
			// returns.
			if(type == 0)
			{
				cur = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE ORDER BY seq asc", null);
			}
			else if(type == 1)
			{
				cur = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE WHERE type > 0 ORDER BY seq asc", null);
			}
			else if(type == 2)
			{
				cur = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE WHERE type = 0 ORDER BY seq asc", null);
			}
			
			if(cur.moveToNext())
			{
				do{
					ListFavorite item = new ListFavorite();
					item.setRowid(cur.getInt(0)); 
					item.setType(cur.getInt(1)); 
					item.setTitle(cur.getString(2)); 
					item.setSubtitle(cur.getString(3)); 
					item.setId(cur.getString(4)); 
					item.setSeq(cur.getInt(5)); 
					
					items.add(item);
				}while(cur.moveToNext());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(cur != null)
				cur.close();
			if(_db.isOpen())
				_db.close();
		}
		return items;
	}

	public boolean insert_favorite(ListFavorite item) 
	{
		_db = this.getConnection();
		try
		{
			// New rows get seq 100, so they sort after renumbered entries while fewer than 100
			// exist. For example, after renumbering 1..5 a new favorite lands last; several new
			// ones tie at 100.
			String sql = "INSERT INTO FAVORITE (type,title,subtitle,id,seq) VALUES (" + item.getType() + 
							",?,?,?,100)";
			_db.execSQL(sql, new Object[] { item.getTitle(), item.getSubtitle(), item.getId() });
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally {
			_db.close();
		}
		return true;
	}	
	
	public boolean update_favorite(int rowid, String title)
	{
		_db = this.getConnection();
		try
		{
			String sql = "UPDATE FAVORITE SET title = ? WHERE rowid = [ID]";
			// The int rowid is substituted as text while title stays a bound parameter.
			sql = sql.replace("[ID]", Integer.toString(rowid));
			_db.execSQL(sql, new Object[] { title });
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally {
			_db.close();
		}
		return true;
	}
	
	public boolean delete_favorite(int rowid)
	{
		_db = this.getConnection();
		try
		{
			String sql = "DELETE FROM FAVORITE WHERE rowid=" + rowid;
				_db.execSQL(sql);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally {
			_db.close();
		}
		return true;
	}
	
	public boolean deleteAll_favorite()
	{
		_db = this.getConnection();
		try
		{
			String sql = "DELETE FROM FAVORITE";
				_db.execSQL(sql);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally {
			_db.close();
		}
		return true;		
	}

	/**
	 * Writes seq 1..n in the list's order inside one transaction. For example, [rowid 7, rowid 3]
	 * gives rowid 7 seq 1 and rowid 3 seq 2. A thrown update returns false.
	 */
	public boolean UpdateFavoriteSeq(ArrayList<ListFavorite> items)
	{
		_db = this.getConnection();
		try
		{
			_db.beginTransaction();
			int seq = 0;
			for(ListFavorite item : items)
			{
				seq++;
				String sql = "UPDATE FAVORITE SET seq=" + seq + " WHERE rowid = " + item.getRowid();
				_db.execSQL(sql);
			}
			// Marks the batch successful so endTransaction commits it; without this call,
			// endTransaction rolls every update back.
			_db.setTransactionSuccessful();
			_db.endTransaction();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally {
			if(_db.isOpen())
				_db.close();
		}
		return true;				
	}

}
