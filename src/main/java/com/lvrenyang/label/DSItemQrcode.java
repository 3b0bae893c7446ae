/*
 * Shows a QR code as a draggable label item and builds the printer command bytes for it. Text,
 * version and error-correction level go into updateBitmap, which makes a bitmap with one pixel per
 * module. updateSize turns that bitmap's side, the unit width and the dpi into a millimetre size
 * for the base view, and onDraw stretches and rotates the bitmap to fill that box. cmdBytes reads
 * the same fields, so every setter that changes the modules calls updateBitmap before updateSize.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.lvrenyang.qrcode.QRCode;

public class DSItemQrcode extends DSItemView {
	protected String mStr;
	/**
	 * Zero asks for the smallest version that fits; updateBitmap raises any lower value, so the
	 * stored value can end up larger than the one set.
	 */
	protected int nVersion;
	/**
	 * Stored one above the level passed to QRCode: the default 4 is passed as 3.
	 */
	protected int nEcc;
	/**
	 * Printer dots per module, and the multiplier from bitmap pixels to on-page size.
	 */
	protected int nUnitWidth;
	/**
	 * Quarter turns clockwise, 0 to 3; for any other value updateSize keeps the previous size.
	 */
	protected int nDirection;
	
	protected Bitmap mBitmap;
	
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	
	protected DSItemQrcode(Context context, String str, double mmx, double mmy,
			double dpiw, double dpih, double scale) {
		super(context, DSItemType.QRCODE);
		FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(iParams);
		
		mStr = str;
		nDirection = 0;
		nVersion = 0;
		nUnitWidth = 4;
		nEcc = 4;
		// The dpi must be set before updateSize, which divides by it; each of these setters also
		// calls relay, which replaces the WRAP_CONTENT params set above.
		setItemDpi(dpiw, dpih);
		setItemPosition(mmx, mmy);
		setItemScale(scale);
		updateBitmap();
		updateSize();
	}
	
	/**
	 * Black for set modules, white otherwise; the side is taken from modules.length and rows are
	 * read as modules[y][x].
	 */
	private Bitmap CreateBitmap(Boolean[][] modules)
	{
		int width;
		int height;
		int[] pixels;
		Bitmap bitmap;
		
		width = modules.length;
		height = width;
		pixels = new int[width * height];		
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				if(modules[y][x])
				{
					pixels[y * width + x] = Color.BLACK;
				}
				else
				{
					pixels[y * width + x] = Color.WHITE;
				}
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	private void updateBitmap()
	{
		int typeNumber;
		QRCode qrCode;
		Boolean[][] bModules;
		
		// Smallest version that holds mStr at this level; a requested version below it is raised,
		// so version 0 yields the minimum.
		typeNumber = QRCode.getMinimumQRCodeTypeNumber(mStr, nEcc - 1);
		if(nVersion < typeNumber)
			nVersion = typeNumber;
		qrCode = QRCode.getFixedSizeQRCode(mStr, nEcc - 1, nVersion);
		// When QRCode returns null, mBitmap keeps the previous code's bitmap.
		if(qrCode != null)
		{
			bModules = qrCode.getModules();
			mBitmap = CreateBitmap(bModules);
		}
	}
	
	private void updateSize() {
		double dpiw = getItemDpiW();
		double dpih = getItemDpiH();
				
		if(mBitmap != null)
		{			
			// Calc the new width & height
			double mmw = mBitmap.getWidth() / dpiw * 25.4 * nUnitWidth;
			// Example: 25 modules at 203 dpi with unit width 4 give 25 / 203 * 25.4 * 4 ≈ 12.51 mm
			// per side.
			double mmh = mBitmap.getHeight() / dpih * 25.4 * nUnitWidth;
			
			// Quarter turns swap the sides; the code is square, so this only matters when the
			// width and height dpi differ.
			if(nDirection == 0 || nDirection == 2)
				setItemSize(mmw, mmh);
			else if(nDirection == 1 || nDirection == 3)
				setItemSize(mmh, mmw);
		}
		else
		{
			setItemSize(10, 10);
		}
	}
	
	public void setText(String str)
	{
		mStr = str;
		updateBitmap();
		updateSize();
		invalidate();
	}
	
	public String getText()
	{
		return mStr;
	}
	
	/**
	 * A value below the minimum for the current text and level is raised by updateBitmap, so
	 * getVersion may return more than was passed.
	 */
	public void setVersion(int version)
	{
		nVersion = version;
		updateBitmap();
		updateSize();
		invalidate();
	}
	
	public int getVersion()
	{
		return nVersion;
	}
	
	public void setEcc(int ecc)
	{
		nEcc = ecc;
		updateBitmap();
		updateSize();
		invalidate();
	}
	
	public int getEcc()
	{
		return nEcc;
	}
	
	/**
	 * Direction and unit width change only the size, not the modules, so these setters skip
	 * updateBitmap and do nothing when the value is unchanged.
	 */
	public void setDirection(int direction) {			
		if(nDirection != direction)
		{
			nDirection = direction;
			updateSize();
			invalidate();
		}		
	}
	
	public int getDirection()
	{
		return nDirection;
	}
	
	public void setUnitWidth(int nUnitWidth)
	{
		if(this.nUnitWidth != nUnitWidth)
		{
			this.nUnitWidth = nUnitWidth;
			updateSize();
			invalidate();
		}
	}
	
	public int getUnitWidth()
	{
		return nUnitWidth;
	}
	
	@Override
	public DSItemQrcodeData getViewData() {
		DSItemQrcodeData vd = new DSItemQrcodeData();
		vd.itemType = itemType;
		vd.mmx = mmx;
		vd.mmy = mmy;
		vd.mmw = mmw;
		vd.mmh = mmh;
		vd.dpiw = dpiw;
		vd.dpih = dpih;
		vd.scale = scale;
		vd.nVersion = nVersion;
		vd.nEcc = nEcc;
		vd.nUnitWidth = nUnitWidth;
		vd.nDirection = nDirection;
		vd.mStr = mStr;
		return vd;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.reset();
		matrix.reset();
		if(mBitmap == null)
		{
			// No code could be built: only the 10 x 10 mm fallback box is shown.
			super.onDraw(canvas);
			return;
		}
		float w = getWidth();
		float h = getHeight();
		// Target size of the bitmap before rotation; for quarter turns the view's sides are
		// swapped so the rotated image fills the view.
		float fw = nDirection == 0 || nDirection == 2 ? w : h;
		float fh = nDirection == 0 || nDirection == 2 ? h : w;
		matrix.postScale(fw / mBitmap.getWidth(), fh / mBitmap.getHeight());
		// Rotating about the origin moves the image out of the view, and each translation below
		// brings it back. For direction 1 the scaled bitmap covers x 0..h, y 0..w; after 90
		// degrees it covers x -w..0, y 0..h, and moving by w puts it at 0..w.
		matrix.postRotate(nDirection * 90);
		if(nDirection == 0)
		{
			matrix.postTranslate(0, 0);
		}
		else if(nDirection == 1)
		{
			matrix.postTranslate(w, 0);
		}
		else if(nDirection == 2)
		{
			matrix.postTranslate(w, h);
		}
		else if(nDirection == 3)
		{
			matrix.postTranslate(0, h);
		}
		canvas.drawBitmap(mBitmap, matrix, paint);
		
		// Drawn last so the selection and press borders sit on top of the code.
		super.onDraw(canvas);
	}
	
	@Override
	protected byte[] cmdBytes() {
		// getBytes uses the platform default charset, so the byte count can differ from the
		// character count.
		byte[] strBytes = mStr.getBytes();
		// Calc the total length
		int count = 3 /* header */	
			+ 1 /* version */ + 1 /* ecc */ 
			+ 2 /* startx */ + 2 /* starty */ 
			+ 1 /* unitwidth */ + 1 /* rotate */			 			
			+ strBytes.length + 1 /* str & end ascii 0*/;
		// Java zero-fills new arrays, so the last byte is the 0 terminator counted above.
		byte[] data = new byte[count];
		// Millimetres to dots, truncated: 10 mm at 203 dpi gives 79.
		int startx = (int) (getItemPositionMmx() / 25.4 * getItemDpiW());
		int starty = (int) (getItemPositionMmy() / 25.4 * getItemDpiH());
		// Full symbol side in dots; the code is square, so vh equals vw. With no code built it is 0.
		int vw = mBitmap == null ? 0 : nUnitWidth * mBitmap.getWidth();
		int vh = vw;
		// Moves the start to the corner where the rotated symbol begins, matching the translations
		// in onDraw; with unit width 4 and 25 modules, direction 2 adds 100 dots to both x and y.
		if (nDirection == 0)
		{
			;
		}
		else if (nDirection == 1)
		{
			startx += vh;
		}
		else if (nDirection == 2)
		{
			startx += vw;
			starty += vh;
		}
		else if (nDirection == 3)
		{
			starty += vw;
		}
		
		// Three fixed header bytes, then one-byte fields and 16-bit little-endian coordinates;
		// values above 255 or 65535 lose their high bits.
		data[0] = (byte) 0x1A;
		data[1] = (byte) '1';
		data[2] = 0x00;
		data[3] = (byte) (nVersion & 0xFF);
		data[4] = (byte) (nEcc & 0xFF);
		data[5] = (byte) (startx & 0xFF);
		data[6] = (byte) (startx >> 8 & 0xFF);
		data[7] = (byte) (starty & 0xFF);
		data[8] = (byte) (starty >> 8 & 0xFF);
		data[9] = (byte) (nUnitWidth & 0xFF);
		data[10] = (byte) (nDirection & 0xFF);		
		System.arraycopy(strBytes, 0, data, 11, strBytes.length);
		return data;
	}
}
