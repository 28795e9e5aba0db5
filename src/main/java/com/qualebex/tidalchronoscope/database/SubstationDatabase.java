/*
 * Reuses the StationDatabase API but sends updates and queries to the Substation table, so code
 * written against StationDatabase works on substations when given this instance.
 */
package com.qualebex.tidalchronoscope.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class SubstationDatabase extends StationDatabase {
 
   public SubstationDatabase( Context context)
        {
            super(context);
        }
    
    @Override
    public final int updateStation (ContentValues values,
            String whereClause) 
    {
        
                
    // Calls the inherited update directly, not super.updateStation, which would target the Station
    // table.
    return this.update("Substation",  
            values, 
            whereClause );
                
    }
    
   @Override
   public final Cursor queryStation( String[] columns, String whereClause, String orderBy
   ) 
    {
     return this.queryOrdered("Substation",  
         columns,
       whereClause,
       orderBy);
   
    }
}
