/*
 * Holds the box item's size, border width and border colour as Simple XML attributes, on top of
 * DSItemViewData.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemBox.
 */
@Root
class DSItemBoxData extends DSItemViewData {
	@Attribute
	protected double mmWidth;
	@Attribute
	protected double mmHeight;
	@Attribute
	protected double mmBorderWidth;
	@Attribute
	protected int nBorderColor;
}
