package com.lvrenyang.myactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lvrenyang.Waiting;
import com.lvrenyang.label.DSItemBarcode;
import com.lvrenyang.label.DSItemBitmap;
import com.lvrenyang.label.DSItemBox;
import com.lvrenyang.label.DSItemHardtext;
import com.lvrenyang.label.DSItemLine;
import com.lvrenyang.label.DSItemQrcode;
import com.lvrenyang.label.DSItemType;
import com.lvrenyang.label.DSItemView;
import com.lvrenyang.label.DSLabelView;
import com.lvrenyang.posprinter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The label editor's jobs, run from its controls and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLabelTest {

	private ActivityLabel activity;
	private DSLabelView label;

	@Before
	public void start() {
		ActivityMain.bt.Close();
		ActivityMain.pos.Set(ActivityMain.bt);
		activity = Robolectric.buildActivity(ActivityLabel.class).setup().get();
		idle();
		label = (DSLabelView) ((RelativeLayout) activity.findViewById(R.id.layoutLabel))
				.getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Fills the latest dialog's fields in order (text for an EditText, a position for a Spinner)
	 * and presses OK.
	 */
	private static void ok(Object... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		int next = 0;
		for (int i = 0; i < form.getChildCount(); i++) {
			View field = form.getChildAt(i);
			if (field instanceof EditText && next < values.length)
				((EditText) field).setText((String) values[next++]);
			else if (field instanceof Spinner && next < values.length)
				((Spinner) field).setSelection((Integer) values[next++]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private List<DSItemType> types() {
		List<DSItemType> types = new ArrayList<DSItemType>();
		for (DSItemView item : label.getPageItems())
			types.add(item.getItemType());
		return types;
	}

	private void select(DSItemView item) {
		item.performClick();
		idle();
	}

	/**
	 * Plays the media store for the picker: its one row's data column is the picked file.
	 */
	public static class PickerProvider extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}
	}

	private void pickPicture() throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff000000);
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PickerProvider.path = file.getPath();
		Robolectric.buildContentProvider(PickerProvider.class).create("picker");

		click(R.id.linearLayoutEditInsertPicture);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picker/images/1")));
	}

	/**
	 * Adds one item of each type through the insert bar.
	 */
	private void insertEachType() throws Exception {
		click(R.id.linearLayoutEditInsertPlaintext);
		ok("Text");
		click(R.id.linearLayoutEditInsertBarcode);
		ok("12345");
		click(R.id.linearLayoutEditInsertQRCode);
		ok("QR code");
		click(R.id.linearLayoutEditInsertLine);
		click(R.id.linearLayoutEditInsertBox);
		pickPicture();
	}

	@Test
	public void insertBarAddsEachItemTypeButNoEmptyText() throws Exception {
		click(R.id.linearLayoutEditInsertPlaintext);
		ok("");
		assertTrue(types().isEmpty());

		insertEachType();
		assertEquals(Arrays.asList(DSItemType.HARDTEXT, DSItemType.BARCODE, DSItemType.QRCODE,
				DSItemType.LINE, DSItemType.BOX, DSItemType.BITMAP), types());
		DSItemBitmap picture = (DSItemBitmap) label.getPageItems().get(5);
		assertEquals(40, picture.getBitmap().getWidth());
		assertEquals(5.0, picture.getImgHeight(), 1e-9);
	}

	@Test
	public void selectEditHideDragAndDelete() {
		click(R.id.linearLayoutEditInsertPlaintext);
		ok("A");
		DSItemHardtext text = (DSItemHardtext) label.getPageItems().get(0);
		View panel = activity.findViewById(R.id.layoutItem);

		select(text);
		assertTrue(text.isChecked());
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.btnItemEdit);
		ok("AB", 1, 1, 2);
		assertEquals("AB", text.getText());
		assertEquals(1, text.getDirection());
		assertEquals(2, text.getWidthScale());
		assertEquals(3, text.getHeightScale());

		click(R.id.btnLayoutHide);
		assertFalse(text.isChecked());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		// a drag moves the item and does not select it
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 120, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 120, 0));
		double scale = label.getPageScale();
		assertEquals(30 / scale / 203 * 25.4, text.getItemPositionMmx(), 1e-6);
		assertEquals(20 / scale / 203 * 25.4, text.getItemPositionMmy(), 1e-6);
		assertFalse(text.isChecked());

		select(text);
		click(R.id.btnItemDelete);
		assertTrue(label.getPageItems().isEmpty());
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void eachItemTypeIsEditedThroughItsDialog() throws Exception {
		insertEachType();
		List<DSItemView> items = label.getPageItems();

		select(items.get(1));
		click(R.id.btnItemEdit);
		ok("678", 1, 1, "8.0");
		DSItemBarcode barcode = (DSItemBarcode) items.get(1);
		assertEquals("678", barcode.getText());
		assertEquals(1, barcode.getDirection());
		assertEquals(2, barcode.getUnitWidth());
		assertEquals(8.0, barcode.getBarcodeHeight(), 0);

		select(items.get(2));
		click(R.id.btnItemEdit);
		ok("QR", 2, 2, 0, 5);
		DSItemQrcode qrcode = (DSItemQrcode) items.get(2);
		assertEquals("QR", qrcode.getText());
		assertEquals(2, qrcode.getDirection());
		assertEquals(3, qrcode.getUnitWidth());
		assertEquals(1, qrcode.getEcc());
		assertEquals(5, qrcode.getVersion());

		select(items.get(3));
		click(R.id.btnItemEdit);
		ok("30", "1.5", 0, 3);
		DSItemLine line = (DSItemLine) items.get(3);
		assertEquals(30.0, line.getLineLength(), 0);
		assertEquals(1.5, line.getLineWidth(), 0);
		assertEquals(0, line.getLineColor());
		assertEquals(45.0, line.getDegree(), 0);

		select(items.get(4));
		click(R.id.btnItemEdit);
		ok("25", "12", "1.0", 0);
		DSItemBox box = (DSItemBox) items.get(4);
		assertEquals(25.0, box.getBoxWidth(), 0);
		assertEquals(12.0, box.getBoxHeight(), 0);
		assertEquals(1.0, box.getBorderWidth(), 0);
		assertEquals(0, box.getBorderColor());

		select(items.get(5));
		click(R.id.btnItemEdit);
		ok("20", "10", 3, 1, 2);
		DSItemBitmap picture = (DSItemBitmap) items.get(5);
		assertEquals(20.0, picture.getImgWidth(), 0);
		assertEquals(10.0, picture.getImgHeight(), 0);
		assertEquals(3, picture.getDirection());
		assertEquals(2, picture.getWidthScale());
		assertEquals(3, picture.getHeightScale());
		// a size of 0 leaves the item as it was
		click(R.id.btnItemEdit);
		ok("0", "10", 0, 0, 0);
		assertEquals(20.0, picture.getImgWidth(), 0);
		assertEquals(3, picture.getDirection());
	}

	@Test
	public void editsTakeTheDialogsOwnNumbersInACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			click(R.id.linearLayoutEditInsertBarcode);
			ok("12345");
			DSItemBarcode barcode = (DSItemBarcode) label.getPageItems().get(0);
			select(barcode);
			click(R.id.btnItemEdit);
			// the text alone is changed: the height stays as the dialog shows it
			ok("678");
			assertEquals("678", barcode.getText());
			assertEquals(6.0, barcode.getBarcodeHeight(), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Draws the editor as a frame would, and checks that each ruler spans the part of the page
	 * in view: from the scroll offset less the padding, over the view's size, in page mm.
	 */
	private void assertRulersFollowThePage() {
		label.draw(new Canvas(Bitmap.createBitmap(label.getWidth(), label.getHeight(),
				Bitmap.Config.ARGB_8888)));
		View scroll = label.getChildAt(0);
		View page = ((ViewGroup) scroll).getChildAt(0);
		double mmPerPixelX = label.getPageSizeMmw() / page.getWidth();
		double mmPerPixelY = label.getPageSizeMmh() / page.getHeight();
		View h = label.getChildAt(1), v = label.getChildAt(2);
		assertEquals((scroll.getScrollX() - 60) * mmPerPixelX,
				ReflectionHelpers.<Double> getField(h, "sTick"), 1e-9);
		assertEquals((scroll.getScrollX() - 60 + label.getWidth()) * mmPerPixelX,
				ReflectionHelpers.<Double> getField(h, "eTick"), 1e-9);
		assertEquals((scroll.getScrollY() - 60) * mmPerPixelY,
				ReflectionHelpers.<Double> getField(v, "sTick"), 1e-9);
		assertEquals((scroll.getScrollY() - 60 + label.getHeight()) * mmPerPixelY,
				ReflectionHelpers.<Double> getField(v, "eTick"), 1e-9);
	}

	@Test
	public void zoomPaperSizeAndRulersFollowThePage() {
		// the first layout fits the 48 x 72 mm page to the view's height, less the padding
		double fit = label.getPageScale();
		assertEquals((label.getHeight() - 120) / (72 / 25.4 * 203), fit, 1e-9);
		assertRulersFollowThePage();

		click(R.id.btnZoomIn);
		assertEquals(fit * 1.2, label.getPageScale(), 1e-9);
		assertRulersFollowThePage();
		click(R.id.btnZoomOut);
		assertEquals(fit * 1.2 * 0.8, label.getPageScale(), 1e-9);
		click(R.id.btnZoomFit);
		assertEquals(fit, label.getPageScale(), 1e-9);

		// dragging the larger page scrolls it
		for (int i = 0; i < 3; i++)
			click(R.id.btnZoomIn);
		View scroll = label.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 190, 150, 0));
		assertEquals(10, scroll.getScrollX());
		assertEquals(50, scroll.getScrollY());
		assertRulersFollowThePage();

		click(R.id.linearLayoutFilePaperSet);
		ok("80", "40");
		assertEquals(80.0, label.getPageSizeMmw(), 0);
		assertEquals(40.0, label.getPageSizeMmh(), 0);
		// the wide page now fits the width, and needs no scrolling
		assertEquals((label.getWidth() - 120) / (80 / 25.4 * 203), label.getPageScale(), 1e-9);
		assertEquals(0, scroll.getScrollX());
		assertEquals(0, scroll.getScrollY());
		assertRulersFollowThePage();
	}

	@Test
	public void newLabelFromTheTemplate() {
		click(R.id.linearLayoutEditInsertBox);
		click(R.id.linearLayoutFileNew);
		ok();
		assertEquals(48.0, label.getPageSizeMmw(), 0);
		assertEquals(30.0, label.getPageSizeMmh(), 0);
		assertEquals(Arrays.asList(DSItemType.HARDTEXT, DSItemType.HARDTEXT, DSItemType.BARCODE),
				types());
		DSItemBarcode barcode = (DSItemBarcode) label.getPageItems().get(2);
		assertEquals("2070114131402120150", barcode.getText());
		assertEquals(5.0, barcode.getBarcodeHeight(), 0);
		assertEquals(10.0, barcode.getItemPositionMmy(), 0);
		// the template's items can be selected
		select(barcode);
		assertTrue(barcode.isChecked());
	}

	@Test
	public void saveTemplateThenOpenItThroughTheFileList() throws Exception {
		insertEachType();
		byte[] page = label.cmdBytes();
		click(R.id.linearLayoutFileSave);
		ok();
		click(R.id.linearLayoutFileNew);
		ok();
		click(R.id.linearLayoutFileOpen);
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		// the file list opens on the folder that the template was saved in
		File dir = new File(open.getStringExtra("initial_directory"));
		assertTrue(new File(dir, "Template1.xml").isFile());
		new File(dir, "older").mkdir();
		assertTrue(new File(dir, "Template1.xml").renameTo(new File(dir, "older/Label.xml")));

		ActivityFileManager files = Robolectric.buildActivity(ActivityFileManager.class, open)
				.setup().get();
		ListView list = files.findViewById(R.id.file_list);
		assertEquals("older/", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals(new File(dir, "older").getPath(),
				((TextView) files.findViewById(R.id.path)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertTrue(files.isFinishing());
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK,
				shadowOf(files).getResultIntent());

		assertEquals(Arrays.asList(DSItemType.HARDTEXT, DSItemType.BARCODE, DSItemType.QRCODE,
				DSItemType.LINE, DSItemType.BOX, DSItemType.BITMAP), types());
		assertArrayEquals(page, label.cmdBytes());
		select(label.getPageItems().get(0));
		assertTrue(label.getPageItems().get(0).isChecked());
	}

	/**
	 * Connects the shared link to a printer that answers `answers` status requests.
	 */
	private BluetoothSocket connectPrinter(int answers) throws Exception {
		String address = "01:23:45:67:89:AB";
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(ConnectTest.SPP);
		assertTrue(ActivityMain.bt.Open(address, activity));
		for (int i = 0; i < answers; i++)
			shadowOf(socket).getInputStreamFeeder().write(0x12);
		return socket;
	}

	private static byte[] sent(BluetoothSocket socket) throws Exception {
		PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return bytes;
	}

	private static byte[] between(byte[] middle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] query = { 0x10, 0x04, 0x01 };
		out.write(query, 0, 3);
		out.write(middle, 0, middle.length);
		out.write(query, 0, 3);
		return out.toByteArray();
	}

	@Test
	public void printSaysNotConnectedWithoutAPrinter() {
		click(R.id.imageButtonEditCaptionPrint);
		assertEquals("Printer not connected", ShadowToast.getTextOfLatestToast());
		click(R.id.linearLayoutFileSettings);
		ok();
		assertEquals("Printer not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printSendsThePageToAPrinterThatAnswers() throws Exception {
		click(R.id.linearLayoutEditInsertPlaintext);
		ok("Text");
		click(R.id.linearLayoutEditInsertBox);
		BluetoothSocket socket = connectPrinter(2);
		click(R.id.imageButtonEditCaptionPrint);
		Waiting.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Print succeeded", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(between(label.cmdBytes()), sent(socket));
	}

	@Test
	public void calibrationSendsItsCommand() throws Exception {
		BluetoothSocket socket = connectPrinter(2);
		click(R.id.linearLayoutFileSettings);
		ok();
		Waiting.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Calibrating", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(between(new byte[] { 0x1f, 0x63 }), sent(socket));
	}

	@Test
	public void printFailsWhenThePrinterNeverAnswers() throws Exception {
		BluetoothSocket socket = connectPrinter(0);
		click(R.id.imageButtonEditCaptionPrint);
		Waiting.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Print failed", ShadowToast.getTextOfLatestToast());
		// three requests and no page
		assertEquals(9, sent(socket).length);
	}
}
