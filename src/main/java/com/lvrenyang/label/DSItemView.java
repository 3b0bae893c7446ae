/*
 * Base view for items placed on a label page. Position and size are kept in millimetres together
 * with the page's dpi and zoom scale, and each setter calls relay to turn them into pixel margins
 * and a pixel size in the parent FrameLayout. Touch handling drags the item inside the page bounds
 * and treats a press without real movement as a click that toggles selection. onDraw outlines the
 * view while it is selected or pressed, and cmdBytes returns no bytes unless a subclass such as
 * DSItemQrcode overrides it.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DSItemView extends View {

	protected int itemType; // 0: Hardtext; 1: Line; 2: Box; 3: Rectangle; 4: Barcode;
				  // 5: QrCode; 6: PDF417; 7: Bitmap; 8: Plaintext;
		
	protected double mmx;
	protected double mmy;
	protected double mmw;
	protected double mmh;
	
	/**
	 * Dots per inch across and down; together with scale they convert millimetres to screen
	 * pixels.
	 */
	protected double dpiw;
	protected double dpih;
	
	protected double scale;
	
	// Flags
	private boolean isChecked;
	
	// Test drag
	private boolean isPressing;
	private float lastX;
	private float lastY;
	/**
	 * Stays 0 while the touch may still be a click and becomes 1 once a move step reaches 5 px.
	 */
	private int nGesture;
	
	private Paint paint = new Paint();	
	
	protected DSItemView(Context context, DSItemType type) {
		super(context);
		itemType = type.getIntValue();
	}
	
	public void setItemDpi(double dpiw, double dpih)
	{
		this.dpiw = dpiw;
		this.dpih = dpih;
		relay();
	}
	
	public void setItemPosition(double mmx, double mmy)
	{
		this.mmx = mmx;
		this.mmy = mmy;
		relay();
	}
	
	public void setItemSize(double mmw, double mmh)
	{
		this.mmw = mmw;
		this.mmh = mmh;
		relay();
	}
	
	public void setItemScale(double scale)
	{
		this.scale = scale;
		relay();
	}
	
	public void relay() {
		// px = mm / 25.4 * dpi * scale, truncated by the cast: 10 mm at 203 dpi and scale 2 gives
		// a 159 px margin.
		double l = mmx / 25.4 * dpiw * scale;
		double t = mmy / 25.4 * dpih * scale;
		double w = mmw / 25.4 * dpiw * scale;
		double h = mmh / 25.4 * dpih * scale;
		FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams((int)w, (int)h);
		iParams.leftMargin = (int) l;
		iParams.topMargin =  (int) t;
		setLayoutParams(iParams);
	}
	
	public DSItemType getItemType() {
		return DSItemType.valueOf(itemType);
	}
	
	public DSItemViewData getViewData() {
		DSItemViewData vd = new DSItemViewData();
		vd.itemType = itemType;
		vd.mmx = mmx;
		vd.mmy = mmy;
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
		return vd;
	}
	
	public double getItemDpiW() {
		return dpiw;
	}
	
	public double getItemDpiH() {
		return dpih;
	}
	
	public double getItemPositionMmx() {
		return mmx;
	}
	
	public double getItemPositionMmy() {
		return mmy;
	}
	
	public double getItemSizeMmw() {
		return mmw;
	}
	
	public double getItemSizeMmh() {
		return mmh;
	}
	
	public double getItemScale() {
		return scale;
	}
	
	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
		invalidate();
	}
	
	public boolean isChecked()
	{
		return this.isChecked;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		paint.reset();
		float strokew;
		int w = getWidth();
		int h = getHeight();
		if(isChecked)
		{
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			strokew = paint.getStrokeWidth();
			// Each line is inset by half the 5 px stroke so the whole border stays inside the
			// view; when both flags are set, the green press border covers the red one.
			canvas.drawLine(strokew / 2, 0, strokew / 2, h, paint);
			canvas.drawLine(w - strokew / 2, 0, w - strokew / 2, h, paint);
			canvas.drawLine(0, strokew / 2, w, strokew / 2, paint);
			canvas.drawLine(0, h - strokew / 2, w, h - strokew / 2, paint);
		}
		if(isPressing)
		{
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(5);
			strokew = paint.getStrokeWidth();
			canvas.drawLine(strokew / 2, 0, strokew / 2, h, paint);
			canvas.drawLine(w - strokew / 2, 0, w - strokew / 2, h, paint);
			canvas.drawLine(0, strokew / 2, w, strokew / 2, paint);
			canvas.drawLine(0, h - strokew / 2, w, h - strokew / 2, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			isPressing = true;
			invalidate();
			// Raw screen coordinates are used because the view itself moves during the drag, which
			// would shift view-relative coordinates.
			lastX = event.getRawX();
			lastY = event.getRawY();
			nGesture = 0;
			break;
		case MotionEvent.ACTION_UP:
			isPressing = false;
			invalidate();
			if(nGesture == 0)
				return performClick();
			break;
		case MotionEvent.ACTION_MOVE:
			{
				float dx = event.getRawX() - lastX;
				float dy = event.getRawY() - lastY;
				float x = getLeft() + dx;
				float y = getTop() + dy;
				
				// Inverse of relay, giving the new top-left corner in millimetres.
				double mmx_new = x / scale / dpiw * 25.4;
				double mmy_new = y / scale / dpih * 25.4;
				
				// Keep the item inside the page
				DSPageView mPage = (DSPageView) getParent();
				double pmmw = mPage.getMmw();
				double pmmh = mPage.getMmh();
				// Right and bottom are clamped first and zero last, so an item larger than the
				// page ends up at 0.
				if (mmw + mmx_new > pmmw)
				{
					mmx_new = pmmw - mmw;
				}
				if (mmh + mmy_new > pmmh)
				{
					mmy_new = pmmh - mmh;
				}
				mmx_new = mmx_new < 0 ? 0 :mmx_new;
				mmy_new = mmy_new < 0 ? 0 : mmy_new;
				
				setItemPosition(mmx_new, mmy_new);
				
				lastX = event.getRawX();
				lastY = event.getRawY();
				// Only a single step of 5 px or more on either axis marks a drag; after that,
				// ACTION_UP no longer clicks.
				if(Math.abs(dx) >= 5 || Math.abs(dy) >= 5)
				{
					nGesture = 1;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isPressing = false;
			invalidate();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		// Returning true claims the whole gesture, so later move and up events keep arriving here.
		return true;
	}
	
	@Override
	public boolean performClick() {
		setChecked(!isChecked());
		return super.performClick();
	}
	
	/**
	 * Default for items with no print output: an empty array.
	 */
	protected byte[] cmdBytes() {
		byte[] data = {};
		return data;
	}
}
