/*
 * Represents a rectangular box on a label, keeping its size and border in millimetres. Each setter
 * stores a changed value, refreshes the item size through setItemSize where the outline changes,
 * and invalidates so onDraw repaints it. onDraw turns the millimetre values into screen pixels
 * using the item dpi and scale, while cmdBytes turns them into printer dots using dpi alone and
 * packs them into a fourteen-byte command. getViewData copies the state into a DSItemBoxData.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class DSItemBox extends DSItemView {

	private Paint paint = new Paint();
	protected double mmWidth;
	protected double mmHeight;
	protected double mmBorderWidth;
	protected int nBorderColor;	//0-White, otherwise Black
	
	protected DSItemBox(Context context, double mmx ,double mmy,double dpiw,double dpih,double scale) {
		super(context,DSItemType.BOX);
		FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(iParams);
		
		mmWidth = 20.0;
		mmHeight = 10.0;
		mmBorderWidth = 0.5;
		nBorderColor = 1;
		
		setItemDpi(dpiw, dpih);
		setItemPosition(mmx, mmy);
		setItemScale(scale);
		
		updateSize();
	}

	private void updateSize() {
		setItemSize(mmWidth, mmHeight);
	}
	
	/**
	 * Setters return early when the value is unchanged, so setting the same value again causes no
	 * resize or redraw.
	 */
	public void setBoxWidth(double mmWidth) {
		if(this.mmWidth!=mmWidth) {
			this.mmWidth = mmWidth;
			updateSize();
			invalidate();
		}
	}
	
	public double getBoxWidth() {
		return mmWidth;
	}
	
	public void setBoxHeight(double mmHeight) {
		if(this.mmHeight!=mmHeight) {
			this.mmHeight = mmHeight;
			updateSize();
			invalidate();
		}
	}
	
	public double getBoxHeight() {
		return mmHeight;
	}
	
	public void setBorderWidth(double mmBorderWidth) {
		if(this.mmBorderWidth!=mmBorderWidth) {
			this.mmBorderWidth = mmBorderWidth;
			invalidate();
		}
	}
	
	public double getBorderWidth() {
		return mmBorderWidth;
	}
	
	public void setBorderColor(int nBorderColor) {
		if(this.nBorderColor!=nBorderColor) {
			this.nBorderColor = nBorderColor;
			updateSize();
			invalidate();
		}
	}
	
	public int getBorderColor() {
		return nBorderColor;
	}
	
	/**
	 * Copies the base item geometry plus the box fields, so the result describes the item apart
	 * from the view.
	 */
	public DSItemBoxData getViewData() {
		DSItemBoxData vd = new DSItemBoxData();

		vd.itemType = itemType;
		vd.mmx = mmx;
		vd.mmy = mmy;
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
	
		vd.mmWidth = mmWidth;
		vd.mmHeight = mmHeight;
		vd.mmBorderWidth = mmBorderWidth;
		vd.nBorderColor = nBorderColor;
		
		return vd;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.reset();
		int w = this.getWidth();
		int h = this.getHeight();
		
		// Millimetres to pixels: for example 0.5 mm at 203 dpi and scale 1 gives 0.5 / 25.4 * 203
		// ≈ 4.0 px.
		float lineWidth = (float) (mmBorderWidth / 25.4 * getItemDpiW() * getItemScale());

		paint.setStrokeWidth(lineWidth);
		if(nBorderColor==0) {
			paint.setColor(Color.WHITE);
		}
		else {
			paint.setColor(Color.BLACK);
		}
		
		// Strokes are centred on their line, so each edge is inset by half the stroke width to
		// keep the whole border inside the view's bounds.
		float strokew = paint.getStrokeWidth();
		canvas.drawLine(strokew/2, 0, strokew/2, h, paint);
		canvas.drawLine(w-strokew/2, 0, w-strokew/2, h, paint);
		canvas.drawLine(0, strokew/2, w, strokew/2, paint);
		canvas.drawLine(0, h-strokew/2, w, h-strokew/2, paint);
		
		super.onDraw(canvas);
	}
	
	protected byte[] cmdBytes() {
		byte[] data = new byte[14];
		
		int startx = (int) ((getItemPositionMmx())/25.4 * getItemDpiW());
		int starty = (int) ((getItemPositionMmy())/25.4 * getItemDpiH());
		double dpiw = getItemDpiW();
		double dpih = getItemDpiH();
		// Casts truncate: 20 mm at 203 dpi is 159.8 dots and becomes 159, and the end corner is
		// the start plus this size.
		int boxWidth = (int) (mmWidth/25.4 * dpiw);
		int boxHeight = (int) (mmHeight/25.4 * dpih);
		int endx = startx + boxWidth;
		int endy = starty + boxHeight;
		int borderwidth = (int) (mmBorderWidth/25.4 * dpiw);
		
		data[0]=(byte) 0x1A;
		data[1]=(byte) 0x26;
		data[2]=(byte) 0x01;
		// Each value is written as sixteen bits, low byte first, so anything above 65535 loses its
		// high bits.
		data[3]=(byte) ((startx)&0xFF);
		data[4]=(byte) ((startx>>8)&0xFF);
		data[5]=(byte) ((starty)&0xFF);
		data[6]=(byte) ((starty>>8)&0xFF);
		data[7]=(byte) ((endx)&0xFF);
		data[8]=(byte) ((endx>>8)&0xFF);
		data[9]=(byte) ((endy)&0xFF);
		data[10]=(byte) ((endy>>8)&0xFF);
		data[11]=(byte) ((borderwidth)&0xFF);
		data[12]=(byte) ((borderwidth>>8)&0xFF);
		data[13]=(byte) ((nBorderColor)&0xFF);
	
		return data;
	}
	
}
