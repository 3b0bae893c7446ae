/*
 * Holds the text item's two sets of count, font height and font width, its bold, underline,
 * highlight and strikethrough flags, direction, scales and text as fields that Simple XML writes
 * as attributes, on top of DSItemViewData.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemHardtext.
 */
@Root
class DSItemHardtextData extends DSItemViewData {
	@Attribute
	protected int nObcCount;
	@Attribute
	protected int nObcFontHeight;
	@Attribute
	protected int nObcFontWidth;
	@Attribute
	protected int nTbcCount;
	@Attribute
	protected int nTbcFontHeight;
	@Attribute
	protected int nTbcFontWidth;
	@Attribute
	protected boolean bBold;
	@Attribute
	protected boolean bUnderline;
	@Attribute
	protected boolean bHighlight;
	@Attribute
	protected boolean bStrikethrough;
	@Attribute
	protected int nDirection;
	@Attribute
	protected int nWidthScale;
	@Attribute
	protected int nHeightScale;
	@Attribute
	protected String mStr;
}
