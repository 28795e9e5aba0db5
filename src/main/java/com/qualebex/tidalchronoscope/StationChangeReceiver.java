/*
 * Each broadcast is matched by its action string and acted on through the activity's watch
 * surface, a toast or a dialog; actions matching no branch are ignored. The station comes from the
 * application context's predictor, and the tracking and station-time switches come from its
 * settings object, so the receiver keeps no state of its own beyond the activity.
 */
package com.qualebex.tidalchronoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * Routes app broadcasts for prediction, connection error, location and license events, plus system
 * time changes, to the activity's watch surface.
 */
final class StationChangeReceiver extends BroadcastReceiver {
    StationChangeReceiver(final TidalChronoscopeActivity activity)
    {
        super();
        this.activity = activity;
    }

    final TidalChronoscopeActivity activity;
   
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED".equals(action))
        {
        	Log.i("TidalChronoscopeActivity", "Global: Station changed");
                    // The station is read from the predictor when the broadcast arrives and set as
                    // the surface's provider before showTide runs.
                    activity.watchSurface.setProvider( ((MyContext)activity.getApplicationContext()).getPredictor().getStation() );
                    activity.watchSurface.showTide();
                    
                    // Date and crown are shown only when station tracking is on; otherwise only
                    // showTide is called.
                    if ( ((MyContext)context.getApplicationContext()).getSettings().isStationTracking() )
                	{
                		Log.i("TidalChronoscopeActivity", "Tracking is ON. Preparing lunar and solar events");
                		
                		activity.watchSurface.showDate();
                		activity.watchSurface.showCrown();
                		
                	}
                    
        }
        else if ( "com.chonglobal.tidalchronoscope2.CONNECTION_ERROR".equals( action ))
        {
        	
        	MyContext.isLicenseValid();
        	
        	Toast toast = Toast.makeText( context, activity.getString( R.string.station_error ), Toast.LENGTH_LONG );
            
        	toast.show();
        	
            
        }
        else if ( "com.chonglobal.tidalchronoscope2.LOCATION_CHANGED".equals( action ) )
        {
        	Log.i("TidalChronoscopeActivity", "Global: Location changed!");
        	
        	// A location change shows crown and date but does not call showTide.
        	activity.watchSurface.showCrown();
        	activity.watchSurface.showDate();
        }
        else if ( "com.qualebex.tidalchronoscope2.LICENSE_CHECK_FAILED".equals( action ) )
        {
        	// A failed license check shows the unlicensed dialog.
        	activity.showDialog(1);
        }
        else if ( action.equals(android.content.Intent.ACTION_TIME_CHANGED)
        		|| action.equals(android.content.Intent.ACTION_TIME_TICK ) )
        {
        	// Minute ticks and clock changes refresh the watch only when the station-time setting
        	// is on.
        	if ( ((MyContext)activity.getApplicationContext()).getSettings().isStationTime() )
        	{
        		activity.watchSurface.getEngine().requestRefresh();
        	}
        	
        }
        
        
    }
}
