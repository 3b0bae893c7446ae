/*
 * Snapshot of an item's placement, dpi and scale, which Simple XML writes and reads as attributes;
 * subclasses such as DSItemQrcodeData add the fields of each item type.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
class DSItemViewData {
	@Attribute
	protected int itemType; // 0: Hardtext; 1: Line; 2: Box; 3: Rectangle; 4: Barcode;
			      // 5: QrCode; 6: PDF417; 7: Bitmap; 8: Plaintext;
	@Attribute
	protected double mmx;
	@Attribute
	protected double mmy;
	@Attribute
	protected double mmw;
	@Attribute
	protected double mmh;
	@Attribute
	protected double dpiw;
	@Attribute
	protected double dpih;
	@Attribute
	protected double scale;
}
