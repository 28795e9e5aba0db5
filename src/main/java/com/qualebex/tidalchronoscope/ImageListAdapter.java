package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Shows each text entry next to an icon taken from a parallel resource array. The row whose
 * position equals the selected index gets a check mark.
 */
public final class ImageListAdapter extends ArrayAdapter<CharSequence> {

    private int selected = 0;
    private int[] icons = null;

    public ImageListAdapter(Context context, CharSequence[] items, int[] resources,
            int selected) {
        super(context, R.layout.listitem, items);
        this.selected = selected;
        // icons is read at the same position as items, so it needs at least as many entries as
        // items.
        this.icons = resources;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // The context is cast to Activity to reach its inflater, so this adapter must be built
        // with an Activity.
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
        // A new row is inflated on every call and convertView is never reused.
        View view = inflater.inflate(R.layout.listitem, parent, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(this.icons[position]);
        CheckedTextView tv = (CheckedTextView) view
                .findViewById(R.id.check);
        CharSequence item = this.getItem(position);
        tv.setText(item);

        // Only the selected row is checked; other rows keep the layout's default state.
        if (position == this.selected) {
            tv.setChecked(true);
        }
        return view;
    }
}
