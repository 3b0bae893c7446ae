/*
 * Scans for Bluetooth LE devices, lists each one found as a button, and opens a printer connection
 * to the tapped one. The search button turns the adapter on if needed, clears the list and starts
 * a scan, and onLeScan adds a button per new device on the UI thread. A tap stops the scan, shows
 * a dialog that can't be dismissed and runs TaskOpen on the thread pool; TaskOpen calls Open off
 * the UI thread and posts the result back through handler.
 */
package com.lvrenyang.myactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lvrenyang.io.BLEPrinting;
import com.lvrenyang.posprinter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ActivityConnectBLEPrinterBySearch extends Activity implements OnClickListener, LeScanCallback
{
	ActivityConnectBLEPrinterBySearch activity;
	ProgressDialog dialog;
	private ProgressBar progressBarSearchStatus;
	private LinearLayout linearlayoutdevices;
	/**
	 * Worker pool for connection attempts, shut down in onDestroy so it takes no new tasks.
	 */
	ExecutorService es = Executors.newScheduledThreadPool(30);
	/**
	 * Created along with the activity, so it posts to the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectbtprinterbysearch);
		activity = this;

		findViewById(R.id.buttonSearch).setOnClickListener(this);
		progressBarSearchStatus = (ProgressBar) findViewById(R.id.progressBarSearchStatus);
		linearlayoutdevices = (LinearLayout) findViewById(R.id.linearlayoutdevices);
		dialog = new ProgressDialog(this);

		// Below this API level the LE scan calls don't exist, so the screen closes at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the scan so the adapter no longer calls back into a destroyed activity.
		StopScan();
		es.shutdown();
		super.onDestroy();
	}

	private void StopScan()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Does nothing when the adapter is missing or off.
		if (adapter != null && adapter.isEnabled())
		{
			progressBarSearchStatus.setIndeterminate(false);
			adapter.stopLeScan(this);
		}
	}

	private void StartScan()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled())
		{
			// Clears earlier results so each search starts from an empty list.
			linearlayoutdevices.removeAllViews();
			progressBarSearchStatus.setIndeterminate(true);
			adapter.startLeScan(this);
		}
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.buttonSearch:
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null)
			{
				finish();
				break;
			}
			if (!adapter.isEnabled())
			{
				if (adapter.enable())
				{
					// enable() only starts switching the adapter on. Until it reports enabled, it is
					// looked at every 100 ms and the tap is taken again then, so the screen is not
					// held up meanwhile.
					if (!adapter.isEnabled())
					{
						arg0.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (!adapter.isEnabled())
									arg0.postDelayed(this, 100);
								else if (!isDestroyed())
									onClick(arg0);
							}
						}, 100);
						break;
					}
				} else
				{
					finish();
					break;
				}
			}

			StartScan();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Views are touched only from the UI thread, so the work is moved there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (device == null)
				{
					return;
				}
				final String address = device.getAddress();
				String name = device.getName(); // may be NULL
				// A name that is missing or equal to the address is shown as "BT", e.g. "BT:
				// 01:23:45:67:89:AB".
				if (name == null)
				{
					name = "BT"; // At Least Length 1
				} else if (name.equals(address))
				{
					name = "BT";
				}

				Button button = new Button(activity);
				button.setText(new StringBuilder(name).append(": ").append(address).toString());

				// A device is reported many times during one scan. A button whose "name: address"
				// text already exists is not added again, but one address under two names gives
				// two buttons.
				for (int i = 0; i < linearlayoutdevices.getChildCount(); i++)
				{
					Button btn = (Button) (linearlayoutdevices.getChildAt(i));
					if (btn.getText().equals(button.getText()))
						return;
				}

				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				button.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						dialog.setMessage("Connecting " + address);
						dialog.setIndeterminate(true);
						dialog.setCancelable(false);
						dialog.show();

						// The scan stops before connecting, and the connection attempt runs on the
						// pool, not on the UI thread.
						activity.StopScan();

						// ActivityMain.ble is passed to ActivityMain.pos.Set before the open
						// starts.
						ActivityMain.pos.Set(ActivityMain.ble);
						es.submit(new TaskOpen(ActivityMain.ble, address, activity));
					}
				});
				// Alpha 100 of 255 makes the background partly transparent.
				button.getBackground().setAlpha(100);
				linearlayoutdevices.addView(button);
			}
		});
	}

	public class TaskOpen implements Runnable
	{
		BLEPrinting ble = null;
		String address = null;
		ActivityConnectBLEPrinterBySearch activity = null;

		public TaskOpen(BLEPrinting ble, String address, ActivityConnectBLEPrinterBySearch activity)
		{
			this.ble = ble;
			this.address = address;
			this.activity = activity;
		}

		@Override
		public void run()
		{
			// Blocks this worker until Open returns its result.
			final boolean result = ble.Open(address, activity);

			activity.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					activity.dialog.cancel();
					// On success the activity closes; on failure it stays open so another device
					// can be picked.
					if (result)
					{
						Toast.makeText(activity, "Succeed", Toast.LENGTH_SHORT).show();
						activity.finish();
					} else
					{
						Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
