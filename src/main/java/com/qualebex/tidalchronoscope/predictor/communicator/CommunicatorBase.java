/*
 * Template for prediction sources: fetch asks ConnectionHelper whether a connection may be used
 * and only then calls the subclass's fetchPredictions, while a refused connection returns silently
 * without an exception.
 */
package com.qualebex.tidalchronoscope.predictor.communicator;

import android.content.Context;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Station;

public abstract class CommunicatorBase
{
    public final void fetch(Context context, Station station, Time fromTime, Time toTime) throws TidalDataException
    {
        if(ConnectionHelper.checkConnectionAllowed(context))
        {
            fetchPredictions(station, fromTime, toTime);
        }
    }
    
    protected abstract void fetchPredictions(Station station, Time fromTime, Time toTime) throws TidalDataException;
}
