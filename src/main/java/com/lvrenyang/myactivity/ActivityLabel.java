/*
 * Runs the label editor screen. It hosts a DSLabelView page and lets the user add text, barcode,
 * QR code, picture, line and box items, edit or delete the selected item, change the paper size
 * and zoom, save or load templates, and send the page or a calibration command to the printer. The
 * controls wired up in onCreate all funnel into the single onClick switch. Inserted, templated and
 * loaded items get the onItemClick listener, which keeps at most the clicked item checked and
 * shows or hides the item toolbar (layoutItem) to match; the edit and delete buttons then act on
 * that checked item. Printer work goes through the executor and Pos object shared from
 * ActivityMain, with results reported back on the UI thread. Picture selection and template
 * opening return through onActivityResult, keyed by their request codes.
 */
package com.lvrenyang.myactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lvrenyang.io.Pos;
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
import com.lvrenyang.utils.UriUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Serves as the one click listener for every control it registers in onCreate, so adding a control
 * means registering it there and adding a case for its id in onClick.
 */
public class ActivityLabel extends Activity
		implements OnClickListener {

	/**
	 * File-menu rows; each is registered in onCreate and handled by the case with its id in
	 * onClick.
	 */
	private LinearLayout llNew, llOpen, llSave, llPaper, llSetting;
	/**
	 * Insert-menu rows. Their cases add an item to mLabelView, either at once, after an input
	 * dialog, or after the image picker returns.
	 */
	private LinearLayout llInsertPlaintext, llInsertPicture, llInsertBarcode,
			llInsertQrcode, llInsertLine, llInsertBox, llInsertRect;
	private ImageButton ibReturn, ibPrint;
	private TextView tvInfo;

	/**
	 * The editable label page. It is created in code in onCreate rather than inflated, and it
	 * supplies the print bytes, the item list and template read/write.
	 */
	private DSLabelView mLabelView;

	private Button btnZoomIn;
	private Button btnZoomOut;
	private Button btnZoomFit;
	/**
	 * Toolbar for the checked item. onItemClick shows it when the clicked item ends up checked,
	 * and the delete and hide buttons make it invisible again.
	 */
	private LinearLayout layoutItem;
	private Button btnItemEdit;
	private Button btnItemDelete;
	private Button btnLayoutHide;

	/**
	 * Container that receives mLabelView; its first global layout triggers the initial
	 * zoom-to-fit.
	 */
	private RelativeLayout layoutLabel;
	private Resources res;

	/**
	 * Shared with ActivityMain. Print and calibrate submit their status queries and writes to this
	 * executor so they run off the UI thread.
	 */
	private ExecutorService es = ActivityMain.es;
	/**
	 * Printer connection shared with ActivityMain; its IO must report opened before print or
	 * calibrate queue any work.
	 */
	private Pos pos = ActivityMain.pos;

	/**
	 * Builds the editor. It adds the label view in code, looks up each control and registers this
	 * activity as its listener, and defers the first zoom-fit until layout has given the view a
	 * real size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);

		res = getResources();

		// The label view has no width or height until layout runs, so a global layout listener
		// waits for it before fitting the page.
		layoutLabel = (RelativeLayout) this.findViewById(R.id.layoutLabel);
		ViewTreeObserver observer = layoutLabel.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// Removed first so the fit runs only once; left in place, it would re-run on every
				// later global layout and could undo manual zooming.
				layoutLabel.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// btnZoomFit is assigned further down in onCreate, which works because this
				// callback only fires after onCreate has returned and the first layout has
				// finished.
				btnZoomFit.performClick();
			}
		});
		mLabelView = new DSLabelView(this);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The 20 px margins sit outside the view, so the zoom-fit, which uses the view's own
		// getWidth/getHeight, already works on the area inside them.
		lParams.setMargins(20, 20, 20, 20);
		mLabelView.setLayoutParams(lParams);
		// Initial page of 48.0 by 72.0 with 203/203 and scale 10.0. The order matches the
		// paper-size dialog's call (width, height, DPI W, DPI H, scale). The scale is replaced by
		// the zoom-fit after the first layout.
		mLabelView.setPageSize(48.0, 72.0, 203, 203, 10.0);
		layoutLabel.addView(mLabelView);

		btnZoomIn = (Button) findViewById(R.id.btnZoomIn);
		btnZoomOut = (Button) findViewById(R.id.btnZoomOut);
		btnZoomFit = (Button) findViewById(R.id.btnZoomFit);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		btnZoomFit.setOnClickListener(this);

		layoutItem = (LinearLayout) findViewById(R.id.layoutItem);
		btnItemEdit = (Button) findViewById(R.id.btnItemEdit);
		btnItemDelete = (Button) findViewById(R.id.btnItemDelete);
		btnLayoutHide = (Button) findViewById(R.id.btnLayoutHide);
		btnItemEdit.setOnClickListener(this);
		btnItemDelete.setOnClickListener(this);
		btnLayoutHide.setOnClickListener(this);

		llInsertPlaintext = (LinearLayout) findViewById(R.id.linearLayoutEditInsertPlaintext);
		llInsertPicture = (LinearLayout) findViewById(R.id.linearLayoutEditInsertPicture);
		llInsertBarcode = (LinearLayout) findViewById(R.id.linearLayoutEditInsertBarcode);
		llInsertQrcode = (LinearLayout) findViewById(R.id.linearLayoutEditInsertQRCode);
		llInsertLine = (LinearLayout) findViewById(R.id.linearLayoutEditInsertLine);
		llInsertBox = (LinearLayout) findViewById(R.id.linearLayoutEditInsertBox);
		llInsertRect = (LinearLayout) findViewById(R.id.linearLayoutEditInsertRectangle);
		llInsertPicture.setOnClickListener(this);
		llInsertPlaintext.setOnClickListener(this);
		llInsertBarcode.setOnClickListener(this);
		llInsertQrcode.setOnClickListener(this);
		llInsertLine.setOnClickListener(this);
		llInsertBox.setOnClickListener(this);
		llInsertRect.setOnClickListener(this);

		ibReturn = (ImageButton) findViewById(R.id.imageButtonEditCaptionReturn);
		ibPrint = (ImageButton) findViewById(R.id.imageButtonEditCaptionPrint);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		ibReturn.setOnClickListener(this);
		ibPrint.setOnClickListener(this);

		tvInfo.setText("");

		llNew = (LinearLayout) findViewById(R.id.linearLayoutFileNew);
		llOpen = (LinearLayout) findViewById(R.id.linearLayoutFileOpen);
		llSave = (LinearLayout) findViewById(R.id.linearLayoutFileSave);
		llPaper = (LinearLayout) findViewById(R.id.linearLayoutFilePaperSet);
		llSetting = (LinearLayout) findViewById(R.id.linearLayoutFileSettings);
		llNew.setOnClickListener(this);
		llOpen.setOnClickListener(this);
		llSave.setOnClickListener(this);
		llPaper.setOnClickListener(this);
		llSetting.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every registered control routes here by view id; an id without a case falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.imageButtonEditCaptionReturn:
			finish();
			break;
		case R.id.imageButtonEditCaptionPrint:
			// The command bytes are built on the UI thread before the task is queued, so the
			// worker only writes an array that is already final.
			final byte[] buf = mLabelView.cmdBytes();
			// The connection check runs here on the UI thread. If the IO is closed, nothing is
			// queued and a toast reports that the printer is not connected.
			if (pos.GetIO().IsOpened()) {
				es.submit(new Runnable() {
					@Override
					public void run() {
						boolean result = false;
						byte[] status = new byte[1];
						// The first status query gates the write: if it returns false, nothing is
						// sent and the failure toast shows. The second query's result is ignored,
						// so "succeeded" means only that the first query passed.
						if (pos.POS_QueryStatus(status, 3000, 2)) {
							pos.GetIO().Write(buf, 0, buf.length);
							pos.POS_QueryStatus(status, 3000, 2);
							result = true;
						}
						final boolean bPrintResult = result;
						// The toast goes through runOnUiThread because this code runs on an
						// executor thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										bPrintResult ? getResources().getString(
												R.string.printsucceed)
												: getResources().getString(
														R.string.printfailed),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			} else {
				Toast.makeText(getApplicationContext(),
						getResources()
								.getString(R.string.printernotconnected),
						Toast.LENGTH_SHORT).show();
			}

			break;
		// The braces give these locals their own scope. Without them, the editInputText declared
		// inside the btnItemEdit branches would clash with this one, since all cases share the
		// switch block's scope.
		case R.id.linearLayoutEditInsertPlaintext: {
			final LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText editInputText = new EditText(this);
			editInputText.setSingleLine();
			layout.addView(editInputText);

			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.please_input_text))
					.setIcon(android.R.drawable.ic_dialog_info).setView(layout)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = editInputText.getText()
											.toString();
									// Empty input adds nothing. Non-empty text becomes a new item
									// wired to onItemClick so it can later be selected, edited and
									// deleted.
									if (text.length() > 0) {
										DSItemHardtext itemView = mLabelView
												.addPageItemHardtext(editInputText
														.getText().toString());
										itemView.setOnClickListener(onItemClick);
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		}
		// Barcode and QR code inserts follow the plain-text pattern. Their locals carry number
		// suffixes because these cases share the switch block's scope.
		case R.id.linearLayoutEditInsertBarcode:
			final LinearLayout layout1 = new LinearLayout(this);
			layout1.setOrientation(LinearLayout.VERTICAL);
			final EditText editInputText1 = new EditText(this);
			editInputText1.setSingleLine();
			layout1.addView(editInputText1);
			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.please_input_text))
					.setIcon(android.R.drawable.ic_dialog_info).setView(layout1)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = editInputText1.getText()
											.toString();
									if (text.length() > 0) {
										DSItemBarcode itemView = mLabelView
												.addPageItemBarcode(editInputText1
														.getText().toString());
										itemView.setOnClickListener(onItemClick);
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		case R.id.linearLayoutEditInsertQRCode:
			final LinearLayout layout2 = new LinearLayout(this);
			layout2.setOrientation(LinearLayout.VERTICAL);
			final EditText editInputText2 = new EditText(this);
			editInputText2.setSingleLine();
			layout2.addView(editInputText2);
			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.please_input))
					.setIcon(android.R.drawable.ic_dialog_info).setView(layout2)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = editInputText2.getText()
											.toString();
									if (text.length() > 0) {
										DSItemQrcode itemView = mLabelView
												.addPageItemQrcode(editInputText2
														.getText().toString());
										itemView.setOnClickListener(onItemClick);
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		case R.id.linearLayoutEditInsertPicture:
			// The content picker returns asynchronously; the chosen image is decoded and added in
			// onActivityResult under REQUEST_CODE_IMAGESELECTED.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_IMAGESELECTED);
			break;
		// Line and box items are added without a dialog. Their length, width, size and colour are
		// set afterwards through btnItemEdit.
		case R.id.linearLayoutEditInsertLine:
			DSItemLine lineView = mLabelView.addPageItemLine();
			lineView.setOnClickListener(onItemClick);
			break;
		case R.id.linearLayoutEditInsertBox:
			DSItemBox boxView = mLabelView.addPageItemBox();
			boxView.setOnClickListener(onItemClick);
			break;
		// New from template: the spinner offers a single entry, so position 0 is the only
		// selection the OK handler acts on.
		case R.id.linearLayoutFileNew:
			final LinearLayout layoutNew = new LinearLayout(this);
			layoutNew.setOrientation(LinearLayout.VERTICAL);
			final Spinner spTemplate = new Spinner(this);
			// Fixed one-entry template list. Its label is display text only, because the OK
			// handler matches the selection by position, not by text.
			ArrayAdapter<String> adapterTemplate = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					new String[] { "模板一：型号标签（48x30）" });
			adapterTemplate
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spTemplate.setAdapter(adapterTemplate);
			spTemplate.setSelection(0);
			layoutNew.addView(spTemplate);
			new AlertDialog.Builder(this)
					.setTitle(
							res.getString(R.string.you_can_create_form_following_template))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(layoutNew)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int template = spTemplate
											.getSelectedItemPosition();
									// Order matters. Old items are cleared and the 48 by 30 page
									// size set before the zoom-fit, so the fit uses the new page
									// aspect; the template items are added after that.
									if (template == 0) {
										mLabelView.clearPageItems();
										mLabelView.setPageSize(48.0, 30.0, 203,
												203, 1.0);
										btnZoomFit.performClick();
										DSItemHardtext itemView = mLabelView
												.addPageItemHardtext("型号: P58A+ V4.01");
										itemView.setItemPosition(3.0, 1.0);
										itemView.setOnClickListener(onItemClick);
										itemView = mLabelView
												.addPageItemHardtext("MFG：00");
										itemView.setItemPosition(3.0, 5.0);
										itemView.setOnClickListener(onItemClick);
										DSItemBarcode itemView2 = mLabelView
												.addPageItemBarcode("2070114131402120150");
										itemView2.setItemPosition(3.0, 10.0);
										// Unit width 2 shows as spinner position 1 when this
										// barcode is later edited, and height 5.0 is shown as
										// "5.0" in the height field.
										itemView2.setBarcodeHeight(5.0);
										itemView2.setUnitWidth(2);
										itemView2
												.setOnClickListener(onItemClick);
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		// Open template: the fixed Template folder under external storage is created if missing.
		// The re-check after mkdirs catches a failed creation, shows dir_not_exist and leaves the
		// switch without launching the file manager.
		case R.id.linearLayoutFileOpen:
			final String dir = Environment.getExternalStorageDirectory()
					+ File.separator + "CaysnPrinter" + File.separator
					+ "Template";
			File file = new File(dir);
			if (!file.exists())
				file.mkdirs();
			if (!file.exists()) {
				Toast.makeText(this, res.getString(R.string.dir_not_exist),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// ActivityFileManager starts in that folder. Its result comes back to onActivityResult
			// under request code 4, with the chosen path in extra.filename.
			Intent iLoad = new Intent(this, ActivityFileManager.class);
			iLoad.putExtra("initial_directory", dir);
			startActivityForResult(iLoad, 4);
			break;
		// Save uses the same folder and creation check as Open, then asks for a file name
		// prefilled with Template1.xml.
		case R.id.linearLayoutFileSave:
			final String dir1 = Environment.getExternalStorageDirectory()
					+ File.separator + "CaysnPrinter" + File.separator
					+ "Template";
			File file1 = new File(dir1);
			if (!file1.exists())
				file1.mkdirs();
			if (!file1.exists()) {
				Toast.makeText(this, res.getString(R.string.dir_not_exist),
						Toast.LENGTH_SHORT).show();
				break;
			}
			final LinearLayout layout3 = new LinearLayout(this);
			layout3.setOrientation(LinearLayout.VERTICAL);
			final EditText editInputText3 = new EditText(this);
			editInputText3.setSingleLine();
			editInputText3.setText("Template1.xml");
			layout3.addView(editInputText3);
			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.please_input_filename))
					.setIcon(android.R.drawable.ic_dialog_info).setView(layout3)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = editInputText3.getText()
											.toString();
									// Empty names are ignored. Otherwise the typed name is
									// appended to the folder exactly as entered, with no extension
									// added, and the page is written there.
									if (text.length() > 0) {
										mLabelView.write(dir1 + File.separator
												+ text);
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		// Paper size dialog: two numeric fields prefilled with the current width and height, each
		// shown with one decimal.
		case R.id.linearLayoutFilePaperSet:
			final LinearLayout layoutPaper = new LinearLayout(this);
			layoutPaper.setOrientation(LinearLayout.VERTICAL);
			final TextView tvPaperWidth = new TextView(this);
			tvPaperWidth.setText(res.getString(R.string.paper_width_mm));
			tvPaperWidth.setTextColor(Color.GREEN);
			layoutPaper.addView(tvPaperWidth);
			final EditText editPaperWidth = new EditText(this);
			editPaperWidth.setSingleLine();
			editPaperWidth.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Locale.US forces "." as the decimal separator, so Double.parseDouble can read the
			// prefilled text back. For example, a width of 48 appears as "48.0".
			editPaperWidth.setText(String.format(Locale.US, "%.1f",
					mLabelView.getPageSizeMmw()));
			layoutPaper.addView(editPaperWidth);
			final TextView tvPaperHeight = new TextView(this);
			tvPaperHeight.setText(res.getString(R.string.paper_height_mm));
			tvPaperHeight.setTextColor(Color.GREEN);
			layoutPaper.addView(tvPaperHeight);
			final EditText editPaperHeight = new EditText(this);
			editPaperHeight.setSingleLine();
			editPaperHeight.setInputType(InputType.TYPE_CLASS_NUMBER);
			editPaperHeight.setText(String.format(Locale.US, "%.1f",
					mLabelView.getPageSizeMmh()));
			layoutPaper.addView(editPaperHeight);
			new AlertDialog.Builder(this)
					.setTitle(res.getString(R.string.please_input_paper_size))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(layoutPaper)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sWidth = editPaperWidth.getText()
											.toString();
									String sHeight = editPaperHeight.getText()
											.toString();

									// Text that won't parse throws and is swallowed, and a zero or
									// negative size skips the branch. Either way the page keeps
									// its old size.
									try {
										double mmw = Double.parseDouble(sWidth);
										double mmh = Double
												.parseDouble(sHeight);
										if (mmw > 0 && mmh > 0) {
											// DPI values and scale are carried over and only width
											// and height change; the following zoom-fit then
											// recomputes the scale for the new aspect.
											mLabelView.setPageSize(mmw, mmh,
													mLabelView.getPageDpiW(),
													mLabelView.getPageDpiH(),
													mLabelView.getPageScale());
											btnZoomFit.performClick();
										}
									} catch (Exception e) {
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		case R.id.linearLayoutFileSettings:
			// Calibration confirmation: the dialog's view is an empty layout, so it shows only the
			// title and the OK/Cancel buttons.
			final LinearLayout layoutCali = new LinearLayout(this);
			layoutCali.setOrientation(LinearLayout.VERTICAL);
			new AlertDialog.Builder(this)
					.setTitle(
							res.getString(R.string.if_or_not_calibrate_label))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(layoutCali)
					.setPositiveButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// label calibration command
									final byte[] buf = { 0x1f, 0x63 };
									// Same connection check, status-query gate and UI-thread toast
									// as printing, but the toast reports calibrating or
									// calibrate_failed instead.
									if (pos.GetIO().IsOpened()) {
										es.submit(new Runnable() {
											@Override
											public void run() {
												boolean result = false;
												byte[] status = new byte[1];
												if (pos.POS_QueryStatus(status,
														3000, 2)) {
													pos.GetIO().Write(buf, 0,
															buf.length);
													pos.POS_QueryStatus(status,
															3000, 2);
													result = true;
												}
												final boolean bPrintResult = result;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																getApplicationContext(),
																bPrintResult ? res
																		.getString(R.string.calibrating)
																		: res.getString(R.string.calibrate_failed),
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										});
									} else {
										Toast.makeText(
												getApplicationContext(),
												getResources()
														.getString(
																R.string.printernotconnected),
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(res.getString(R.string.cancel),
							null).show();
			break;
		case R.id.btnZoomIn:
			// Zoom steps multiply the current scale and are not inverses of each other. For
			// example, 1.0 zoomed in gives 1.2, and zooming back out gives 0.96.
			mLabelView.setPageScale(mLabelView.getPageScale() * 1.2);
			break;
		case R.id.btnZoomOut:
			mLabelView.setPageScale(mLabelView.getPageScale() * 0.8);
			break;
		case R.id.btnZoomFit:
			// Compares the view's aspect (width/height) with the page's (width/height as the page
			// reports them). A 600x900 view gives 0.67 and a 48x30 page gives 1.6, so the page is
			// relatively wider and fits to width. A 48x72 page gives 0.67, which is not less, so
			// it fits to height. With a zero-size view the ratio is NaN, the test is false and
			// height fitting is chosen.
			if (((double) mLabelView.getWidth() / mLabelView.getHeight()) < ((mLabelView
					.getPageSizeMmw() / mLabelView.getPageSizeMmh()))) {
				mLabelView.setPageScaleToFitWidth();
			} else {
				mLabelView.setPageScaleToFitHeight();
			}
			break;
		case R.id.btnItemEdit:
			// Edits the first checked item found; with none checked, this case does nothing.
			// onItemClick clears all other items whenever an item is clicked.
			DSItemView itemView1 = null;
			List<DSItemView> items1 = mLabelView.getPageItems();
			for (DSItemView item : items1) {
				if (item.isChecked()) {
					itemView1 = item;
					break;
				}
			}
			if (null != itemView1) {
				// Each item type gets its own dialog prefilled from the item. Changes reach the
				// item only when OK is pressed and the inputs pass that dialog's checks.
				if (itemView1.getItemType() == DSItemType.HARDTEXT) {
					final DSItemHardtext item1 = (DSItemHardtext) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final EditText editInputText = new EditText(this);
					editInputText.setSingleLine();
					editInputText.setText(item1.getText());
					layoutItem.addView(editInputText);
					final Spinner spDirection = new Spinner(this);
					ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayrotatedegree));
					adapterDirection
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDirection.setAdapter(adapterDirection);
					// Direction is used directly as a spinner position, so direction 0 selects the
					// first rotation entry.
					spDirection.setSelection(item1.getDirection());
					layoutItem.addView(spDirection);
					final Spinner spWidthScale = new Spinner(this);
					ArrayAdapter<String> adapterWidthScale = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arraywidthscale));
					adapterWidthScale
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spWidthScale.setAdapter(adapterWidthScale);
					// Scales are stored from 1 upward while spinner positions start at 0, hence -1
					// here and +1 on OK. A width scale of 2 shows position 1 and comes back as 2.
					spWidthScale.setSelection(item1.getWidthScale() - 1);
					layoutItem.addView(spWidthScale);
					final Spinner spHeightScale = new Spinner(this);
					ArrayAdapter<String> adapterHeightScale = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayheightscale));
					adapterHeightScale
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spHeightScale.setAdapter(adapterHeightScale);
					spHeightScale.setSelection(item1.getHeightScale() - 1);
					layoutItem.addView(spHeightScale);
					new AlertDialog.Builder(this)
							.setTitle(
									res.getString(R.string.please_input_text))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String mStr = editInputText
													.getText().toString();
											int nDirection = spDirection
													.getSelectedItemPosition();
											int nWidthScale = spWidthScale
													.getSelectedItemPosition() + 1;
											int nHeightScale = spHeightScale
													.getSelectedItemPosition() + 1;
											// Empty text rejects the whole edit, including the
											// direction and scale changes.
											if (mStr.length() > 0) {
												item1.setText(mStr);
												item1.setDirection(nDirection);
												item1.setWidthScale(nWidthScale);
												item1.setHeightScale(nHeightScale);
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				} else if (itemView1.getItemType() == DSItemType.BARCODE) {
					final DSItemBarcode item1 = (DSItemBarcode) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final TextView tvInputText = new TextView(this);
					tvInputText
							.setText(res.getString(R.string.please_input_text));
					tvInputText.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputText);
					final EditText editInputText = new EditText(this);
					editInputText.setSingleLine();
					editInputText.setText(item1.getText());
					layoutItem.addView(editInputText);
					final Spinner spDirection = new Spinner(this);
					// The barcode direction list is four fixed strings for 0, 90, 180 and 270
					// degrees, so stored directions 0 to 3 map to those positions.
					ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							new String[] { "旋转0度", "旋转90度", "旋转180度", "旋转270度" });
					adapterDirection
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDirection.setAdapter(adapterDirection);
					spDirection.setSelection(item1.getDirection());
					layoutItem.addView(spDirection);
					final Spinner spUnitWidth = new Spinner(this);
					ArrayAdapter<String> adapterUnitWidth = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							new String[] { "宽x1", "宽x2", "宽x3", "宽x4" });
					adapterUnitWidth
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spUnitWidth.setAdapter(adapterUnitWidth);
					// Unit widths 1 to 4 map to positions 0 to 3 in the fixed x1 to x4 list.
					spUnitWidth.setSelection(item1.getUnitWidth() - 1);
					layoutItem.addView(spUnitWidth);
					final TextView tvInputHeight = new TextView(this);
					tvInputHeight
							.setText(res
									.getString(R.string.please_input_barcode_height_mm));
					tvInputHeight.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputHeight);
					final EditText editInputHeight = new EditText(this);
					editInputHeight.setSingleLine();
					editInputHeight.setText(String.format(Locale.US, "%.1f",
							item1.getBarcodeHeight()));
					layoutItem.addView(editInputHeight);

					new AlertDialog.Builder(this)
							.setTitle(res.getString(R.string.please_input))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String mStr = editInputText
													.getText().toString();
											int nDirection = spDirection
													.getSelectedItemPosition();
											int nUnitWidth = spUnitWidth
													.getSelectedItemPosition() + 1;
											String sHeight = editInputHeight
													.getText().toString();
											// The height must parse and be above zero, and the
											// text must be non-empty. A parse failure is swallowed
											// and leaves the barcode unchanged.
											try {
												double mmBarcodeHeight = Double
														.parseDouble(sHeight);
												if (mmBarcodeHeight > 0
														&& mStr.length() > 0) {
													item1.setText(mStr);
													item1.setDirection(nDirection);
													item1.setUnitWidth(nUnitWidth);
													item1.setBarcodeHeight(mmBarcodeHeight);
												}
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				} else if (itemView1.getItemType() == DSItemType.QRCODE) {
					final DSItemQrcode item1 = (DSItemQrcode) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final TextView tvInputText = new TextView(this);
					tvInputText
							.setText(res.getString(R.string.please_input_text));
					tvInputText.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputText);
					final EditText editInputText = new EditText(this);
					editInputText.setSingleLine();
					editInputText.setText(item1.getText());
					layoutItem.addView(editInputText);
					final Spinner spDirection = new Spinner(this);
					ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayrotatedegree));
					adapterDirection
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDirection.setAdapter(adapterDirection);
					spDirection.setSelection(item1.getDirection());
					layoutItem.addView(spDirection);
					final Spinner spUnitWidth = new Spinner(this);
					ArrayAdapter<String> adapterUnitWidth = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayqrcodewidthscale));
					adapterUnitWidth
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spUnitWidth.setAdapter(adapterUnitWidth);
					spUnitWidth.setSelection(item1.getUnitWidth() - 1);
					layoutItem.addView(spUnitWidth);
					final Spinner spEcc = new Spinner(this);
					ArrayAdapter<String> adapterEcc = new ArrayAdapter<String>(
							this,
							android.R.layout.simple_spinner_item,
							res.getStringArray(R.array.errorcorrectionlevel));
					adapterEcc
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spEcc.setAdapter(adapterEcc);
					// The error-correction level is offset by one like the scales, while the
					// version is used directly as a position; the OK handler reverses the same
					// offsets.
					spEcc.setSelection(item1.getEcc() - 1);
					layoutItem.addView(spEcc);
					final Spinner spVersion = new Spinner(this);
					ArrayAdapter<String> adapterVersion = new ArrayAdapter<String>(
							this,
							android.R.layout.simple_spinner_item,
							res.getStringArray(R.array.arrayqrversion));
					adapterVersion
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spVersion.setAdapter(adapterVersion);
					spVersion.setSelection(item1.getVersion());
					layoutItem.addView(spVersion);

					new AlertDialog.Builder(this)
							.setTitle(res.getString(R.string.please_input))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String mStr = editInputText
													.getText().toString();
											int nDirection = spDirection
													.getSelectedItemPosition();
											int nUnitWidth = spUnitWidth
													.getSelectedItemPosition() + 1;
											int nEcc = spEcc
													.getSelectedItemPosition() + 1;
											int nVersion = spVersion
													.getSelectedItemPosition();
											// Only empty text blocks the update. If a setter
											// throws, the setters before it have already run, the
											// rest are skipped, and no message is shown.
											try {
												if (mStr.length() > 0) {
													item1.setText(mStr);
													item1.setDirection(nDirection);
													item1.setUnitWidth(nUnitWidth);
													item1.setEcc(nEcc);
													item1.setVersion(nVersion);
												}
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				} else if (itemView1.getItemType() == DSItemType.BITMAP) {
					final DSItemBitmap item1 = (DSItemBitmap) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final TextView tvInputWidth = new TextView(this);
					tvInputWidth
							.setText(res
									.getString(R.string.please_input_picture_width_mm));
					tvInputWidth.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputWidth);
					final EditText editInputWidth = new EditText(this);
					editInputWidth.setSingleLine();
					// Picture width and height are shown with one decimal in Locale.US so they
					// parse back when OK is pressed.
					editInputWidth.setText(String.format(Locale.US, "%.1f",
							item1.getImgWidth()));
					layoutItem.addView(editInputWidth);
					final TextView tvInputHeight = new TextView(this);
					tvInputHeight
							.setText(res
									.getString(R.string.please_input_picture_height_mm));
					tvInputHeight.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputHeight);
					final EditText editInputHeight = new EditText(this);
					editInputHeight.setSingleLine();
					editInputHeight.setText(String.format(Locale.US, "%.1f",
							item1.getImgHeight()));
					layoutItem.addView(editInputHeight);
					final Spinner spDirection = new Spinner(this);
					ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayrotatedegree));
					adapterDirection
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDirection.setAdapter(adapterDirection);
					spDirection.setSelection(item1.getDirection());
					layoutItem.addView(spDirection);
					final Spinner spWidthScale = new Spinner(this);
					ArrayAdapter<String> adapterWidthScale = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arraywidthscale));
					adapterWidthScale
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spWidthScale.setAdapter(adapterWidthScale);
					spWidthScale.setSelection(item1.getWidthScale() - 1);
					layoutItem.addView(spWidthScale);
					final Spinner spHeightScale = new Spinner(this);
					ArrayAdapter<String> adapterHeightScale = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item, res
									.getStringArray(R.array.arrayheightscale));
					adapterHeightScale
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spHeightScale.setAdapter(adapterHeightScale);
					spHeightScale.setSelection(item1.getHeightScale() - 1);
					layoutItem.addView(spHeightScale);
					new AlertDialog.Builder(this)
							.setTitle(res.getString(R.string.please_input))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int nDirection = spDirection
													.getSelectedItemPosition();
											int nWidthScale = spWidthScale
													.getSelectedItemPosition() + 1;
											int nHeightScale = spHeightScale
													.getSelectedItemPosition() + 1;
											String sWidth = editInputWidth
													.getText().toString();
											String sHeight = editInputHeight
													.getText().toString();
											try {
												double mmImgWidth = Double
														.parseDouble(sWidth);
												double mmImgHeight = Double
														.parseDouble(sHeight);
												// Both sizes must parse and be positive; otherwise
												// the direction and scale changes are dropped too.
												if (mmImgWidth > 0
														&& mmImgHeight > 0) {
													item1.setImgWidth(mmImgWidth);
													item1.setImgHeight(mmImgHeight);
													item1.setDirection(nDirection);
													item1.setWidthScale(nWidthScale);
													item1.setHeightScale(nHeightScale);
												}
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				} else if (itemView1.getItemType() == DSItemType.LINE) {
					final DSItemLine item1 = (DSItemLine) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final TextView tvInputLineLength = new TextView(this);
					tvInputLineLength
							.setText(res
									.getString(R.string.please_input_line_length_mm));
					tvInputLineLength.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputLineLength);
					final EditText editInputLineLength = new EditText(this);
					editInputLineLength.setSingleLine();
					editInputLineLength.setText(String.format(Locale.US, "%.1f",
							item1.getLineLength()));
					layoutItem.addView(editInputLineLength);
					final TextView tvInputLineWidth = new TextView(this);
					tvInputLineWidth
							.setText(res
									.getString(R.string.please_input_pen_width_mm));
					tvInputLineWidth.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputLineWidth);
					final EditText editInputLineWidth = new EditText(this);
					editInputLineWidth.setSingleLine();
					editInputLineWidth.setText(String.format(Locale.US, "%.1f",
							item1.getLineWidth()));
					layoutItem.addView(editInputLineWidth);
					final TextView tvLineColor = new TextView(this);
					tvLineColor.setText(res
							.getString(R.string.please_select_line_color));
					tvLineColor.setTextColor(Color.GREEN);
					layoutItem.addView(tvLineColor);
					final Spinner spLineColor = new Spinner(this);
					ArrayAdapter<String> adapterLineColor = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							res.getStringArray(R.array.arraylinecolor));
					adapterLineColor
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spLineColor.setAdapter(adapterLineColor);
					spLineColor.setSelection(item1.getLineColor());
					layoutItem.addView(spLineColor);
					final TextView tvLineDegree = new TextView(this);
					tvLineDegree.setText(res
							.getString(R.string.please_select_line_degree));
					tvLineDegree.setTextColor(Color.GREEN);
					layoutItem.addView(tvLineDegree);
					// Twelve angles in 15-degree steps, from 0 to 165.
					final Spinner spLineDegree = new Spinner(this);
					ArrayAdapter<String> adapterLineDegree = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							new String[] { "0", "15", "30", "45", "60", "75",
									"90", "105", "120", "135", "150", "165" });
					adapterLineDegree
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spLineDegree.setAdapter(adapterLineDegree);
					// The stored degree maps to a position by truncating division. A degree of 50
					// gives (int) 3.33 = 3, shown as 45, and OK writes back 3 * 15 = 45. So a
					// non-multiple of 15 is rounded down once the dialog is confirmed.
					spLineDegree
							.setSelection((int) (item1.getDegree() / 15.0));
					layoutItem.addView(spLineDegree);

					new AlertDialog.Builder(this)
							.setTitle(res.getString(R.string.please_input))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int nLineColor = spLineColor
													.getSelectedItemPosition();
											int nLineDegree = spLineDegree
													.getSelectedItemPosition() * 15;
											String sWidth = editInputLineWidth
													.getText().toString();
											String sLength = editInputLineLength
													.getText().toString();
											try {
												double mmLineWidth = Double
														.parseDouble(sWidth);
												double mmLineLength = Double
														.parseDouble(sLength);
												// Pen width and length must both parse and be
												// positive; colour and angle are applied only
												// together with them.
												if (mmLineWidth > 0
														&& mmLineLength > 0) {
													item1.setLineColor(nLineColor);
													item1.setDegree(nLineDegree);
													item1.setLineLength(mmLineLength);
													item1.setLineWidth(mmLineWidth);
												}
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				} else if (itemView1.getItemType() == DSItemType.BOX) {
					final DSItemBox item1 = (DSItemBox) itemView1;
					final LinearLayout layoutItem = new LinearLayout(this);
					layoutItem.setOrientation(LinearLayout.VERTICAL);
					final TextView tvInputBoxWidth = new TextView(this);
					tvInputBoxWidth
							.setText(res
									.getString(R.string.please_input_box_width_mm));
					tvInputBoxWidth.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputBoxWidth);
					final EditText editInputBoxWidth = new EditText(this);
					editInputBoxWidth.setSingleLine();
					editInputBoxWidth.setText(String.format(Locale.US, "%.1f",
							item1.getBoxWidth()));
					layoutItem.addView(editInputBoxWidth);
					final TextView tvInputBoxHeight = new TextView(this);
					tvInputBoxHeight
							.setText(res
									.getString(R.string.please_input_box_height_mm));
					tvInputBoxHeight.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputBoxHeight);
					final EditText editInputBoxHeight = new EditText(this);
					editInputBoxHeight.setSingleLine();
					editInputBoxHeight.setText(String.format(Locale.US, "%.1f",
							item1.getBoxHeight()));
					layoutItem.addView(editInputBoxHeight);

					final TextView tvInputBorderWidth = new TextView(this);
					tvInputBorderWidth
							.setText(res
									.getString(R.string.please_input_pen_width_mm));
					tvInputBorderWidth.setTextColor(Color.GREEN);
					layoutItem.addView(tvInputBorderWidth);
					final EditText editInputBorderWidth = new EditText(this);
					editInputBorderWidth.setSingleLine();
					editInputBorderWidth.setText(String.format(Locale.US, "%.1f",
							item1.getBorderWidth()));
					layoutItem.addView(editInputBorderWidth);
					final TextView tvLineColor = new TextView(this);
					tvLineColor.setText(res
							.getString(R.string.please_select_line_color));
					tvLineColor.setTextColor(Color.GREEN);
					layoutItem.addView(tvLineColor);
					final Spinner spLineColor = new Spinner(this);
					ArrayAdapter<String> adapterLineColor = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							res.getStringArray(R.array.arraylinecolor));
					adapterLineColor
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spLineColor.setAdapter(adapterLineColor);
					// The border colour is a position in the arraylinecolor list, the same list
					// the line editor uses.
					spLineColor.setSelection(item1.getBorderColor());
					layoutItem.addView(spLineColor);

					new AlertDialog.Builder(this)
							.setTitle(res.getString(R.string.please_input))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layoutItem)
							.setPositiveButton(res.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int nLineColor = spLineColor
													.getSelectedItemPosition();
											String sBoxWidth = editInputBoxWidth
													.getText().toString();
											String sBoxHeight = editInputBoxHeight
													.getText().toString();
											String sBorderWidth = editInputBorderWidth
													.getText().toString();
											try {
												double mmBoxWidth = Double
														.parseDouble(sBoxWidth);
												double mmBoxHeight = Double
														.parseDouble(sBoxHeight);
												double mmBorderWidth = Double
														.parseDouble(sBorderWidth);
												// All three sizes must be positive before any box
												// field changes.
												if (mmBoxWidth > 0
														&& mmBoxHeight > 0
														&& mmBorderWidth > 0) {
													item1.setBoxWidth(mmBoxWidth);
													item1.setBoxHeight(mmBoxHeight);
													item1.setBorderWidth(mmBorderWidth);
													item1.setBorderColor(nLineColor);
												}
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									null).show();
				}
			}
			break;
		case R.id.btnItemDelete:
			// Deletes the first checked item and stops looping there. The toolbar is hidden even
			// when no item was checked.
			for (DSItemView item : mLabelView.getPageItems()) {
				if (item.isChecked()) {
					mLabelView.deletePageItem(item);
					break;
				}
			}
			layoutItem.setVisibility(View.INVISIBLE);
			break;
		case R.id.btnLayoutHide:
			// Unchecks the selected item without changing its contents, then hides the toolbar.
			for (DSItemView item : mLabelView.getPageItems()) {
				if (item.isChecked()) {
					item.setChecked(false);
					break;
				}
			}
			layoutItem.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every inserted, templated and loaded item. It reads the clicked item's checked
	 * state as it stands when this listener runs, unchecks every item, then restores only that
	 * state. So at most the clicked item stays checked, and the item toolbar is visible exactly
	 * when it is.
	 */
	private OnClickListener onItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DSItemView itemView = (DSItemView) v;
			boolean isChecked = itemView.isChecked();
			List<DSItemView> items = mLabelView.getPageItems();
			for (DSItemView item : items) {
				if (item.isChecked()) {
					item.setChecked(false);
				}
			}
			itemView.setChecked(isChecked);
			layoutItem.setVisibility(isChecked ? View.VISIBLE
					: View.INVISIBLE);
		}
	};

	/**
	 * Links the picker started from the Insert Picture row to its branch in onActivityResult; the
	 * file manager uses the literal request code 4 instead.
	 */
	private final int REQUEST_CODE_IMAGESELECTED = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, such as one from a cancelled picker, skips all handling. resultCode
		// itself is not checked.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE_IMAGESELECTED:
				Uri uri = data.getData();
				UriUtils util = new UriUtils();
				// The content Uri is converted to a path string so BitmapFactory.decodeFile can
				// open it.
				String file = util.getPath(this, uri);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass decodes bounds only, filling outWidth and outHeight without
				// allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file, opts);
				opts.inJustDecodeBounds = false;
				// Wide images are subsampled by the integer ratio to 1000 px. For example, 2500 px
				// wide gives inSampleSize 2 and a 1250 px bitmap. At 1000 px or less the default
				// keeps full size.
				if (opts.outWidth > 1000)
					opts.inSampleSize = opts.outWidth / 1000;
				Bitmap bitmap1 = BitmapFactory.decodeFile(file, opts);
				// If the file can't be decoded, decodeFile returns null and no item is added.
				if (bitmap1 != null) {
					DSItemBitmap itemView = mLabelView.addPageItemBitmap(bitmap1);
					itemView.setOnClickListener(onItemClick);
				}
				break;
			// Template chosen in ActivityFileManager: after read, every item on the page gets
			// onItemClick, so loaded items can be selected and edited like inserted ones.
			case 4:
				String file1 = data.getStringExtra("extra.filename");
				mLabelView.read(file1);
				List<DSItemView> items = mLabelView.getPageItems();
				for (DSItemView item : items) {
					item.setOnClickListener(onItemClick);
				}
				break;
			default:
				break;
			}
		}
	}

}
