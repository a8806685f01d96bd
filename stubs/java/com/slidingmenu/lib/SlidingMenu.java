// Stand-in for jfeinstein10's SlidingMenu library: com.slidingmenu.lib.SlidingMenu (no animation).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The menu (behind) and the content (above) stacked in one frame. Showing the menu shifts the
 * content right so that only behindOffset pixels of it stay visible.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * The library's TOUCHMODE_MARGIN is absent; here any mode but FULLSCREEN blocks opening
     * swipes.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private boolean menuShowing;
    private OnCloseListener onCloseListener;
    private float downX, downY;
    private boolean swiping;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the content view above, in place of any earlier one. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the menu view behind, in place of any earlier one. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        update();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing)
            showContent();
        else
            showMenu();
    }

    public void showMenu() {
        menuShowing = true;
        update();
    }

    public void showContent() {
        if (!menuShowing)
            return;
        menuShowing = false;
        update();
        if (onCloseListener != null)
            onCloseListener.onClose();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    private void update() {
        behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
        behind.setPadding(0, 0, behindOffset, 0);
        above.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /**
     * A swipe right that starts in the left quarter of the content opens the menu (touch mode
     * FULLSCREEN only); a swipe left closes it, and so does a tap on the visible strip of content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float slop = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            return menuShowing && downX >= getWidth() - behindOffset;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // Opening needs a start in the left quarter here; the library's FULLSCREEN mode
                // takes a swipe from anywhere on the content.
                swiping = menuShowing ? dx < 0
                        : dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN && downX < getWidth() / 4;
            }
            return swiping;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping)
            onInterceptTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP) {
            if (swiping || menuShowing && downX >= getWidth() - behindOffset)
                toggle();
            swiping = false;
        }
        return true;
    }
}
