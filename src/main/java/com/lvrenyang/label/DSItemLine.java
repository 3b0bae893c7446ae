/*
 * Represents a straight line on a label, given by length, stroke width, colour and angle in
 * degrees. updateSize works out the bounding box of the rotated stroke and the line's start and
 * end points in millimetres relative to the item's top-left corner. onDraw scales those points to
 * screen pixels, and cmdBytes offsets them by the item position and converts them to printer dots
 * for a fourteen-byte command.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class DSItemLine extends DSItemView {

	private Paint paint = new Paint();
	protected double mmLineLength;
	protected double mmLineWidth;
	protected int nLineColor;	//0-White, otherwise Black
	protected double dbDegree;
	
	/**
	 * Endpoints in millimetres relative to the item's top-left corner, written by updateSize.
	 */
	protected double mmsx,mmsy,mmex,mmey;
	
	protected DSItemLine(Context context, double mmx ,double mmy,double dpiw,double dpih,double scale) {
		super(context,DSItemType.LINE);
		FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(iParams);
		
		mmLineLength = 20.0;
		mmLineWidth = 0.5;
		nLineColor = 1;
		dbDegree = 0.0;
		
		setItemDpi(dpiw, dpih);
		setItemPosition(mmx, mmy);
		setItemScale(scale);
		
		updateSize();
	}

	private void updateSize() {
		// The box is the projection of the length plus the projection of the stroke width; at 30
		// degrees with length 20 and width 0.5 this gives 17.32 + 0.25 = 17.57 mm by 10 + 0.433 =
		// 10.433 mm.
		double mmw_l = Math.abs(mmLineLength * Math.cos(Math.PI/180 * dbDegree));
		double mmh_l = Math.abs(mmLineLength * Math.sin(Math.PI/180 * dbDegree));
		double mmw_b = Math.abs(mmLineWidth * Math.sin(Math.PI/180 * dbDegree));
		double mmh_b = Math.abs(mmLineWidth * Math.cos(Math.PI/180 * dbDegree));
		double mmw = mmw_l + mmw_b;
		double mmh = mmh_l + mmh_b;
		// Below 90 degrees the line runs from lower left to upper right, since screen y grows
		// downward; from 90 to below 180 it runs from upper left to lower right. Each end is inset
		// by half the stroke's projection, and any other angle keeps the previous endpoints.
		if(dbDegree>=0 && dbDegree<90){
			mmsx = (mmw_b)/2;
			mmsy = (mmh-(mmh_b)/2);
			mmex = (mmw-(mmw_b)/2);
			mmey = mmh_b/2;
		}
		else if(dbDegree>=90 && dbDegree<180) {
			mmsx = (mmw_b)/2;
			mmsy = (mmh_b)/2;
			mmex = (mmw-(mmw_b)/2);
			mmey = (mmh-(mmh_b)/2);
		}
		
		setItemSize(mmw, mmh);
	}
	
	public void setLineLength(double mmLineLength) {
		if(this.mmLineLength!=mmLineLength) {
			this.mmLineLength = mmLineLength;
			updateSize();
			invalidate();
		}
	}
	
	public double getLineLength() {
		return mmLineLength;
	}
	
	public void setLineWidth(double mmLineWidth) {
		if(this.mmLineWidth!=mmLineWidth) {
			this.mmLineWidth = mmLineWidth;
			updateSize();
			invalidate();
		}
	}
	
	public double getLineWidth() {
		return mmLineWidth;
	}
	
	/**
	 * Colour does not affect the geometry, so only a redraw is needed.
	 */
	public void setLineColor(int nLineColor) {
		if(this.nLineColor!=nLineColor) {
			this.nLineColor = nLineColor;
			invalidate();
		}
	}
	
	public int getLineColor() {
		return nLineColor;
	}
	
	public void setDegree(double dbDegree) {
		if(this.dbDegree!=dbDegree) {
			this.dbDegree = dbDegree;
			updateSize();
			invalidate();
		}
	}
	
	public double getDegree() {
		return dbDegree;
	}
	
	public DSItemLineData getViewData() {
		DSItemLineData vd = new DSItemLineData();

		vd.itemType = itemType;
		vd.mmx = mmx;
		vd.mmy = mmy;
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
	
		vd.mmLineLength = mmLineLength;
		vd.mmLineWidth = mmLineWidth;
		vd.nLineColor = nLineColor;
		vd.dbDegree = dbDegree;
		
		return vd;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.reset();
		
		float lineWidth = (float) (mmLineWidth / 25.4 * getItemDpiW() * getItemScale());
		paint.setStrokeWidth(lineWidth);
		
		if(nLineColor==0) {
			paint.setColor(Color.WHITE);
		}
		else {
			paint.setColor(Color.BLACK);
		}

		// x uses the horizontal dpi and y the vertical dpi, and both are multiplied by the item
		// scale.
		float sx = (float) (mmsx / 25.4 * getItemDpiW() * getItemScale());
		float sy = (float) (mmsy / 25.4 * getItemDpiH() * getItemScale());
		float ex = (float) (mmex / 25.4 * getItemDpiW() * getItemScale());
		float ey = (float) (mmey / 25.4 * getItemDpiH() * getItemScale());
		canvas.drawLine(sx, sy, ex, ey, paint);
		
		super.onDraw(canvas);
	}
	
	protected byte[] cmdBytes() {
		byte[] data = new byte[14];
		
		// Coordinates truncate toward zero while the width is rounded: 0.5 mm at 203 dpi is 3.996
		// dots and becomes 4.
		int startx = (int) ((getItemPositionMmx() + mmsx)/25.4 * getItemDpiW());
		int starty = (int) ((getItemPositionMmy() + mmsy)/25.4 * getItemDpiH());
		int endx = (int) ((getItemPositionMmx() + mmex)/25.4 * getItemDpiW());
		int endy = (int) ((getItemPositionMmy() + mmey)/25.4 * getItemDpiH());
		int lineWidth = (int) (Math.round(mmLineWidth/25.4 * getItemDpiW()));
		
		data[0]=(byte) 0x1A;
		data[1]=(byte) 0x5C;
		data[2]=(byte) 0x01;
		data[3]=(byte) ((startx)&0xFF);
		data[4]=(byte) ((startx>>8)&0xFF);
		data[5]=(byte) ((starty)&0xFF);
		data[6]=(byte) ((starty>>8)&0xFF);
		data[7]=(byte) ((endx)&0xFF);
		data[8]=(byte) ((endx>>8)&0xFF);
		data[9]=(byte) ((endy)&0xFF);
		data[10]=(byte) ((endy>>8)&0xFF);
		data[11]=(byte) ((lineWidth)&0xFF);
		data[12]=(byte) ((lineWidth>>8)&0xFF);
		data[13]=(byte) ((nLineColor)&0xFF);
		
		return data;
	}
	
}
