/*
 * Holds a page's size, dpi, scale and item data for Simple XML, numbers as attributes and items as
 * a list element.
 */
package com.lvrenyang.label;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
class DSPageViewData {
	
	@Attribute
	protected double scale;
	@Attribute
	protected double mmw, mmh;
	@Attribute
	protected double dpiw, dpih;
	
	@ElementList
	protected List<DSItemViewData> items = new ArrayList<DSItemViewData>();
	
	DSPageViewData() {
		
	}
}
