package com.qualebex.tidalchronoscope;

import android.text.Editable;
import android.text.TextWatcher;

final class FavoriteSearchWatcher implements TextWatcher {
    final FavoriteStationsActivity activity;

    FavoriteSearchWatcher(FavoriteStationsActivity activity) {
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
        // Refilters the favorites on each change. This watcher is attached only after
        // FavoriteStationsLoadTask has set the adapter.
        this.activity.adapter.getFilter().filter(s);
    }

}
