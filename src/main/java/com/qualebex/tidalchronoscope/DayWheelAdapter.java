package com.qualebex.tidalchronoscope;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The Class DayWheelAdapter.
 */
final class DayWheelAdapter extends AbstractWheelTextAdapter {

    /** The calendar field added to for each item. */
    private final int stepField;

    /** The date. */
    Calendar date;

    /** The activity. */
    final TidalChronoscopeActivity activity;

    /**
     * Instantiates a new day wheel adapter.
     * 
     * @param context the context
     */
    protected DayWheelAdapter(TidalChronoscopeActivity activity, Context context, Calendar date) {
        super(context, R.layout.time2_day);
        this.activity = activity;
        this.stepField = Calendar.DAY_OF_YEAR;
        this.date = date;
        setItemTextResource(R.id.time2_monthday);
    }

    /*
     * (non-Javadoc)
     * @see kankan.wheel.widget.adapters.AbstractWheelTextAdapter#getItemText(int)
     */
    @Override
    protected final CharSequence getItemText(int index) {
        // Returns empty text because getItem sets both labels itself.
        return "";
    }

    /*
     * (non-Javadoc)
     * @see kankan.wheel.widget.adapters.AbstractWheelTextAdapter#getItem(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getItem(int index, View cachedView, ViewGroup parent) {
        // Adds to a clone so the shared start date never moves. Item 3 shows the date three days
        // after the start date, in the next year if the week crosses its end.
        Calendar currentCalendar = (Calendar) date.clone();
        currentCalendar.add(stepField, index);
        View view = super.getItem(index, cachedView, parent);
        TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
        // Item 0 is today. It shows the today label and leaves the weekday blank.
        if (index == 0) {
            weekday.setText("");
        } else {
            weekday.setText(new SimpleDateFormat("EEE").format(currentCalendar.getTime()));
        }
        TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
        if (index == 0) {
            monthday.setText(R.string.datetime_picker_today_label);
            // The colours are ARGB: opaque blue for today and translucent grey for the other days.
            monthday.setTextColor(0xFF0000F0);
        } else {
            monthday.setText(new SimpleDateFormat("MMM d").format(currentCalendar.getTime())); //$NON-NLS-1$
            monthday.setTextColor(0x77777777);
        }
        return view;
    }

    /*
     * (non-Javadoc)
     * @see kankan.wheel.widget.adapters.AbstractWheelTextAdapter#getItemsCount()
     */
    @Override
    public final int getItemsCount() {
        // Always one week: today plus the six days after it.
        return 7;
    }
}
