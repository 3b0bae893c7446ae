/*
 * Models a text item printed with the printer's built-in fonts. Its size comes from counting
 * single- and double-byte characters, multiplying by fixed dot widths and integer scales, and
 * swapping width and height for 90 and 270 degree turns. onDraw approximates the print on screen
 * by fitting a system font into the item box and drawing the text along a path whose direction
 * sets the rotation. cmdBytes sends the position, font height, a packed style word and the
 * GBK-encoded text.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;

/**
 * 硬字库(内建字库)
 * @hide
 */
public class DSItemHardtext extends DSItemView {

	/**
	 * The constructor fixes the font sizes at 12 by 24 dots for single-byte characters and 24 by
	 * 24 dots for double-byte ones.
	 */
	protected int nObcCount;	//单字节字符数量
	protected int nObcFontHeight, nObcFontWidth;
	protected int nTbcCount;	//双字节字符数量
	protected int nTbcFontHeight, nTbcFontWidth;
	
	private Paint paint = new Paint();
	private Path path = new Path();
	
	protected boolean bBold;	//0-Normal 1-Bold
	protected boolean bUnderline;	//0-Normal 1-Underline
	protected boolean bHighlight;	//0-Normal 1-Highlight
	protected boolean bStrikethrough;	//0-Normal 1-Strikethrough
	
	protected int nDirection;	//0-正向 1-90度旋转 2-180度旋转 3-270度旋转
	
	/**
	 * Integer multipliers used both for the item size and in the style word, where only their low
	 * four bits are kept.
	 */
	protected int nWidthScale;
	protected int nHeightScale;
	
	protected String mStr;
	
	protected DSItemHardtext(Context context, String str, double mmx ,double mmy,double dpiw,double dpih,double scale) {
		super(context,DSItemType.HARDTEXT);
		
		FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(iParams);
		
		mStr = str;

		nObcFontHeight = 24;
		nObcFontWidth = 12;
		nTbcFontHeight = 24;
		nTbcFontWidth = 24;
		
		bBold = false;
		bUnderline = false;
		bHighlight = false;
		bStrikethrough = false;
		
		nDirection = 0;
	
		nWidthScale = 1;
		nHeightScale = 1;
		
		updateCharCount();
		
		setItemDpi(dpiw, dpih);
		setItemPosition(mmx, mmy);
		setItemScale(scale);
		updateSize();
	}

	/**
	 * ASCII chars (below 0x80) count as single-byte and take the single-byte font width. Every
	 * other char counts as double-byte. A null string leaves both counts at 0.
	 */
	private void updateCharCount() {
		nObcCount = 0;	//单字节
		nTbcCount = 0;	//双字节
		if(mStr!=null) {
			for(int i = 0; i < mStr.length(); i++){
				if(mStr.charAt(i)<0x80) {
					nObcCount++;
				}
				else {
					nTbcCount++;
				}
			}
		}
	}
	
	/**
	 * With only one kind of character, that kind's height is used, so an empty or null string
	 * falls back to the double-byte height of 24.
	 */
	private int getMaxFontHeight() {
		return nObcCount==0?nTbcFontHeight:(nTbcCount==0?nObcFontHeight : Math.max(nObcFontHeight, nTbcFontHeight));
	}
	
	private void updateSize() {
		double dpiw = getItemDpiW();
		double dpih = getItemDpiH();
		// For example "AB中" at 203 dpi: 2 * 12 + 1 * 24 = 48 dots, 48 / 203 * 25.4 ≈ 6.0 mm wide;
		// height 24 dots ≈ 3.0 mm.
		double mmw = (nObcCount * nObcFontWidth + nTbcCount * nTbcFontWidth)/dpiw * 25.4;
		double mmh = getMaxFontHeight()/dpih * 25.4;
		
		mmw *= nWidthScale;
		mmh *= nHeightScale;
		
		// A direction outside 0 to 3 leaves the previous size in place.
		if(nDirection == 0 || nDirection == 2) {
			setItemSize(mmw, mmh);
		}
		else if(nDirection == 1 || nDirection == 3) {
			setItemSize(mmh, mmw);
		}
	}
	
	/**
	 * Unlike the other setters this has no equality check, so it always recounts, resizes and
	 * redraws.
	 */
	public void setText(String str) {
		mStr = str;
		updateCharCount();
		updateSize();
		invalidate();
	}
	
	public String getText() {
		return mStr;
	}
	
	public void setDirection(int direction) {
		if(nDirection != direction) {
			nDirection = direction;
			updateSize();
			invalidate();
		}
	}
	
	public int getDirection() {
		return nDirection;
	}
	
	/**
	 * Style flags change only how the text looks, so they invalidate without resizing.
	 */
	public void setBold(boolean bold){
		if(bBold != bold) {
			bBold = bold;
			invalidate();
		}
	}
	
	public boolean getBold() {
		return bBold;
	}
	
	public void setUnderline(boolean underline){
		if(bUnderline != underline) {
			bUnderline = underline;
			invalidate();
		}
	}
	
	public boolean getUnderline() {
		return bUnderline;
	}
	
	public void setHighlight(boolean highlight){
		if(bHighlight != highlight) {
			bHighlight = highlight;
			invalidate();
		}
	}
	
	public boolean getHighlight() {
		return bHighlight;
	}
	
	public void setStrikethrough(boolean strikethrough){
		if(bStrikethrough != strikethrough) {
			bStrikethrough = strikethrough;
			invalidate();
		}
	}
	
	public boolean getStrikethrough() {
		return bStrikethrough;
	}
	
	public void setWidthScale(int widthScale){
		if(nWidthScale != widthScale) {
			nWidthScale = widthScale;
			updateSize();
			invalidate();
		}
	}
	
	public int getWidthScale() {
		return nWidthScale;
	}
	
	public void setHeightScale(int heightScale){
		if(nHeightScale != heightScale) {
			nHeightScale = heightScale;
			updateSize();
			invalidate();
		}
	}
	
	public int getHeightScale() {
		return nHeightScale;
	}
	
	public DSItemHardtextData getViewData() {
		DSItemHardtextData vd = new DSItemHardtextData();

		vd.itemType = itemType;
		vd.mmx = mmx;
		vd.mmy = mmy;
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
	
		vd.nObcCount = nObcCount;
		vd.nObcFontHeight = nObcFontHeight;
		vd.nObcFontWidth = nObcFontWidth;
		vd.nTbcCount = nTbcCount;
		vd.nTbcFontHeight = nTbcFontHeight;
		vd.nTbcFontWidth = nTbcFontWidth;
		vd.bBold = bBold;
		vd.bUnderline = bUnderline;
		vd.bHighlight = bHighlight;
		vd.bStrikethrough = bStrikethrough;
		vd.nDirection = nDirection;
		vd.nWidthScale = nWidthScale;
		vd.nHeightScale = nHeightScale;
		vd.mStr = mStr;
		
		return vd;
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
      paint.reset();
      path.reset();
      int w = this.getWidth();
      int h = this.getHeight();
      // fw and fh are the text's own width and height before rotation; for 90 and 270 degrees they
      // are the view's height and width.
      int fw=w,fh=h;
      if(nDirection == 0 || nDirection == 2) {
    	  fw = w;
    	   fh = h;
      }
      else {
    	  fw = h;
    	  fh = w;
      }
     
      float f = fh;
      // Steps the text size down one unit at a time from fh until the font's ascent-to-descent
      // height is below fh, then stretches the glyphs horizontally so the measured string fills
      // fw.
      for(float ts = fh;ts>0;ts--)
      {
	      paint.setTextSize(ts);
	      Paint.FontMetricsInt fm = paint.getFontMetricsInt();  
	      if(fm.descent-fm.ascent<fh)
	      {
	    	  paint.setTextScaleX(fw / paint.measureText(mStr));
	    	  break;
	      }
      }
      
      Paint.FontMetricsInt fm = paint.getFontMetricsInt();  
      // Centres the font box vertically; for example fh 40, ascent -30, descent 8 gives (40 - 38)
      // / 2 + 30 = 31.
      int baseline = (fh-(fm.descent-fm.ascent))/2 - fm.ascent;
      
      // drawTextOnPath lays glyphs along the path's direction, so left-to-right, downward,
      // right-to-left and upward paths give 0, 90, 180 and 270 degree text.
      if(nDirection==0) {
    	  path.moveTo(0, baseline); 
          path.lineTo(fw, baseline);          
      }
      else if(nDirection==1) {
    	  path.moveTo(fh-baseline, 0); 
          path.lineTo(fh-baseline, fw);
      }
      else if(nDirection==2) {
    	  path.moveTo(fw, fh-baseline);
          path.lineTo(0, fh-baseline);
      }
      else if(nDirection==3) {
    	  path.moveTo(baseline, fw);
          path.lineTo(baseline, 0); 
      }
      
      canvas.drawTextOnPath(mStr, path, 0, 0, paint);
      
      super.onDraw(canvas);
	}
	
	@Override
	protected byte[] cmdBytes() {
		byte[] strBytes = null;
		try {
			// If GBK is unavailable the bytes stay null and an empty command is returned.
			strBytes = mStr.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		byte[] data = null;
		
		if(strBytes == null){
			data = new byte[0];
		}
		else {
			data = new byte[11+strBytes.length+1];//one extra zero byte after the string
			
			int startx = (int) ((getItemPositionMmx())/25.4 * getItemDpiW());
			int starty = (int) ((getItemPositionMmy())/25.4 * getItemDpiH());
			
			int nTextWidth = nObcCount * nObcFontWidth + nTbcCount * nTbcFontWidth;
			nTextWidth *= nWidthScale;
			int nTextHeight = nTbcFontHeight;
			nTextHeight *= nHeightScale;
			// Moves the anchor to the corner where rotated text begins; for example with 48 dots
			// of width and 24 of height, direction 2 moves (79, 39) to (127, 63).
			if(nDirection==0) {
				
			}
			else if(nDirection==1) {
				startx = startx + nTextHeight;
			}
			else if(nDirection==2) {
				startx = startx + nTextWidth;
				starty = starty + nTextHeight;
			}
			else if(nDirection==3) {
				starty = starty + nTextWidth;
			}
			int font = nTbcFontHeight;
			int style = 0;
			// Bits 0 to 3 hold the flags, 4 to 5 the direction, 8 to 11 and 12 to 15 the scales;
			// bold and underline, direction 1, width scale 2 and height scale 1 give 0x1213.
			style |= (bBold?1:0)<<0;
			style |= (bUnderline?1:0)<<1;
			style |= (bHighlight?1:0)<<2;
			style |= (bStrikethrough?1:0)<<3;
			style |= (nDirection&3)<<4;
			style |= (nWidthScale&0xF)<<8;
			style |= (nHeightScale&0xF)<<12;
			
			data[0]=(byte) 0x1A;
			data[1]=(byte) 0x54;
			data[2]=(byte) 0x01;
			data[3]=(byte) ((startx)&0xFF);	//pointx
			data[4]=(byte) ((startx>>8)&0xFF);
			data[5]=(byte) ((starty)&0xFF);	//pointy
			data[6]=(byte) ((starty>>8)&0xFF);
			
			data[7]=(byte) ((font)&0xFF);	//font
			data[8]=(byte) ((font>>8)&0xFF);
			
			data[9]=(byte) ((style)&0xFF);	//style
			data[10]=(byte) ((style>>8)&0xFF);
			
			System.arraycopy(strBytes, 0, data, 11, strBytes.length);
		}
		
		return data;
	}
}
