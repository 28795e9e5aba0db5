/*
 * Stand-in for the wheel picker library, which no registry serves.
 *
 * A numeric wheel adapter: item i shows min + i, through format when one is given. The form
 * without a range lists 1..12, the hours of a 12-hour clock.
 */
package kankan.wheel.widget.a;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class d extends AbstractWheelTextAdapter {
    private final int min;
    private final int max;
    private final String format;

    public d(Context context) {
        this(context, 1, 12, null);
    }

    public d(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
