package com.qualebex.tidalchronoscope;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refilters the station list adapter on every change to the search text; the before and after
 * callbacks do nothing.
 */
final class StationSearchWatcher implements TextWatcher {
    final StationsActivity activity;

    StationSearchWatcher(StationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The adapter must be set before any text arrives; ArrayAdapter filtering then runs
        // asynchronously.
        this.activity.adapter.getFilter().filter(s);
    }
}
