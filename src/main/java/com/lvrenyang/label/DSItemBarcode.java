/*
 * A label item view that draws a Code128 barcode with its text underneath and turns it into one
 * printer command. The constructor, setText and setBarcodeType run updatePattern to rebuild the
 * bar pattern with DSCode128. Each setter then runs updateSize, which turns the pattern length and
 * the heights into a millimetre size, and then invalidate, so onDraw repaints from the new state.
 * onDraw spreads the pattern across the view width and fits the text into the strip below the
 * bars. cmdBytes converts millimetres to printer dots and packs the position, type, height, unit
 * width, direction and GBK text into one command, and getViewData copies the settings into a
 * DSItemBarcodeData record.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;

public class DSItemBarcode extends DSItemView {

    /**
     * One entry per module, true where a bar is drawn; the constructor replaces this 20-entry
     * array through updatePattern.
     */
    protected boolean[] bPattern = new boolean[20];

    private Paint paint = new Paint();
    private Path path = new Path();

    protected String mStr;
    /**
     * Quarter turns from 0 to 3; directions 0 and 2 keep the bars side by side across the width,
     * while 1 and 3 swap the item's width and height.
     */
    protected int nDirection;
    protected int nBarcodeType;
    protected double mmBarcodeHeight;
    protected int nUnitWidth;
    /**
     * The text height and padding are in printer dots: updateSize divides them by the dpi, and
     * onDraw multiplies them by the item scale.
     */
    protected int nBottomTextHeight;
    protected int nBottomTextPadding;

    protected DSItemBarcode(Context context, String str, double mmx, double mmy, double dpiw, double dpih, double scale) {
        super(context, DSItemType.BARCODE);
        FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(iParams);

        this.mStr = str;
        this.nDirection = 0;
        this.nBarcodeType = DSBarcodeType.Code128.getIntValue();
        this.mmBarcodeHeight = 6;
        this.nUnitWidth = 1;
        this.nBottomTextHeight = 24;
        this.nBottomTextPadding = 1;

        // The dpi must be set before updateSize runs, because updateSize divides by it to get
        // millimetres.
        this.setItemDpi(dpiw, dpih);
        this.setItemPosition(mmx, mmy);
        this.setItemScale(scale);

        this.updatePattern();
        this.updateSize();
    }

    /**
     * Only Code128 produces a pattern; any other type code leaves the previous pattern in place.
     */
    private void updatePattern() {
        if (nBarcodeType == DSBarcodeType.Code128.getIntValue()) {
            DSCode128 code = new DSCode128();
            this.bPattern = code.Encode(mStr);
        }
    }

    /**
     * Example: 100 modules at 203 dpi with unit width 1 give 100 / 203 * 25.4 ≈ 12.51 mm wide, and
     * 6 mm + 25 / 203 * 25.4 ≈ 9.13 mm high.
     */
    private void updateSize() {
        double dpiw = this.getItemDpiW();
        double dpih = this.getItemDpiH();
        if (bPattern != null && bPattern.length > 0) {
            double mmw = bPattern.length / dpiw * 25.4 * nUnitWidth;
            double mmh = mmBarcodeHeight + (nBottomTextPadding + nBottomTextHeight) / dpih * 25.4;

            if (nDirection == 0 || nDirection == 2) {
                this.setItemSize(mmw, mmh);
            } else if (nDirection == 1 || nDirection == 3) {
                this.setItemSize(mmh, mmw);
            }
        } else {
            // A null or empty pattern falls back to a 10 x 10 mm box; a direction outside 0–3
            // leaves the size unchanged.
            this.setItemSize(10, 10);
        }
    }

    /**
     * Unlike the other setters, this one re-encodes and resizes even when the text is unchanged.
     */
    public void setText(String str) {
        this.mStr = str;
        this.updatePattern();
        this.updateSize();
        this.invalidate();
    }

    public String getText() {
        return mStr;
    }

    public void setDirection(int direction) {
        if (nDirection != direction) {
            nDirection = direction;
            this.updateSize();
            this.invalidate();
        }
    }

    public int getDirection() {
        return nDirection;
    }

    public void setBarcodeType(int nBarcodeType) {
        if (this.nBarcodeType != nBarcodeType) {
            this.nBarcodeType = nBarcodeType;
            this.updatePattern();
            this.updateSize();
            this.invalidate();
        }
    }

    /**
     * Gives null when the stored code is not one of the enum's codes.
     */
    public DSBarcodeType getBarcodeType() {
        return DSBarcodeType.valueOf(nBarcodeType);
    }

    public void setBarcodeHeight(double mmBarcodeHeight) {
        if (this.mmBarcodeHeight != mmBarcodeHeight) {
            this.mmBarcodeHeight = mmBarcodeHeight;
            this.updateSize();
            this.invalidate();
        }
    }

    public double getBarcodeHeight() {
        return mmBarcodeHeight;
    }

    public void setUnitWidth(int nUnitWidth) {
        if (this.nUnitWidth != nUnitWidth) {
            this.nUnitWidth = nUnitWidth;
            this.updateSize();
            this.invalidate();
        }
    }

    public int getUnitWidth() {
        return nUnitWidth;
    }

    /**
     * bPattern is not stored; the record holds only the text and the settings that produced it.
     */
    @Override
    public DSItemBarcodeData getViewData() {
        DSItemBarcodeData vd = new DSItemBarcodeData();

        vd.itemType = itemType;

        vd.mmx = mmx;
        vd.mmy = mmy;

        vd.mmw = mmw;
        vd.mmh = mmh;

        vd.dpiw = dpiw;
        vd.dpih = dpih;

        vd.scale = scale;

        vd.mmBarcodeHeight = mmBarcodeHeight;
        vd.nBottomTextHeight = nBottomTextHeight;
        vd.nBottomTextPadding = nBottomTextPadding;
        vd.nUnitWidth = nUnitWidth;
        vd.nDirection = nDirection;
        vd.nBarcodeType = nBarcodeType;

        vd.mStr = mStr;

        return vd;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        path.reset();
        if (bPattern == null || bPattern.length == 0) {
            // With no pattern to draw, only the fixed 10 x 10 mm box of updateSize is shown.
            super.onDraw(canvas);
            return;
        }

        double w = getWidth();
        double h = getHeight();

        // fw and fh are the barcode's own length and thickness in view pixels, whatever the
        // rotation.
        double fw = (nDirection == 0 || nDirection == 2) ? w : h;
        double fh = (nDirection == 0 || nDirection == 2) ? h : w;

        double bw = fw;
        // The bars fill the thickness left after the text strip and padding, scaled from dots to
        // view pixels by the item scale.
        double bh = fh - (this.nBottomTextHeight + this.nBottomTextPadding) * this.getItemScale();
        double tw = fw;
        double th = this.nBottomTextHeight * this.getItemScale();

        // Each pixel column i reads module floor(i / bw * modules); for example, with bw = 300 and
        // 100 modules, columns 0–2 read module 0 and column 299 reads module 99, so the index
        // stays in range.
        for (int i = 0; i < bw; i++) {
            int offset = (int) (1.0 * i / bw * bPattern.length);
            if (bPattern[offset]) {
                if (this.nDirection == 0) {
                    canvas.drawLine(i, 0, i, (float) bh, paint);
                } else if (this.nDirection == 1) {
                    canvas.drawLine((float) (fh - bh), i, (float) (fh), i, paint);
                } else if (this.nDirection == 2) {
                    canvas.drawLine((float) (bw - 1 - i), (float) (fh - bh), (float) (bw - 1 - i), (float) (fh), paint);
                } else if (this.nDirection == 3) {
                    canvas.drawLine(0, (float) (bw - 1 - i), (float) bh, (float) (bw - 1 - i), paint);
                }
            }
        }


        // Steps the text size down from the strip height until one line fits in th, then stretches
        // the text horizontally so it spans the whole barcode length.
        for (float ts = (float) th; ts > 0; ts -= 1) {
            paint.setTextSize(ts);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            if (fm.descent - fm.ascent < th) {
                paint.setTextScaleX((float)tw / paint.measureText(mStr));
                break;
            }
        }

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the line in the strip; since ascent is negative, th = 24, a line height of 22
        // and ascent = -18 give (24 - 22) / 2 + 18 = 19.
        int baseline = ((int)th - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        // Each path runs along the barcode's length in reading order, so drawTextOnPath turns the
        // text with the bars: downward for direction 1, right to left for 2 and upward for 3.
        if (this.nDirection == 0) {
            path.moveTo(0, (float) (fh - th + baseline));
            path.lineTo((float) tw, (float) (fh - th + baseline));
        } else if (this.nDirection == 1) {
            path.moveTo((float) (th - baseline), 0);
            path.lineTo((float) (th - baseline), (float) (tw));
        } else if (this.nDirection == 2) {
            path.moveTo((float) (tw), (float) (th - baseline));
            path.lineTo(0, (float) (th - baseline));
        } else if (this.nDirection == 3) {
            path.moveTo((float) (fh - th + baseline), (float) (tw));
            path.lineTo((float) (fh - th + baseline), 0);
        }

        canvas.drawTextOnPath(mStr, path, 0, 0, paint);

        // super.onDraw runs last, so anything the base view paints lies over the barcode.
        super.onDraw(canvas);
    }

    @Override
    protected byte[] cmdBytes() {
        byte[] strBytes = null;
        try {
            strBytes = mStr.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] data = null;
        if (strBytes == null) {
            data = new byte[0];
        } else {
            // 11-byte header, the text, then a terminating zero byte
            int count = 11 + strBytes.length + 1;
            data = new byte[count];
            // Millimetres become dots as mm / 25.4 * dpi, truncated; for example, 10 mm at 203 dpi
            // gives 79.
            int startx = (int) (this.getItemPositionMmx() / 25.4 * this.getItemDpiW());
            int starty = (int) (this.getItemPositionMmy() / 25.4 * this.getItemDpiH());
            int nBarcodeHeight = (int) (mmBarcodeHeight / 25.4 * this.getItemDpiH());
            int vw = nUnitWidth * bPattern.length;
            // vw and vh are the unrotated footprint in dots: the pattern length times the unit
            // width, and the text, padding and bar heights stacked.
            int vh = nBottomTextPadding + nBarcodeHeight + nBottomTextHeight;

            // The start point moves to the corner where the rotated barcode begins: by the
            // thickness in x for direction 1, by both sizes for 2, and by the length in y for 3.
            if (nDirection == 0) {
            } else if (nDirection == 1) {
                startx += vh;
            } else if (nDirection == 2) {
                startx += vw;
                starty += vh;
            } else if (nDirection == 3) {
                starty += vw;
            }

            data[0] = 0x1a;
            data[1] = 0x30;
            data[2] = 0x00;
            // Coordinates go out as little-endian 16-bit values, so anything above 65535 dots
            // wraps.
            data[3] = (byte) (startx & 0xff);
            data[4] = (byte) (startx >> 8 & 0xff);
            data[5] = (byte) (starty & 0xff);
            data[6] = (byte) (starty >> 8 & 0xff);
            data[7] = (byte) (nBarcodeType & 0xff);
            // Type, bar height, unit width and direction each keep only their low byte, so a bar
            // height over 255 dots wraps.
            data[8] = (byte) (nBarcodeHeight & 0xff);
            data[9] = (byte) (nUnitWidth & 0xff);
            data[10] = (byte) (nDirection & 0xff);
            // The final byte is left at its zero default and serves as the terminator.
            System.arraycopy(strBytes, 0, data, 11, strBytes.length);
        }

        return data;
    }
}
