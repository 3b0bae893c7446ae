package com.lvrenyang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Picture conversions for label items: a text form for template files, and the steps from a
 * colour picture to the printer's 1-bit raster.
 */
public class ImageProcessing {

	/**
	 * The picture that bitmaptoString wrote.
	 */
	public static Bitmap stringtoBitmap(String string) {
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		// decodeByteArray gives null when the bytes are not a picture.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * A lossless text form of the picture: PNG in Base64. PNG ignores the quality.
	 */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		// NO_WRAP keeps the text on one line, without line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * A copy of the picture scaled to w x h pixels.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * One grey byte (0 black, 255 white) per ARGB pixel. Transparent parts count as the white of
	 * the paper.
	 */
	public static byte[] GrayImage(int[] pixels) {
		byte[] gray = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Luma with weights 299, 587 and 114 per 1000. Pure red is 255 × 299 / 1000 = 76.
			int luma = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
			// The unsigned shift keeps alpha in 0 to 255 with no sign extension.
			int alpha = (p >>> 24);
			// Blends toward white by alpha. Black at alpha 128 gives 255 − 255 × 128 / 255 = 127,
			// which still thresholds to black; alpha 0 gives 255.
			gray[i] = (byte) (255 - (255 - luma) * alpha / 255);
		}
		return gray;
	}

	/**
	 * Black (true) where the grey is darker than the middle grey.
	 */
	public static void format_K_threshold(int width, int height, byte[] gray,
			boolean[] out) {
		for (int i = 0; i < width * height; i++)
			out[i] = (gray[i] & 0xff) < 128;
	}

	/**
	 * Rows of (width + 7) / 8 bytes, 8 pixels a byte with the leftmost in the high bit, 1 for
	 * black.
	 */
	public static byte[] Image1ToRasterData(int width, int height,
			boolean[] bits) {
		// Width 10 gives 2 bytes a row, and the last 6 bits of each row stay 0.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[rowBytes * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (bits[y * width + x])
					data[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
		return data;
	}
}
