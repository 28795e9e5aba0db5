package com.qualebex.tidalchronoscope;

import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

final class ResetClickListener implements View.OnClickListener
{
    ResetClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(View view)
    {
    	((MyContext)activity.getApplicationContext()).getSettings().agreeToTerms();
    	 // Terms are recorded before the context resumes; the dialog closes before the licence
    	 // check runs.
    	((MyContext)activity.getApplicationContext()).resume();
    	activity.termsDialog.dismiss();
    	((MyContext)activity.getApplicationContext()).checkLicense();
    	
    }
}
