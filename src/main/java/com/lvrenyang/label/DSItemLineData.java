/*
 * Holds the line item's length, width, colour and degree as Simple XML attributes, on top of
 * DSItemViewData.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemLine.
 */
@Root
class DSItemLineData extends DSItemViewData {
	@Attribute
	protected double mmLineLength;
	@Attribute
	protected double mmLineWidth;
	@Attribute
	protected int nLineColor;
	@Attribute
	protected double dbDegree;
}
