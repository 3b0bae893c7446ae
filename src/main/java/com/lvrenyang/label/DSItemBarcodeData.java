/*
 * Holds the barcode item's settings and text as fields that Simple XML writes as attributes of one
 * element, on top of what DSItemViewData holds.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemBarcode.
 */
@Root
class DSItemBarcodeData extends DSItemViewData {
	@Attribute
	protected double mmBarcodeHeight;
	@Attribute
	protected int nBottomTextHeight;
	@Attribute
	protected int nBottomTextPadding;
	@Attribute
	protected int nUnitWidth;
	@Attribute
	protected int nDirection;
	@Attribute
	protected int nBarcodeType;
	@Attribute
	protected String mStr;
}
