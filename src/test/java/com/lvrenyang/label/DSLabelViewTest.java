package com.lvrenyang.label;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * DSLabelView as a library: the page's printer commands, its template files and its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DSLabelViewTest {

	/**
	 * No window lays this view out, so tests call measure and layout by hand before toBitmap.
	 */
	private final DSLabelView label = new DSLabelView(RuntimeEnvironment.getApplication());

	/**
	 * Takes ints so that values such as 0xf0 need no cast to byte.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	@Test
	public void pageCommandIsBeginItemsInOrderEndAndPrint() {
		// 40 x 30 mm at 203 dpi is 320 x 240 dots
		label.setPageSize(40, 30, 203, 203, 1);
		label.addPageItemBox().setItemPosition(5, 2);
		label.addPageItemLine();
		// Sizes are little-endian 16-bit: 0x40 0x01 is 320 and 0xf0 0x00 is 240. The box at 5 mm,
		// 2 mm is 39.96 and 15.98 dots, written as 39 and 15.
		assertArrayEquals(join(
				bytes(0x1a, 0x5b, 0x01, 0, 0, 0, 0, 0x40, 0x01, 0xf0, 0x00, 0),
				// box from (39, 15) to (198, 94), border 3 dots, black
				bytes(0x1a, 0x26, 0x01, 39, 0, 15, 0, 198, 0, 94, 0, 3, 0, 1),
				// 0.5 mm line: from (0, 1) to (159, 1), 4 dots wide, black
				bytes(0x1a, 0x5c, 0x01, 0, 0, 1, 0, 159, 0, 1, 0, 4, 0, 1),
				bytes(0x1a, 0x5d, 0x00),
				bytes(0x1a, 0x4f, 0x01, 0x01)), label.cmdBytes());
	}

	@Test
	public void textBarcodeAndQrCommands() throws Exception {
		label.setPageSize(40, 30, 203, 203, 1);
		DSItemHardtext text = label.addPageItemHardtext("A中");
		text.setItemPosition(10, 5);
		// GBK text, font 24, width and height scale 1
		assertArrayEquals(join(bytes(0x1a, 0x54, 0x01, 79, 0, 39, 0, 24, 0, 0x00, 0x11),
				bytes('A', 0xd6, 0xd0, 0)), text.cmdBytes());
		// turned 90 degrees, it starts one line height (24 dots) further right
		text.setDirection(1);
		// x is 79 + 24 = 103, and the direction shows as 0x10 in the byte before the scales.
		assertArrayEquals(join(bytes(0x1a, 0x54, 0x01, 103, 0, 39, 0, 24, 0, 0x10, 0x11),
				bytes('A', 0xd6, 0xd0, 0)), text.cmdBytes());

		DSItemBarcode barcode = label.addPageItemBarcode("12345");
		// Code 128, 6 mm (47 dots) high, unit width 1, not turned
		assertArrayEquals(bytes(0x1a, 0x30, 0x00, 0, 0, 0, 0, 8, 47, 1, 0, '1', '2', '3', '4',
				'5', 0), barcode.cmdBytes());
		// the bars on screen are the Code 128 of the text
		BitArray row = new BitArray(barcode.bPattern.length + 20);
		// Ten blank modules on each side give the reader its quiet zones.
		for (int i = 0; i < barcode.bPattern.length; i++)
			if (barcode.bPattern[i])
				row.set(i + 10);
		assertEquals("12345", new Code128Reader().decodeRow(0, row, null).getText());

		DSItemQrcode qrcode = label.addPageItemQrcode("abc");
		// version 1 is the smallest for "abc" at level H (4), 4 dots a module
		assertArrayEquals(bytes(0x1a, 0x31, 0x00, 1, 4, 0, 0, 0, 0, 4, 0, 'a', 'b', 'c', 0),
				qrcode.cmdBytes());
		// Version 1 is 21 modules a side, drawn one pixel a module.
		assertEquals(21, qrcode.mBitmap.getWidth());
	}

	@Test
	public void codesThatCannotBeMadeShowTheTenMmBox() {
		label.setPageSize(40, 30, 203, 203, 1);
		// Code 128 has no Chinese, and no QR code version holds 3000 letters
		DSItemBarcode barcode = label.addPageItemBarcode("价格");
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 3000; i++)
			letters.append('a');
		DSItemQrcode qrcode = label.addPageItemQrcode(letters.toString());
		for (DSItemView item : new DSItemView[] { barcode, qrcode }) {
			assertEquals(10.0, item.getItemSizeMmw(), 0);
			assertEquals(10.0, item.getItemSizeMmh(), 0);
		}
		label.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		label.layout(0, 0, 400, 400);
		// 40 mm at 203 dpi is 319.7 dots, and the picture is 319 wide.
		assertEquals(319, label.toBitmap().getWidth());
		// the printer still gets each code's text
		assertEquals(11 + 4 + 1, barcode.cmdBytes().length);
		assertEquals(11 + 3000 + 1, qrcode.cmdBytes().length);
	}

	@Test
	public void pictureCommandIsA1BitRasterWithTransparencyWhite() {
		label.setPageSize(40, 30, 203, 203, 1);
		// 16 x 8 pixels: black on the left, transparent on the right
		Bitmap picture = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				picture.setPixel(x, y, 0xff000000);
		DSItemBitmap item = label.addPageItemBitmap(picture);
		// sizes that come to 16 x 8 dots
		item.setImgWidth(16.5 * 25.4 / 203);
		item.setImgHeight(8.5 * 25.4 / 203);
		byte[] raster = new byte[16];
		// Each 16-pixel row is 2 bytes: 0xff for the black left half, 0x00 for the transparent
		// right half.
		for (int y = 0; y < 8; y++)
			raster[2 * y] = (byte) 0xff;
		assertArrayEquals(join(bytes(0x1a, 0x21, 0x01, 0, 0, 0, 0, 16, 0, 8, 0, 0x00, 0x11),
				raster), item.cmdBytes());
	}

	@Test
	public void writeAndReadTellWhetherTheyWorked() throws Exception {
		label.setPageSize(50, 25, 203, 203, 1);
		label.addPageItemHardtext("Name").setItemPosition(2, 3);
		label.addPageItemBox().setBorderColor(0);
		File file = File.createTempFile("label", ".xml");
		assertTrue(label.write(file.getPath()));
		// The folder named .d does not exist, and write does not create it.
		assertFalse(label.write(new File(file.getPath() + ".d", "label.xml").getPath()));

		DSLabelView copy = new DSLabelView(RuntimeEnvironment.getApplication());
		assertTrue(copy.read(file.getPath()));
		assertEquals(50.0, copy.getPageSizeMmw(), 0);
		// Equal printer bytes show that every attribute survived the round trip.
		assertArrayEquals(label.cmdBytes(), copy.cmdBytes());

		// a file that is not there leaves the page as it was
		assertFalse(copy.read(file.getPath() + ".missing"));
		assertEquals(2, copy.getPageItems().size());
	}

	@Test
	public void toBitmapIsThePageAsDrawn() {
		label.setPageSize(40, 30, 203, 203, 1);
		label.addPageItemBox();
		label.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		label.layout(0, 0, 400, 400);
		Bitmap bitmap = label.toBitmap();
		assertEquals(319, bitmap.getWidth());
		// 30 mm is 239.8 dots, shown as 239.
		assertEquals(239, bitmap.getHeight());
		// the box's black border on the white page
		assertEquals(0xff000000, bitmap.getPixel(1, 40));
		assertEquals(0xffffffff, bitmap.getPixel(100, 40));
	}
}
