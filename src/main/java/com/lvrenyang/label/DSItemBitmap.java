/*
 * A label item view that shows an image and turns it into a 1-bit raster printer command. The
 * on-screen size is mmImgWidth and mmImgHeight times the integer scale factors, swapped for
 * directions 1 and 3; each setter reruns updateSize and then invalidates the view so onDraw
 * repaints. onDraw stretches the bitmap into the view with a scale, rotate and translate matrix.
 * cmdBytes resizes the bitmap to its dot size, converts it to gray, thresholds it through
 * ImageProcessing and appends the packed rows after a 13-byte header. getViewData stores the
 * bitmap as a string produced by ImageProcessing.bitmaptoString.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.lvrenyang.utils.ImageProcessing;

public class DSItemBitmap extends DSItemView
{
    protected Bitmap mBitmap;
    /**
     * Starts false and only sets bit 0 of the style word in cmdBytes.
     */
    protected boolean bHighlight;
    protected int nDirection;
    /**
     * The integer magnifications enlarge the on-screen size and are sent in the style word, while
     * the raster itself is built at the unscaled size.
     */
    protected int nWidthScale;
    protected int nHeightScale;
    protected double mmImgWidth;
    protected double mmImgHeight;

    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    protected DSItemBitmap(
            Context context, Bitmap bitmap,
            double mmx, double mmy, double dpiw, double dpih, double scale)
    {
        super(context, DSItemType.BITMAP);
        FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(iParams);

        this.mBitmap = bitmap;
        this.bHighlight = false;
        this.nDirection = 0;
        this.nWidthScale = 1;
        this.nHeightScale = 1;
        this.mmImgWidth = 10;
        // The width defaults to 10 mm and the height keeps the aspect ratio, so a 200 x 100 pixel
        // bitmap gets 5 mm; the bitmap must be non-null here.
        this.mmImgHeight = 10.0 / bitmap.getWidth() * bitmap.getHeight();

        this.setItemDpi(dpiw, dpih);
        this.setItemPosition(mmx, mmy);
        this.setItemScale(scale);

        this.updateSize();
    }

    /**
     * Example: a 10 x 5 mm image with width scale 2 becomes 20 x 5 mm, and in direction 1 the item
     * is set to 5 x 20 mm.
     */
    private void updateSize()
    {
        double mmw = mmImgWidth;
        double mmh = mmImgHeight;

        mmw *= nWidthScale;
        mmh *= nHeightScale;

        if (this.nDirection == 0 || this.nDirection == 2) {
            this.setItemSize(mmw, mmh);
        } else if (this.nDirection == 1 || this.nDirection == 3) {
            this.setItemSize(mmh, mmw);
        }
    }

    /**
     * The millimetre size is kept, so a new image with a different aspect ratio is stretched to
     * the old box.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.mBitmap = bitmap;
        this.updateSize();
        this.invalidate();
    }

    public Bitmap getBitmap()
    {
        return this.mBitmap;
    }

    public void setDirection(int direction) {
        if (this.nDirection != direction) {
            this.nDirection = direction;
            this.updateSize();
            this.invalidate();
        }
    }

    public int getDirection() {
        return nDirection;
    }

    public void setWidthScale(int widthScale) {
        if (this.nWidthScale != widthScale) {
            this.nWidthScale = widthScale;
            this.updateSize();
            this.invalidate();
        }
    }

    public int getWidthScale() {
        return nWidthScale;
    }

    public void setHeightScale(int heightScale) {
        if (this.nHeightScale != heightScale) {
            this.nHeightScale = heightScale;
            this.updateSize();
            this.invalidate();
        }
    }

    public int getHeightScale() {
        return nHeightScale;
    }

    public void setImgWidth(double mmImgWidth) {
        if (this.mmImgWidth != mmImgWidth) {
            this.mmImgWidth = mmImgWidth;
            this.updateSize();
            this.invalidate();
        }
    }

    public double getImgWidth() {
        return mmImgWidth;
    }

    public void setImgHeight(double mmImgHeight) {
        if (this.mmImgHeight != mmImgHeight) {
            this.mmImgHeight = mmImgHeight;
            this.updateSize();
            this.invalidate();
        }
    }

    public double getImgHeight() {
        return mmImgHeight;
    }

    @Override
    public DSItemBitmapData getViewData()
    {
        DSItemBitmapData vd = new DSItemBitmapData();

        vd.itemType = itemType;

        vd.mmx = mmx;
        vd.mmy = mmy;

        vd.mmw = mmw;
        vd.mmh = mmh;

        vd.dpiw = dpiw;
        vd.dpih = dpih;

        vd.scale = scale;

        vd.nWidthScale = nWidthScale;
        vd.nHeightScale = nHeightScale;
        vd.nDirection = nDirection;
        vd.mmImgWidth = mmImgWidth;
        vd.mmImgHeight = mmImgHeight;
        vd.mBitmap = ImageProcessing.bitmaptoString(mBitmap, 0);

        return vd;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.reset();
        matrix.reset();

        float w = this.getWidth();
        float h = this.getHeight();

        float fw = (nDirection == 0 || nDirection == 2) ? w : h;
        float fh = (nDirection == 0 || nDirection == 2) ? h : w;

        // The bitmap is first scaled to the unrotated frame, then rotated about the origin, then
        // shifted back into view; in direction 1 the 90-degree turn puts it at x from -w to 0, so
        // translating by w brings it to 0 to w.
        matrix.postScale(fw / mBitmap.getWidth(), fh / mBitmap.getHeight());
        matrix.postRotate(nDirection * 90);
        if (nDirection == 0) {
            matrix.postTranslate(0, 0);
        } else if (nDirection == 1) {
            matrix.postTranslate(w, 0);
        } else if (nDirection == 2) {
            matrix.postTranslate(w, h);
        } else if (nDirection == 3) {
            matrix.postTranslate(0, h);
        }

        canvas.drawBitmap(mBitmap, matrix, paint);

        super.onDraw(canvas);
    }

    @Override
    protected byte[] cmdBytes() {
        byte[] data = null;

        // A missing bitmap yields an empty command.
        if (mBitmap == null) {
            data = new byte[0];
        } else {
            int imgWidth = (int) (mmImgWidth / 25.4 * this.getItemDpiW());
            int imgHeight = (int) (mmImgHeight / 25.4 * this.getItemDpiH());
            // 13-byte header followed by the 1-bit raster, rows padded to whole bytes
            int count = 13 + ((imgWidth + 7) / 8 * imgHeight);
            data = new byte[count];

            int startx = (int) (this.getItemPositionMmx() / 25.4 * this.getItemDpiW());
            int starty = (int) (this.getItemPositionMmy() / 25.4 * this.getItemDpiH());
            // The footprint includes the scale factors, so the start corner for rotated directions
            // reflects the printed, magnified size.
            int vw = imgWidth * nWidthScale;
            int vh = imgHeight * nHeightScale;

            if (nDirection == 0) {
            } else if (nDirection == 1) {
                startx += vh;
            } else if (nDirection == 2) {
                startx += vw;
                starty += vh;
            } else if (nDirection == 3) {
                starty += vw;
            }

            // Bit 0 is highlight, bits 1–2 direction, bits 8–11 width scale and bits 12–15 height
            // scale; direction 1 with scales 2 and 3 gives 0x3202.
            int style = 0x00000000;
            style |= (bHighlight ? 1 : 0) << 0;
            style |= (nDirection & 0x3) << 1;
            style |= (nWidthScale & 0xf) << 8;
            style |= (nHeightScale & 0xf) << 12;

            // The width is rounded up to a multiple of 8 (81 becomes 88), and the bitmap is
            // resized to that width, so every row fills whole bytes with image pixels.
            int width = ((imgWidth + 7) / 8 * 8);
            int height = imgHeight;

            data[0] = 0x1a;
            data[1] = 0x21;
            data[2] = 0x01;
            data[3] = (byte) (startx & 0xff);
            data[4] = (byte) (startx >> 8 & 0xff);
            data[5] = (byte) (starty & 0xff);
            data[6] = (byte) (starty >> 8 & 0xff);
            data[7] = (byte) (width & 0xff);
            data[8] = (byte) (width >> 8 & 0xff);
            data[9] = (byte) (height & 0xff);
            data[10] = (byte) (height >> 8 & 0xff);
            data[11] = (byte) (style & 0xff);
            data[12] = (byte) (style >> 8 & 0xff);

            int[] dst = new int[width * height];

            // Pixels go through resize, grayscale, threshold to booleans and packing into raster
            // bytes, all at the padded width.
            Bitmap bitmap = ImageProcessing.resizeImage(mBitmap, width, height);
            bitmap.getPixels(dst, 0, width, 0, 0, width, height);

            byte[] gray = ImageProcessing.GrayImage(dst);
            boolean[] dithered = new boolean[width * height];
            ImageProcessing.format_K_threshold(width, height, gray, dithered);
            byte[] raster = ImageProcessing.Image1ToRasterData(width, height, dithered);

            // The raster is copied in straight after the 13-byte header, filling the space counted
            // above.
            System.arraycopy(raster, 0, data, 13, raster.length);
        }

        return data;
    }
}
