/*
 * Stand-in for the wheel picker library, which no registry serves.
 *
 * A vertical wheel: it shows its adapter's items with the current one centred between two
 * lines; a vertical drag or fling turns it, and on release the item nearest the centre becomes
 * the current one.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    /** A fling turns the wheel as far as its speed would carry it in this many seconds. */
    private static final float FLING_SECONDS = 0.25f;

    private AbstractWheelTextAdapter adapter;
    private View[] itemViews = new View[0];
    private int currentItem;
    private boolean cyclic;
    /** Pixels turned since the current item was set; positive shows later items. */
    private float dragOffset;
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF808080);
        linePaint.setStrokeWidth(2);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                turn(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                turn(-velocityY * FLING_SECONDS);
                return true;
            }
        });
    }

    /** Sets the view adapter. */
    public void a(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        itemViews = new View[viewAdapter.getItemsCount()];
        a(currentItem);
        requestLayout();
    }

    /** Makes the wheel cyclic: after the last item comes the first (the hour and minute wheels). */
    public void e() {
        cyclic = true;
        invalidate();
    }

    /** Sets the current item (wrapped on a cyclic wheel, else kept within the adapter's range). */
    public void a(int index) {
        int count = itemViews.length;
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void turn(float pixels) {
        dragOffset += pixels;
        if (!cyclic) {
            int itemHeight = itemHeight();
            dragOffset = Math.max(-currentItem * itemHeight,
                    Math.min((itemViews.length - 1 - currentItem) * itemHeight, dragOffset));
        }
        invalidate();
    }

    /** The view of item index, or null where a non-cyclic wheel has no item. */
    private View item(int index) {
        int count = itemViews.length;
        if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
            return null;
        }
        index = ((index % count) + count) % count;
        View view = adapter.getItem(index, itemViews[index], null);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews[index] = view;
        return view;
    }

    private int itemHeight() {
        View first = item(0);
        if (first != null) {
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (first.getMeasuredHeight() > 0) {
                return first.getMeasuredHeight();
            }
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int index = 0; index < itemViews.length; index++) {
            View view = item(index);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, view.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemViews.length == 0) {
            return;
        }
        int itemHeight = itemHeight();
        int width = getWidth();
        int centreTop = (getHeight() - itemHeight) / 2;
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int k = -reach; k <= reach; k++) {
            View view = item(currentItem + k);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, centreTop + k * itemHeight - dragOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centreTop, width, centreTop, linePaint);
        canvas.drawLine(0, centreTop + itemHeight, width, centreTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemViews.length == 0) {
            return false;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            a(currentItem + Math.round(dragOffset / itemHeight()));
        }
        return true;
    }
}
