/*
 * Reads and writes a version string in the info table of the private SQLite file
 * customer_info.sqlite. Each method opens its own connection into _db and closes it before
 * returning; errors are printed and reported as an empty string or false.
 */
package com.dranonex.android.busanbus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteDB{
	protected Context _Context = null;
	protected int _Mode;
	protected SQLiteDatabase _db = null;
	
	public FavoriteDB(int mode, Context context)
    {
        _Context = context;

        _Mode = mode;
    }
	
	public SQLiteDatabase getConnection()
	{
		return _Context.openOrCreateDatabase("customer_info.sqlite", _Mode, null);
	}
	
	public String db_versionCheck()
    {
        _db = getConnection();
        Cursor c = null;
        String result = "";
        try
        {
        	String selectqry = "SELECT * FROM info";
        	// Every row is walked and the first column of the last row is kept; with no rows or an
        	// error the result stays "".
        	c = _db.rawQuery(selectqry, null);
        	
        	if (c.moveToNext())
        	{
        		do
        		{
        			result = c.getString(0);        			
        		} while (c.moveToNext());
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	if(c != null)
        		c.close();
        	
        	if(_db.isOpen())
        		_db.close();
        }
        return result;
    }
	
	public boolean update_dbVersion(String version)
	{
		_db = getConnection();
		
		try
		{
			// Without a WHERE clause every row gets the new value.
			String qry = "UPDATE INFO SET dbVersion=?;";
			_db.execSQL(qry, new Object[]{version});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			_db.close();
		}
		
		return true;
	}
}
