/*
 * Adds deletion from the Prediction table, returning the count of rows removed; the database must
 * already be opened.
 */
package com.qualebex.tidalchronoscope.database;

import android.content.Context;

public final class PredictionDatabase extends BaseDatabase {

    public PredictionDatabase( Context context)
    {
        super(context);
    }
    
    public final int deletePredictions( String whereClause )
    {
     return this.database.delete( "Prediction", whereClause, null );
    }
}
