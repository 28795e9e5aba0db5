/*
 * Static checks that decide whether the app may go online. checkConnectionAllowed lets any active
 * non-mobile network through, then applies the stored internet-prompt setting. In prompt mode it
 * blocks the calling thread on InternetPrompt.dialogLock until the InternetPrompt activity records
 * an answer in its shared static flags. The other methods report network and location-provider
 * state from system services.
 */
package com.qualebex.tidalchronoscope.predictor.communicator;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.qualebex.tidalchronoscope.context.MyContext;

public final class ConnectionHelper
{
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService((Context.CONNECTIVITY_SERVICE));
        // False when there is no active network; otherwise the active network must be both
        // available and connected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }
    
    public static boolean isGpsEnabled(Context context)
    {
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public static boolean isNetworkLocationEnabled(Context context)
    {
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    private static int getConnectionMode(Context context)
    {
        // The int is read as the switch in checkConnectionAllowed treats it: 0 allows, 2 refuses
        // and 1 prompts. The application context must be a MyContext or the cast throws.
        return ((MyContext) context.getApplicationContext()).getSettings().getInternetPrompt();
    }
    
    public static boolean checkConnectionAllowed(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is false, so the setting below still decides; only a
        // non-mobile active network skips it.
        boolean notUsingMobileNet = (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_MOBILE );
        
        if(notUsingMobileNet)
        {
            return true;
        }
        
        switch(getConnectionMode(context))
        {
            case 0:
                return true;
            
            case 2:
                return false;
                
            case 1:
                // This blocks until the prompt is answered, so it must not run on the main thread:
                // the answer arrives through InternetPrompt.onClick there, and wait releases this
                // lock so that handler can take it.
                synchronized(InternetPrompt.dialogLock)
                {
                    while(true)
                    {
                        // Wait until a visible prompt has been answered
                        while(InternetPrompt.isDialogVisible())
                        {
                            try
                            {
                                // An interrupt is swallowed and the visibility check simply
                                // repeats.
                                InternetPrompt.dialogLock.wait();
                            }
                            catch(InterruptedException e) {}
                        }
                        
                        try
                        {
                            // The setting is read again because the positive button changes it
                            // instead of setting an answer flag.
                            if(getConnectionMode(context) == 0)
                            {
                                return true;
                            }
                            
                            if(InternetPrompt.isAllowConnection())
                            {
                                return true;
                            }
                            
                            if(InternetPrompt.isDenyConnection())
                            {
                                return false;
                            }
                        }
                        finally
                        {
                            // Runs on every pass, returning or not, so each answer is consumed
                            // once and the next request prompts again.
                            InternetPrompt.resetState();
                        }
                        
                        // No answer yet, show the prompt and wait for it
                        InternetPrompt.prepareForStart();
                        
                        Intent intent = new Intent(context, InternetPrompt.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
        }
        
        // Reached for any setting value other than 0, 1 or 2.
        return true;
    }
}
