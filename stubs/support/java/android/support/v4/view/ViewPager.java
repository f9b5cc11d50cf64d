package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager: shows one page of its adapter at a time, moves
 * on a horizontal swipe or setCurrentItem and tells its listener the page selected.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private cs listener;
    private Object page;
    private int current = -1;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void setOnPageChangeListener(cs listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int position) {
        if (position == current || position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (page != null) {
            adapter.a(this, page);
        }
        page = adapter.instantiateItem(this, position);
        current = position;
        if (listener != null) {
            listener.a(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = event.getX() - downX;
            if (Math.abs(distance) > getWidth() / 4f) {
                setCurrentItem(distance < 0 ? current + 1 : current - 1);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
