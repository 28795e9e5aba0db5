/*
 * Activity that shows a three-button dialog asking whether to connect and hands the answer to
 * threads blocked in ConnectionHelper.checkConnectionAllowed. The answer lives in static fields
 * guarded by dialogLock. prepareForStart marks the dialog visible before launch, and onClick
 * either sets a flag or changes the setting, then clears visibility and wakes waiters. resetState
 * clears everything once the answer has been read.
 */
package com.qualebex.tidalchronoscope.predictor.communicator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.qualebex.tidalchronoscope.context.MyContext;

public class InternetPrompt extends Activity implements DialogInterface.OnClickListener
{
    private AlertDialog dialog;
    
    //Used to sync the three fields below across threads
    public static final Object dialogLock = new Object();
    
    //Synchronize on dialogLock when changing these, see below.
    private static boolean dialogVisible = false;
    /**
     * At most one answer flag is set per dialog, by the neutral or negative button; the positive
     * button leaves both false.
     */
    private static boolean allowConnection = false;
    private static boolean denyConnection = false;
    
    //Public methods below are synchronized on dialogLock when called to
    //access/modify the fields above.
    public static void prepareForStart()
    {
        synchronized(dialogLock)
        {
            Log.i("", "prepareForStart");
            // Set before the activity starts so the waiting loop blocks until onClick clears it,
            // rather than reading flags that have not been answered yet.
            dialogVisible = true;
        }
    }
    
    public static boolean isDialogVisible()
    {
        synchronized(dialogLock)
        {
            Log.i("", "isDialogVisible");
            return dialogVisible;
        }
    }
    
    public static boolean isAllowConnection()
    {
        synchronized(dialogLock)
        {
            Log.i("", "isAllowConnection");
            return allowConnection;
        }
    }
    
    public static boolean isDenyConnection()
    {
        synchronized(dialogLock)
        {
            Log.i("", "isDenyConnection");
            return denyConnection;
        }
    }
    
    public static void resetState()
    {
        synchronized(dialogLock)
        {
            Log.i("", "Notify dissmiss");
            dialogVisible = false;
            allowConnection = false;
            denyConnection = false;
        }
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        synchronized(dialogLock)
        {
            try
            {
                switch(which)
                {
                    // The positive button sets no flag; the waiter learns of it by re-reading the
                    // connection setting.
                    case DialogInterface.BUTTON_POSITIVE:
                        ((MyContext) getApplicationContext()).getSettings().disableInternetPrompt();
                        break;
        
                    case DialogInterface.BUTTON_NEUTRAL:
                        allowConnection = true;
                        break;
        
                    case DialogInterface.BUTTON_NEGATIVE:
                        denyConnection = true;
                        break;
                }
                
                if(dialogInterface != null)
                {
                    dialogInterface.dismiss();
                }
   
                finish();
            }
            finally
            {
                // Placed in finally so waiters are woken even if dismissing or finishing throws;
                // notifyAll wakes every thread blocked on the lock.
                dialogVisible = false;
                dialogLock.notifyAll();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Internet conection");
        builder.setMessage("Allow connection?");
        // Not cancelable, so only a button press ends the prompt and wakes the waiting threads.
        builder.setCancelable(false);
        builder.setPositiveButton("Always", this);
        builder.setNeutralButton("Once", this);
        builder.setNegativeButton("No", this);
        dialog = builder.create();
        
        
        dialog.show();
    }
}
