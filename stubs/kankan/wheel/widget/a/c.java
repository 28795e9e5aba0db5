/*
 * Stand-in for the wheel picker library, which no registry serves.
 *
 * A wheel adapter over a given array of labels: item i shows items[i].
 */
package kankan.wheel.widget.a;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class c<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public c(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
