/*
 * Holds the QR code item's version, error correction level, unit width, direction and text as
 * Simple XML attributes, on top of DSItemViewData.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialized record of a DSItemQrcode.
 */
@Root
class DSItemQrcodeData extends DSItemViewData {
	@Attribute
	protected int nVersion;
	@Attribute
	protected int nEcc;
	@Attribute
	protected int nUnitWidth;
	@Attribute
	protected int nDirection;
	@Attribute
	protected String mStr;
}
