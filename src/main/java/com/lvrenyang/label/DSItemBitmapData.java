/*
 * Holds the picture item's scales, direction, size and picture text as fields that Simple XML
 * writes as attributes, on top of DSItemViewData.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemBitmap.
 */
@Root
class DSItemBitmapData extends DSItemViewData {
	@Attribute
	protected int nWidthScale;
	@Attribute
	protected int nHeightScale;
	@Attribute
	protected int nDirection;
	@Attribute
	protected double mmImgWidth;
	@Attribute
	protected double mmImgHeight;
	@Attribute
	protected String mBitmap;
}
