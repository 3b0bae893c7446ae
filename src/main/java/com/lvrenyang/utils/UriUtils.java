package com.lvrenyang.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

	/**
	 * The file behind a picker's Uri: the path of a file: Uri, or the data column that a
	 * content: Uri's provider gives. Null when there is none.
	 */
	public String getPath(Context context, Uri uri) {
		// A file: Uri carries its path directly, so no provider is asked.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// An empty cursor leaves path null, and the cursor is closed in both cases.
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}
}
