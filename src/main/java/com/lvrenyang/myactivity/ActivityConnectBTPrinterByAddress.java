/*
 * Connects to a Bluetooth printer at a MAC address typed by the user and remembers the last
 * address that passed the check. onCreate fills the field from SharedPreferences. A tap turns the
 * adapter on if needed, checks and saves the address, then runs TaskOpen on the thread pool, whose
 * result returns to the UI through handler.
 */
package com.lvrenyang.myactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.posprinter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityConnectBTPrinterByAddress extends Activity implements OnClickListener
{
	/**
	 * Preference file and key holding the last address that passed the check.
	 */
	private static final String PREFERENCES_FILENAME = "com.lvrenyang.sampleall.PREFERENCES_FILENAME";
	private static final String PREFERENCES_BTADDRESS = "com.lvrenyang.sampleall.PREFERENCES_BTADDRESS";
	ActivityConnectBTPrinterByAddress activity;
	private EditText editText;
	private ProgressDialog dialog;
	ExecutorService es = Executors.newScheduledThreadPool(30);
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectbtprinterbyaddress);
		activity = this;

		editText = (EditText) findViewById(R.id.editTextInputMacAddress);
		findViewById(R.id.buttonConnectMacAddress).setOnClickListener(this);
		dialog = new ProgressDialog(this);

		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
		// Empty on first run.
		String address = settings.getString(PREFERENCES_BTADDRESS, "");
		editText.setText(address);
	}

	@Override
	protected void onDestroy()
	{
		es.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.buttonConnectMacAddress:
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

			// Surrounding spaces are dropped before the check.
			String address = editText.getText().toString().trim();
			// checkBluetoothAddress accepts only six colon-separated pairs of upper-case hex
			// digits, e.g. 01:23:45:67:89:AB; lower case fails.
			if (!BluetoothAdapter.checkBluetoothAddress(address))
			{
				Toast.makeText(this, "Invalid address, eg:01:23:45:67:89:AB", Toast.LENGTH_LONG).show();
				break;
			}

			// Saved only after the check, so an invalid entry never replaces the stored address.
			SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString(PREFERENCES_BTADDRESS, address);
			// commit writes synchronously, on the UI thread.
			editor.commit();

			dialog.setMessage("Connecting " + address);
			dialog.setIndeterminate(true);
			// The user can't dismiss the dialog; only TaskOpen's result cancels it.
			dialog.setCancelable(false);
			dialog.show();

			ActivityMain.pos.Set(ActivityMain.bt);
			// Open runs on the pool so the UI thread is not blocked while connecting.
			es.submit(new TaskOpen(ActivityMain.bt, address, activity));
			break;
		}

		default:
			break;
		}
	}

	public class TaskOpen implements Runnable
	{
		BTPrinting bt = null;
		String address = null;
		ActivityConnectBTPrinterByAddress activity = null;

		public TaskOpen(BTPrinting bt, String address, ActivityConnectBTPrinterByAddress activity)
		{
			this.bt = bt;
			this.address = address;
			this.activity = activity;
		}

		@Override
		public void run()
		{
			// Blocks this worker until Open returns.
			final boolean result = bt.Open(address, activity);

			activity.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					activity.dialog.cancel();
					// Success only shows a toast; the activity stays open.
					if (result)
					{
						Toast.makeText(activity, "Succeed", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
