/*
 * Names each kind of label item and pairs it with the integer code stored in itemType fields and
 * saved files; valueOf(int) turns a code back into its constant.
 */
package com.lvrenyang.label;

import org.simpleframework.xml.Root;

@Root
public enum DSItemType {
	UNDEFINED(-1),	HARDTEXT(0),	LINE(1),	BOX(2),		RECTANGLE(3),	BARCODE(4),	
    QRCODE(5),		PDF417(6),		BITMAP(7),	PLAINTEXT(8),	;
    private final int value;
    private DSItemType(int value)
    {
        this.value = value;
    }
    public int getIntValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String); any code outside -1 to 8 returns null instead of
     * throwing.
     */
    public static DSItemType valueOf(int value) {
        DSItemType type = null;
        switch(value){
        case -1:
            type = UNDEFINED;
            break;
        case 0:
        	type = HARDTEXT;
            break;
        case 1:
        	type = LINE;
            break;
        case 2:
        	type = BOX;
            break;
        case 3:
        	type = RECTANGLE;
            break;
        case 4:
        	type = BARCODE;
            break;
        case 5:
        	type = QRCODE;
            break;
        case 6:
        	type = PDF417;
            break;
        case 7:
        	type = BITMAP;
            break;
        case 8:
        	type = PLAINTEXT;
            break;

        }
        return type;
    }

}
