/*
 * Shared wrapper over a SQLiteDatabase for the table-specific subclasses: open or one of its
 * shorthands must run first, since every query and update goes through the database field it sets.
 * Each open builds a new helper, close releases it, and beginTransaction must be paired with
 * commitTransaction.
 */
package com.qualebex.tidalchronoscope.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDatabase {
 

	 public static Object LOCK = new Object();
   
   protected SQLiteDatabase database;
   protected QualeBexOpenHelper helper;
   protected final Context context;
   
   
   public BaseDatabase( Context context)
    {
        this.context = context;
    }
   
   public final int update( String table, ContentValues values, String wherePredicate )
   {
	   // wherePredicate goes in as complete SQL with no bound arguments; a null predicate updates
	   // every row.
	   return this.database.update(table, values, wherePredicate, null );
	   
   }
   
   public final long insert( String table, ContentValues values )
   {
	   return this.database.insert(table, null, values);

   }
   
	public final Cursor rawQuery( String sql )
	{
		 return this.database.rawQuery(sql, null);

	}
	
	public final Cursor queryWhere( String table, String key, String value )
	{
		// value is inserted as written, so a text value must carry its own quotes; for example key
		// _id and value 5 give _id = 5.
		String wherePredicate = key  + " = " + value;


		Cursor c =  this.database.query(table, 
   			 null,
   			 wherePredicate,
   			null,
   			null,
   			null,
   			null);
	
		// The cursor is moved to the first row for the caller; on an empty result it has no
		// current row.
		if ( c != null ) c.moveToFirst();

		return c;
	
	}
   
     
   public final Cursor queryOrdered( String table, String[] columns, String where, String orderBy )
   {
    return this.database.query(table, 
                  columns,
      where,
      null,
      null,
      null,
      orderBy);
   }

   public final BaseDatabase open( boolean isWriteable )
    {
        this.helper = new QualeBexOpenHelper(this.context);

        if ( isWriteable )
        {
              this.database = this.helper.getWritableDatabase();
        }
        else
        {
            this.database = this.helper.getReadableDatabase();
        }
        
        return this;
    }
   
   public final void beginTransaction()
   {
       this.database.beginTransaction();
   }
   
   public final BaseDatabase openReadable()
   {
       return this.open(false);
   }
   
   public final BaseDatabase openWritable()
   {
       return this.open(true);
   }
   public final void createDatabase() throws java.io.IOException
   {
 
	   this.helper = new QualeBexOpenHelper(this.context);
	    this.helper.initializeDatabase();
	    this.helper.close();
   }

   public final void commitTransaction()
   {
	   
	       // Marking success before endTransaction makes the work commit instead of rolling back.
	       this.database.setTransactionSuccessful();
	       this.database.endTransaction();
   }
   
   public final void close()
   {
       this.helper.close();
   }   
    
}
