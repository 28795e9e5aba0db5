/*
 * Builds a time from the picker wheels: it takes the clock's current time in its timezone, sets
 * minute and hour from the wheels, moves the day forward by the day wheel's index, normalizes,
 * passes the result to the watch engine and closes the picker.
 */
package com.qualebex.tidalchronoscope;

import android.text.format.Time;
import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

import kankan.wheel.widget.WheelView;

final class SetTimeClickListener implements View.OnClickListener
{
    SetTimeClickListener(final TidalChronoscopeActivity activity, final WheelView minuteWheel, final WheelView hourWheel , final WheelView amPmWheel, final WheelView dayWheel )
    {  
        this.activity = activity;
        this.minuteWheel = minuteWheel;
        this.hourWheel = hourWheel;
        this.amPmWheel = amPmWheel;
        this.dayWheel = dayWheel;
    }
    final TidalChronoscopeActivity activity;
    final WheelView minuteWheel;
    final WheelView hourWheel;
    final WheelView amPmWheel;
    final WheelView dayWheel;
    
    @Override
    public final void onClick(View view)
    {
    	Time c = ((MyContext)activity.getApplicationContext()).getClock().nowInTimezone();
    	


		

		c.minute = this.minuteWheel.getCurrentItem();
		c.hour =  this.hourWheel.getCurrentItem();
		
		// The 12-hour wheel lists 1..12, the second wheel selects AM/PM
		if (!activity.is24HourFormat )
		{
			// Index 11, shown as 12, maps to 0, and item 1 on the second wheel adds 12, so 12 AM
			// becomes hour 0 and 12 PM becomes hour 12.
			c.hour = (c.hour + 1)%12;
			if (this.amPmWheel.getCurrentItem()== 1)
			{
				c.hour = c.hour + 12;
			}
		}
				
		
  c.monthDay = c.monthDay + this.dayWheel.getCurrentItem();
	 	c.normalize(true);

	 activity.watchSurface.getEngine().setTime( c );
	  	  activity.hideDateTimePicker();

    }
}
