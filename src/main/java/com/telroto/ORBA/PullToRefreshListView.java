/*
 * Recognises a pull-down gesture in onTouchEvent: ACTION_DOWN records the start y only when the
 * list is at its top, and ACTION_UP starts a refresh when the finger moved down more than
 * threshold and the list is still at its top. showRefreshing sets the flag and the top padding
 * together, dispatchDraw paints the label into that padding, and onRefreshComplete undoes both.
 * Every touch is still passed to ListView, so ordinary scrolling is unchanged.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that calls its OnRefreshListener when the list, scrolled to the top, is pulled down
 * and released. While refreshing it shows a header drawn in its top padding, not a header row, so
 * item positions are the adapter's.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean showLastUpdatedText;
	/**
	 * -1 means no pull is in progress; a touch that begins below the top leaves it so.
	 */
	private float startY = -1;
	private final float threshold;
	private final int headerHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes scale with density: at density 2.0 the pull must exceed 160 px and the header band
		// is 80 px.
		threshold = 80 * density;
		headerHeight = (int) (40 * density);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdatedText = show;
	}

	/** Shows the refreshing state without calling the listener. */
	public void setRefreshing() {
		showRefreshing(true);
	}

	public void onRefreshComplete() {
		showRefreshing(false);
	}

	private void showRefreshing(boolean on) {
		refreshing = on;
		// Top padding becomes headerHeight or 0, replacing whatever top padding was set before.
		setPadding(getPaddingLeft(), on ? headerHeight : 0, getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the label sits in the padding band, its baseline about two
		// thirds down the band.
		if (refreshing) canvas.drawText("Refreshing...", getWidth() / 2f, headerHeight * 0.65f, paint);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// atTop is checked again on release, so a list scrolled away from the top during the
			// drag does not refresh.
			if (startY >= 0 && !refreshing && ev.getY() - startY > threshold && atTop()) {
				showRefreshing(true);
				if (onRefreshListener != null) onRefreshListener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}
}
