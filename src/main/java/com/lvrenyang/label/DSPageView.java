/*
 * Shows a label page as a view whose pixel size comes from its millimetre size, dots per inch and
 * zoom, draws a light grid, and turns the page into printer bytes. The three setters store their
 * value and push the new pixel size into the layout params, and onMeasure reports the same size.
 * Every child is cast to DSItemView, so only those may be added: getViewData gathers their data
 * and cmdBytes joins their bytes between the page header and trailer.
 */
package com.lvrenyang.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class DSPageView extends FrameLayout {

	/**
	 * Zoom factor; the printer bytes ignore it and use only size and dpi.
	 */
	protected double scale;
	protected double mmw, mmh;
	protected double dpiw, dpih;
	
	private Paint paint = new Paint();
	
	protected DSPageView(Context context) {
		super(context);
		setWillNotDraw(false);
	}
	
	public void removeView(View view) {
		super.removeView(view);
	}
	
	public void removeAllViews() {
		super.removeAllViews();
	}
	
	public void addView(View child) {
		super.addView(child);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	    // Pixels = mm / 25.4 * dpi * scale, cast toward zero; 40 mm at 200 dpi and scale 1 gives
	    // 314.96, so 314. The parent's measure specs are overridden.
	    setMeasuredDimension((int) (mmw / 25.4 * dpiw * scale),
	    		(int) (mmh / 25.4 * dpih * scale));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.reset();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		
		int width = getWidth();
		int height = getHeight();
		int i;
		
		// One vertical line per 10 mm, at width / mmw pixels per mm; 40 mm over 314 px puts lines
		// at 0, 78.5, 157 and 235.5.
		for (i = 0; i < mmw; i += 10)
		{
			float position = (float) (width / mmw * i);
			canvas.drawLine(position, 0, position, height / 1, paint);
		}
		for (i = 0; i < mmh; i += 10)
		{
			float position = (float) (height / mmh * i);
			canvas.drawLine(0, position, width / 1, position, paint);
		}
	}
	
	public DSPageViewData getViewData() {
		DSPageViewData vd = new DSPageViewData();
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
		
		for (int i = 0; i < getChildCount(); i ++) {
			// Throws ClassCastException if a child is not a DSItemView.
			DSItemView itemView = (DSItemView) getChildAt(i);
			vd.items.add(itemView.getViewData());
		}
		
		return vd;
	}
	
	public void setPageDpi(double dpiw, double dpih) {
		this.dpiw = dpiw;
		this.dpih = dpih;
		resize();
	}
	
	public void setPageSize(double mmw, double mmh) {
		this.mmw = mmw;
		this.mmh = mmh;
		resize();
	}
	
	/**
	 * Items get the same scale so they stay in step with the page.
	 */
	public void setPageScale(double scale) {
		this.scale = scale;
		resize();
		
		for (int i = 0; i < getChildCount(); i ++) {
			DSItemView itemView = (DSItemView) getChildAt(i);
			itemView.setItemScale(scale);
		}
	}
	
	public double getMmw() {
		return mmw;
	}
	
	public double getMmh() {
		return mmh;
	}
	
	public double getScale() {
		return scale;
	}
	
	public double getDpiw() {
		return dpiw;
	}
	
	public double getDpih() {
		return dpih;
	}
	
	/**
	 * Needs layout params already set, such as after being added to a parent; getLayoutParams
	 * returns null otherwise and this throws.
	 */
	private void resize() {
		ViewGroup.LayoutParams pParams = getLayoutParams();
		pParams.width = (int) (mmw / 25.4 * dpiw * scale);
		pParams.height = (int) (mmh / 25.4 * dpih * scale);
		setLayoutParams(pParams);
	}

	/**
	 * Builds the parts in order (header, each child's bytes in child order, trailer, print bytes),
	 * sums their lengths, then copies them one after another into one array.
	 */
	protected byte[] cmdBytes() {
		List<byte[]> bytes = new ArrayList<byte[]>();
		bytes.add(cmdBytesPageBegin());
		for (int i = 0; i < getChildCount(); i ++) {
			DSItemView itemView = (DSItemView) getChildAt(i);
			bytes.add(itemView.cmdBytes());
		}
		bytes.add(cmdBytesPageEnd());
		bytes.add(cmdBytesPagePrint());
		
		int count = 0;
		for (int i = 0; i < bytes.size(); i ++)
			count += bytes.get(i).length;
		int index = 0;
		byte[] data = new byte[count];
		for (int i = 0; i < bytes.size(); i ++)
		{
			byte[] b = bytes.get(i);
			System.arraycopy(b, 0, data, index, b.length);
			index += b.length;
		}
		return data;
	}
	
	private byte[] cmdBytesPageBegin() {
		byte[] data = new byte[6 + 6];
		int startx = 0;
		int starty = 0;
		// Unlike the view size, the page size in dots is rounded and leaves out scale: 40 mm at
		// 200 dpi gives round(314.96) = 315.
		int width = (int) Math.round(mmw / 25.4 * dpiw);
		int height = (int) Math.round(mmh / 25.4 * dpih);
		int rotate = 0;
		
		data[0] = 0x1a;
		data[1] = 0x5b;
		data[2] = 0x01;
		// Each 16-bit value is written low byte first, so 315 becomes 0x3B then 0x01; bits above
		// 16 are dropped.
		data[3] = (byte) (0xff & startx);
		data[4] = (byte) (0xff & (startx >> 8));
		data[5] = (byte) (0xff & starty);
		data[6] = (byte) (0xff & (starty >> 8));
		data[7] = (byte) (0xff & width);
		data[8] = (byte) (0xff & (width >> 8));
		data[9] = (byte) (0xff & height);
		data[10] = (byte) (0xff & (height >> 8));
		data[11] = (byte) (0xff & rotate);
		
		return data;
	}
	
	private byte[] cmdBytesPageEnd() {
		byte[] data = new byte[3];
		
		data[0] = 0x1a;
		data[1] = 0x5d;
		
		return data;
	}
	
	private byte[] cmdBytesPagePrint() {
		byte[] data = new byte[4];

		data[0] = 0x1a;
		data[1] = 0x4f;
		data[2] = 0x01;
		data[3] = 0x01;
		
		return data;
	}
}
