/*
 * Gives the shared wrapper Station-table forms of update and ordered query; SubstationDatabase
 * overrides both methods to aim them at another table.
 */
package com.qualebex.tidalchronoscope.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class StationDatabase extends BaseDatabase {

    public StationDatabase( Context context)
    {
        super(context);
    }
    
    public int updateStation (ContentValues values,
            String whereClause) 
    {
     return this.update( "Station", values, whereClause );

    }
    
    public Cursor queryStation( String[] columns, String whereClause , String orderBy )
  {
     // whereClause has no bound arguments, so it must be complete SQL or null.
     return this.queryOrdered("Station", columns, whereClause, orderBy );

  }
   

 
}
