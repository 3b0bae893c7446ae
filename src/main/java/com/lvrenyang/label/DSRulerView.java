/*
 * Draws a ruler between two tick values, horizontally or vertically, with a full-length line and
 * red label every tenth tick and half-length blue lines between.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DSRulerView extends View
{
	private double sTick;
	private double eTick;
	private Paint paint = new Paint();
	
	public int direction;  //0 水平 1垂直

	protected DSRulerView(Context context)
	{
		super(context);
	}
	
	/**
	 * Redraws only when a value actually changes.
	 */
	public void setTick(double sTick, double eTick)
	{
		boolean invalidate = false;
		if (this.sTick != sTick)
		{
			this.sTick = sTick;
			invalidate = true;
		}
		if (this.eTick != eTick)
		{
			this.eTick = eTick;
			invalidate = true;
		}
		
		if (invalidate)
		{
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.reset();
		// Direction values other than 0 and 1 draw nothing.
		if (direction == 0)
		{
			int width = getWidth();
			int height = getHeight();
			// Pixels per tick = view length / (eTick - sTick); ticks 0 to 100 over 500 px are 5 px
			// apart, with labels 0 to 9 every 50 px. If eTick is not above sTick nothing is drawn.
			float nDistance = (float) (eTick - sTick);
			
			paint.setColor(Color.BLUE);
			
			// The cast truncates, so with sTick 2.5 the first tick is 2, placed at -2.5 px outside
			// the view.
			for (int i = (int) sTick; i < eTick; ++i) {
				float x = (float) (width / nDistance * (i - sTick));
				if (i % 10 == 0)
					canvas.drawLine(x, 0, x, height / 1, paint);
				else
					canvas.drawLine(x, 0, x, height / 2, paint);
			}
			paint.setColor(Color.RED);
			paint.setTextSize(height / 2);
			for (int i = (int) sTick; i < eTick; ++i) {
				float x = (float) (width / nDistance * (i - sTick));
				// Labels show i / 10 and are skipped for negative ticks.
				if (i % 10 == 0 && i >= 0)
					canvas.drawText(String.format("%d", i / 10), x, height, paint);
			}
		}
		else if (direction == 1)
		{
			int width = getWidth();
			int height = getHeight();
			float nDistance = (float) (eTick - sTick);
			
			paint.setColor(Color.BLUE);
			
			for (int i = (int) sTick; i < eTick; ++i) {
				float y = (float) (height / nDistance * (i - sTick));
				if (i % 10 == 0)
					canvas.drawLine(0, y, width / 1, y, paint);
				else
					canvas.drawLine(0, y, width / 2, y, paint);
			}
			paint.setColor(Color.RED);
			paint.setTextSize(width / 2);
			for (int i = (int) sTick; i < eTick; ++i) {
				float y = (float) (height / nDistance * (i - sTick));
				// Each label sits a fixed 20 px below its tick line.
				if (i % 10 == 0 && i >= 0)
					canvas.drawText(String.format("%d", i / 10), width / 2, y + 20, paint);
			}
		}
	}
}
