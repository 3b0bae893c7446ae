/*
 * Maps barcode kinds to the integer codes kept in items and sent in commands; valueOf turns a code
 * back into a constant and returns null for any code other than -1 or 8.
 */
package com.lvrenyang.label;

public enum DSBarcodeType {
    UNDEFINED(-1),
    Code128(8);

    private final int value;

    DSBarcodeType(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    public static DSBarcodeType valueOf(int value) {
        switch (value) {
            case -1:
                return UNDEFINED;
            case 8:
                return Code128;

            default:
                return null;
        }
    }
}
