/*
 * Abstract serializable base that holds an Android Context for subclasses. The context is supplied
 * at construction or attached later through setContext, and stays null until one of these runs.
 */
package com.qualebex.tidalchronoscope.station;

import android.content.Context;

import java.io.Serializable;

public abstract class ContextBase
        implements Serializable {
    protected Context context;

    public ContextBase() {
    }

    public ContextBase(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }
}
