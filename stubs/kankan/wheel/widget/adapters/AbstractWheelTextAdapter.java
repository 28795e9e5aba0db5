/*
 * Stand-in for the wheel picker library, which no registry serves.
 *
 * An adapter giving a WheelView one item view per index, with getItemText(index) as its text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    /** Item resource meaning "a plain text view made in code". */
    private static final int TEXT_VIEW_ITEM = 0;

    protected final Context context;
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** Sets the id of the text view, within an item view, that shows the item text. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Items are plain text views made in code (no item layout). */
    public void b() {
        itemResource = TEXT_VIEW_ITEM;
    }

    /** Short name of setItemTextResource. */
    public void b(int itemTextResource) {
        setItemTextResource(itemTextResource);
    }

    /** The view of item index (cachedView reused when given), its text set; null out of range. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            if (itemResource == TEXT_VIEW_ITEM) {
                TextView textView = new TextView(context);
                textView.setTextSize(24);
                textView.setGravity(Gravity.CENTER);
                view = textView;
            } else {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            }
        }
        TextView text = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource) : null;
        if (text == null && view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }
}
