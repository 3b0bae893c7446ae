package com.lvrenyang.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the page and scrolls it both ways, by dragging, when it is larger than the view. The
 * parent is redrawn after each scroll and each layout, so that its rulers follow the page.
 */
@SuppressLint("ClickableViewAccessibility")
public class DSScrollView extends FrameLayout {

	private float lastX;
	private float lastY;

	protected DSScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The page may have shrunk, so the offsets are brought back into range.
		scrollTo(getScrollX(), getScrollY());
		((View) getParent()).invalidate();
	}

	/**
	 * The offsets stay between 0 and the amount by which the padded page exceeds the view.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Only the first child counts as the page.
		View page = getChildAt(0);
		int maxX = 0, maxY = 0;
		if (page != null) {
			// For example, a page 500 wide with 10 + 10 padding in a view 400 wide lets x run from
			// 0 to 120.
			maxX = Math.max(0, page.getWidth() + getPaddingLeft()
					+ getPaddingRight() - getWidth());
			maxY = Math.max(0, page.getHeight() + getPaddingTop()
					+ getPaddingBottom() - getHeight());
		}
		// scrollBy also goes through here, so dragging cannot leave the range.
		super.scrollTo(Math.max(0, Math.min(x, maxX)),
				Math.max(0, Math.min(y, maxY)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		((View) getParent()).invalidate();
	}

	/**
	 * Gets the touches that no item took, and scrolls by the distance dragged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN only records the point, so a new drag starts from where the finger is, not where
		// the last one ended.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
		lastX = event.getX();
		lastY = event.getY();
		// Claims every touch, DOWN included; otherwise the MOVE events that follow would not come
		// here.
		return true;
	}
}
