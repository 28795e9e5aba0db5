/*
 * Installs and upgrades the app's SQLite database file by copying a prebuilt file from two assets
 * rather than building tables in onCreate. initializeDatabase first probes the file; if it is
 * missing or lacks a Station table it copies the assets over it, and if its stored version differs
 * from 3 it opens the database through the helper so an older file triggers onUpgrade. onUpgrade
 * saves the tracked station's station_id and the favorite stations in static fields and deletes
 * the file; initializeDatabase then copies the assets again and restores tracking and favorites
 * from those fields.
 */
package com.qualebex.tidalchronoscope.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qualebex.tidalchronoscope.AppPreferences;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

public final class QualeBexOpenHelper extends SQLiteOpenHelper { 


    QualeBexOpenHelper( Context context)
    {
        super(context,  "QualeBex", null, 3);
   
        this.context = context;
    }
    private SQLiteDatabase database;
    private Context context;
    

    /**
     * favorites, stationId and needsUpgrade are static so what onUpgrade records survives until
     * initializeDatabase reads it, whichever helper instance runs each step.
     */
    private static ArrayList favorites  = new ArrayList();

    private static String stationId = "";
    private static boolean needsUpgrade = false;

 
    
    /**
     * The result tells whether openDatabase succeeded and the Station table is there. A missing
     * table counts as not found, so the asset copy is installed again.
     */
    private boolean isDatabaseReady()
    {
        SQLiteDatabase db = null;
        
        boolean dbFound = true;
        
        try
        {
        
        
            // Opened read-only directly, not through the helper, so probing never triggers
            // onCreate or onUpgrade.
            db = SQLiteDatabase.openDatabase(context.getDatabasePath("QualeBex").getPath(), null, SQLiteDatabase.OPEN_READONLY );

        
            
                // The query only checks that a Station table exists; a missing table throws
                // SQLiteException.
                db.rawQuery("SELECT * FROM Station WHERE _id<2", null ).close();
                QualeBexOpenHelper.needsUpgrade = false;

                
                if ( db.getVersion() != 3 )
                {
                    QualeBexOpenHelper.needsUpgrade = true;
                }
            
            
        }
        catch ( SQLiteException sqle )
        {
            dbFound = false;
        }
        if (db != null )
        {
        db.close();
        }
        
        return dbFound == true ? db != null : dbFound;
        


    }
   
    
  // The bundled database is split across two asset files
  private void copyFromAssets()
  throws IOException
  {
      
      InputStream is = this.context.getAssets().open("Cglobaa");
          InputStream is2 = this.context.getAssets().open("Cglobab");

   
         // The two assets are read back to back as one stream, in this order, to rebuild the
         // single database file.
         SequenceInputStream sis = new SequenceInputStream(is, is2);
      

          String path = context.getDatabasePath("QualeBex").getPath();
          
            
          OutputStream os = new FileOutputStream( path );
          
      byte buffer[] = new byte[1024];
      int length;

      
      try
      {
      while((length=sis.read(buffer))>0)
      {
        os.write(buffer, 0,length);
      }


      os.flush();
      }
      finally
      {
      os.close();
      sis.close();
      }

  }
  
    public final void initializeDatabase()
    {   
        boolean isDbInstalled = isDatabaseReady();
        
        if ( ! isDbInstalled )
        {
              
                // Opening and closing through the helper first creates the database file at the
                // path, which the copy then overwrites.
                this.getReadableDatabase();
                this.close();
                try
                {
                    copyFromAssets();
                }
                catch (IOException ioe)
                {
                    // A failed copy is raised as an Error, so callers get an unchecked Error
                    // instead of an IOException.
                    throw new java.lang.Error("Error copying database " + ioe.toString() );
                }
                catch ( Exception e)
                {
     
                }

        }
        else
        {
         
            if ( needsUpgrade)
            {
            
            // This call lets SQLiteOpenHelper run onUpgrade when the stored version is older than
            // 3, which records tracking and favorites and deletes the old file.
            this.getWritableDatabase();
            this.close();
            
            try {
                copyFromAssets();
            } catch (IOException ex) {
                // On failure only a log entry is written, and the restore steps below are skipped,
                // since the old file is gone and no copy took its place.
                Log.e("Initialize db", "Database not copied");
                return;
            } 
            
            // Restore the tracked station and favorites remembered in onUpgrade
            if ( ! QualeBexOpenHelper.stationId.equals(""))
            {
            
             SQLiteDatabase db = this.getReadableDatabase();

            // The preference holds a row _id, so the saved station_id is looked up again in the
            // new copy; rowid stays 0 when no row matches.
            Cursor c = db.query("Station", null, "station_id=?", new String [] { stationId }, null, null, null );
            long rowid = 0;
            
            if ( c.moveToFirst())
            {
               rowid = c.getLong(c.getColumnIndex( "_id" ) );
            
            }
            c.close();
            db.close();
            
            AppPreferences settings = ((MyContext)context.getApplicationContext()).getSettings();
            settings.setTrackedStationId( rowid );
             
            // With no match, tracking is cleared, station time is turned off and the clock falls
            // back to the device's default timezone.
            if ( rowid == 0)
            {
            	settings.clearStationTracking();
            	settings.setStationTime(false);
                 ((MyContext)context.getApplicationContext()).getClock().setTimezone( TimeZone.getDefault().getID() );
            }

            }
            
            if ( QualeBexOpenHelper.favorites != null && favorites.size()  > 0 )
            {

         	   SQLiteDatabase db = this.getWritableDatabase();
         
         	   // All favorite flags are set in one transaction; each update matches on station_id
         	   // together with the noaa flag as 1 or 0.
         	   db.beginTransaction();
         	   for ( Object o : favorites )
         	   {
         		   Station station = (Station)o;
         		   ContentValues values = new ContentValues();
            	 
         		   values.put("favorite", "1");
            
         		   db.update("Station", 
               values, 
               "station_id =? AND  noaa=?", 
               new String [] { station.getStationId(), station.isNoaaStation() ? "1" : "0" } );
            
         	   }
         	   
            
         	   db.setTransactionSuccessful();
         	   db.endTransaction();
         	   db.close();
            
            }
            
            // Clearing the list keeps a later call from applying the same favorites again.
            QualeBexOpenHelper.favorites = null;
               
 

            
            }
        


        }
       
    }
    
    @Override
    public final synchronized void close() 
    {
        if(database != null)
            database.close();

        super.close();

    }

    /**
     * Left empty because a new file gets its tables from the asset copy in initializeDatabase.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) 
   {

   }
   
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {

      needsUpgrade = false;
       
        long trackedStationId = ( (MyContext)context.getApplicationContext() ).getSettings().getTrackedStationId();
        
        if ( trackedStationId != 0 )
        {
            Cursor c = sqLiteDatabase.query( "Station",
            null,
            "_id=?",
            new String [] { String.valueOf( trackedStationId ) },
            null,
            null,
            null);
            
            if ( c.moveToFirst())
            {
            QualeBexOpenHelper.stationId = c.getString(c.getColumnIndex( "station_id" ));
            }
            
            c.close();
        }
        
        
        if ( currentVersion > oldVersion )
        {
            QualeBexOpenHelper.needsUpgrade = true;
            
            // Only station_id and the noaa flag are kept per favorite, which is enough to find the
            // row in the new copy.
            Cursor c = sqLiteDatabase.query( "Station", 
                    null,
                    "favorite='1' ",
                    null,
                    null,
                    null,
                    null);
            
        
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and favorites stays an empty list.
            c.moveToFirst();
            favorites = new ArrayList();
            
        while (c.isAfterLast() == false) {

          Station station = new Station();

          station.setStationId( c.getString( c.getColumnIndex("station_id" )));
       
          station.setNoaa( c.getInt( c.getColumnIndex("noaa" )));

            
            favorites.add(station);
            c.moveToNext();
        }
       
        c.close();  
  
        // The old file is removed so initializeDatabase can copy a fresh one; the saved tracking
        // and favorites are the only data carried over.
        this.context.deleteDatabase("QualeBex");

        }
        
        
    }

}
