package com.lvrenyang.label;

import com.google.zxing.oned.Code128Writer;

/**
 * Code 128 bar patterns, encoded by ZXing.
 */
public class DSCode128 {

	/**
	 * One entry per module, true for a bar; empty when the text can't be encoded.
	 */
	public boolean[] Encode(String str) {
		try {
			// Only IllegalArgumentException becomes an empty pattern; any other exception still
			// propagates.
			return new Code128Writer().encode(str);
		} catch (IllegalArgumentException e) {
			return new boolean[0];
		}
	}
}
