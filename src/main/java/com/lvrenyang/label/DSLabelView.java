/*
 * Editor widget for a label: a padded scroll view holds the page, and horizontal and vertical
 * rulers are laid over it. The addPageItem methods create items at the page's origin with the
 * page's dpi and scale, and callers then adjust them through the items' own setters. onDraw turns
 * the scroll offset into the millimetre range each ruler should show. write and read save and
 * restore the page with the Simple XML Persister, while cmdBytes and toBitmap pass the page on for
 * printing or imaging.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lvrenyang.utils.ImageProcessing;
import com.lvrenyang.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DSLabelView extends FrameLayout {

	private DSScrollView mScroll;
	private DSPageView mPage;
	
	private DSRulerView hRuler;
	private DSRulerView vRuler;
	
	private int mRulerHeight;
	private int mScrollPadding;
	
	public DSLabelView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default, and the ruler ticks are computed there, so drawing
		// must be enabled.
		this.setWillNotDraw(false);
		
		mScrollPadding = 60;
		FrameLayout.LayoutParams sParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mScroll = new DSScrollView(context);
		mScroll.setLayoutParams(sParams);
		// The 60 px padding leaves a margin around the page inside the scroll view; onDraw and the
		// fit-scale methods subtract it.
		mScroll.setPadding(mScrollPadding, mScrollPadding, mScrollPadding, mScrollPadding);
		addView(mScroll);		
		
		FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPage = new DSPageView(context);
		mPage.setLayoutParams(pParams);
		mPage.setBackgroundColor(Color.WHITE);
		mScroll.addView(mPage);
		
		mRulerHeight = 40;
		
		FrameLayout.LayoutParams hParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mRulerHeight);
		hRuler = new DSRulerView(context);
		hRuler.direction = 0;
		hRuler.setLayoutParams(hParams);
		// Added after the scroll view, so the rulers are drawn on top of the page area.
		addView(hRuler);
		
		FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(mRulerHeight, FrameLayout.LayoutParams.MATCH_PARENT);
		vRuler = new DSRulerView(context);
		vRuler.direction = 1;
		vRuler.setLayoutParams(vParams);
		addView(vRuler);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		double fw = getWidth();
		double fh = getHeight();
		
		double pw = mPage.getWidth();
		double ph = mPage.getHeight();
		
		double xOffset = mScroll.getScrollX();
		
		double yOffset = mScroll.getScrollY();
		// Visible range in page millimetres is (scroll - padding) / page px * page mm. Example:
		// scroll 0, padding 60, a page of 400 px and 50 mm, and an 800 px view give -7.5 to 92.5
		// mm, because the page begins 60 px in.
		double hsTick = ((xOffset - mScrollPadding) / pw) * mPage.getMmw();
		double heTick = ((xOffset - mScrollPadding + fw) / pw) * mPage.getMmw();
		double vsTick = ((yOffset - mScrollPadding) / ph) * mPage.getMmh();
		double veTick = ((yOffset - mScrollPadding + fh) / ph) * mPage.getMmh();	
		
		hRuler.setTick(hsTick, heTick);
		vRuler.setTick(vsTick, veTick);
	}
	
	public boolean write(String file) {
		boolean flag = false;
		try {
			Serializer mSerializer = new Persister();
			// Any exception from the serializer or the file is swallowed and reported only as
			// false.
			mSerializer.write(mPage.getViewData(), new File(file));
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	public boolean read(String file) {
		boolean flag = false;
		try {
			Serializer mSerializer = new Persister();
			DSPageViewData vd = mSerializer.read(DSPageViewData.class, new File(file));
			// The file is parsed before the page is cleared, so a parse failure keeps the current
			// items, while a failure during the rebuild leaves the page partly filled.
			clearPageItems();
			setPageSize(vd.mmw, vd.mmh, vd.dpiw, vd.dpih, vd.scale);
			for(int i = 0; i < vd.items.size(); i++) {
				DSItemViewData ivd = vd.items.get(i);
				// The itemType code decides which data subclass the entry is cast to; codes with
				// no branch here, such as RECTANGLE, PDF417 and PLAINTEXT, are skipped.
				if(ivd.itemType == DSItemType.HARDTEXT.getIntValue()) {
					DSItemHardtextData id = (DSItemHardtextData)ivd;
					DSItemHardtext iv = addPageItemHardtext(id.mStr);
					iv.setDirection(id.nDirection);
					iv.setWidthScale(id.nWidthScale);
					iv.setHeightScale(id.nHeightScale);
					iv.setItemPosition(id.mmx, id.mmy);
				} else if(ivd.itemType == DSItemType.BARCODE.getIntValue()) {
					DSItemBarcodeData id = (DSItemBarcodeData)ivd;
					DSItemBarcode iv = addPageItemBarcode(id.mStr);
					iv.setDirection(id.nDirection);
					iv.setUnitWidth(id.nUnitWidth);
					iv.setBarcodeHeight(id.mmBarcodeHeight);
					iv.setBarcodeType(id.nBarcodeType);
					iv.setItemPosition(id.mmx, id.mmy);
				} else if(ivd.itemType == DSItemType.QRCODE.getIntValue()) {
					DSItemQrcodeData id = (DSItemQrcodeData)ivd;
					// Each item is created at the origin with the page's dpi and scale, given its
					// saved properties, and moved to its saved millimetre position last.
					DSItemQrcode iv = addPageItemQrcode(id.mStr);
					iv.setDirection(id.nDirection);
					iv.setUnitWidth(id.nUnitWidth);
					iv.setVersion(id.nVersion);
					iv.setEcc(id.nEcc);
					iv.setItemPosition(id.mmx, id.mmy);
				} else if(ivd.itemType == DSItemType.BITMAP.getIntValue()) {
					DSItemBitmapData id = (DSItemBitmapData)ivd;
					Bitmap mBitmap = ImageProcessing.stringtoBitmap(id.mBitmap);
					DSItemBitmap iv = addPageItemBitmap(mBitmap);
					iv.setDirection(id.nDirection);
					iv.setImgWidth(id.mmImgWidth);
					iv.setImgHeight(id.mmImgHeight);
					iv.setWidthScale(id.nWidthScale);
					iv.setHeightScale(id.nHeightScale);
					iv.setItemPosition(id.mmx, id.mmy);
				} else if(ivd.itemType == DSItemType.LINE.getIntValue()) {
					DSItemLineData id = (DSItemLineData)ivd;
					DSItemLine iv = addPageItemLine();
					iv.setLineLength(id.mmLineLength);
					iv.setLineWidth(id.mmLineWidth);
					iv.setLineColor(id.nLineColor);
					iv.setDegree(id.dbDegree);
					iv.setItemPosition(id.mmx, id.mmy);
				} else if(ivd.itemType == DSItemType.BOX.getIntValue()) {
					DSItemBoxData id = (DSItemBoxData)ivd;
					DSItemBox iv = addPageItemBox();
					iv.setBoxWidth(id.mmWidth);
					iv.setBoxHeight(id.mmHeight);
					iv.setBorderWidth(id.mmBorderWidth);
					iv.setBorderColor(id.nBorderColor);
					iv.setItemPosition(id.mmx, id.mmy);
				}
			}
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	public void setPageSize(double mmw, double mmh, double dpiw, double dpih, double scale) {		
		mPage.setPageDpi(dpiw, dpih);
		mPage.setPageSize(mmw, mmh);
		mPage.setPageScale(scale);
	}
	
	public void setPageScale(double scale)
	{
		mPage.setPageScale(scale);
	}
	
	public void setPageScaleToFitWidth()
	{
		double mm = mPage.getMmw();
		double dpi = mPage.getDpiw();
		double pixel = this.getWidth() - mScrollPadding * 2;
		// Scale is available pixels divided by page pixels at scale 1. Example: an 800 px view
		// leaves 680 px, and a 50 mm page at 203 dpi is 399.6 px, so the scale is about 1.70. The
		// view must already be laid out, since getWidth returns 0 before that.
		mPage.setPageScale(pixel / (mm / 25.4 * dpi));
	}
	
	public void setPageScaleToFitHeight()
	{
		double mm = mPage.getMmh();
		double dpi = mPage.getDpih();
		double pixel = this.getHeight() - mScrollPadding * 2;
		// Same as the width fit, using the page height, the height dpi and the view's height.
		mPage.setPageScale(pixel / (mm / 25.4 * dpi));
	}
	
		
	public double getPageSizeMmw() {
		return mPage.getMmw();
	}
	
	public double getPageSizeMmh() {
		return mPage.getMmh();
	}
	
	public double getPageScale() {
		return mPage.getScale();
	}
	
	public double getPageDpiW() {
		return mPage.getDpiw();
	}
	
	public double getPageDpiH() {
		return mPage.getDpih();
	}
	
	/**
	 * Builds a new list in child order, holding only the children that are DSItemView instances.
	 */
	public ArrayList<DSItemView> getPageItems() {
		ArrayList<DSItemView> items = new ArrayList<DSItemView>();
		for(int i = 0; i < mPage.getChildCount(); i++) {
			View v = mPage.getChildAt(i);
			if(v instanceof DSItemView) {
				items.add((DSItemView)v);
			}
		}
		return items;
	}
	
	public void deletePageItem(DSItemView itemView) {
		mPage.removeView(itemView);
	}
	
	public void clearPageItems() {
		// Removes every child of the page, not only DSItemView children.
		mPage.removeAllViews();
	}
	
	public DSItemHardtext addPageItemHardtext(String str) {
		DSItemHardtext itemView = new DSItemHardtext(getContext(), str, 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);
		return itemView;
	}
	
	public DSItemBarcode addPageItemBarcode(String str) {
		DSItemBarcode itemView = new DSItemBarcode(getContext(), str, 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);
		return itemView;
	}
	
	public DSItemQrcode addPageItemQrcode(String str) {
		DSItemQrcode itemView = new DSItemQrcode(getContext(), str, 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);
		return itemView;
	}
	
	public DSItemBitmap addPageItemBitmap(Bitmap bitmap) {
		DSItemBitmap itemView = new DSItemBitmap(getContext(), bitmap, 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);
		return itemView;
	}
	
	public DSItemLine addPageItemLine() {
		DSItemLine itemView = new DSItemLine(getContext(), 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);		
		return itemView;
	}
	
	public DSItemBox addPageItemBox() {
		DSItemBox itemView = new DSItemBox(getContext(), 0.0, 0.0, mPage.getDpiw(), mPage.getDpih(), mPage.getScale());
		mPage.addView(itemView);		
		return itemView;
	}
	
	public byte[] cmdBytes() {
		// The page builds the print data, and this view adds nothing to it.
		return mPage.cmdBytes();
	}
	
	public Bitmap toBitmap() {
		// Only the page view is passed, not the rulers or the scroll view.
		return UIUtils.getBitmapFromView(mPage);
	}
}
