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
    	 // Terms are recorded and the queue saved before the context resumes; the dialog closes
    	 // before reset.
    	 activity.saveReportQueue();
    	((MyContext)activity.getApplicationContext()).resume();
    	activity.dialog.dismiss();
    	activity.reset();
    	
    }
}
