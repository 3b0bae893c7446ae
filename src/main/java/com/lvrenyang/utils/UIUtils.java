package com.lvrenyang.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class UIUtils {

	/**
	 * The view as it draws itself, at its laid-out size.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// The view must be laid out first: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
