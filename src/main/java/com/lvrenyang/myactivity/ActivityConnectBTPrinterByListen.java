/*
 * Starts a Listen call on the Bluetooth printer link instead of opening one at a given address. A
 * tap turns the adapter on if needed, shows a "Waiting..." dialog the user can't dismiss and runs
 * TaskOpen on the thread pool. The result is posted back through handler, which closes the dialog
 * and, on success, the activity.
 */
package com.lvrenyang.myactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.posprinter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityConnectBTPrinterByListen extends Activity implements OnClickListener
{
	ActivityConnectBTPrinterByListen activity;
	private ProgressDialog dialog;
	ExecutorService es = Executors.newScheduledThreadPool(30);
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectbtprinterbylisten);
		activity = this;

		findViewById(R.id.buttonListen).setOnClickListener(this);
		dialog = new ProgressDialog(this);
	}

	@Override
	protected void onDestroy()
	{
		// shutdown only refuses new tasks; a running Listen keeps its thread until it returns.
		es.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.buttonListen:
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

			dialog.setMessage("Waiting...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			ActivityMain.pos.Set(ActivityMain.bt);
			// An empty address is passed, so unlike the address screen there is nothing to check
			// or save.
			es.submit(new TaskOpen(ActivityMain.bt, "", activity));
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
		ActivityConnectBTPrinterByListen activity = null;

		public TaskOpen(BTPrinting bt, String address, ActivityConnectBTPrinterByListen activity)
		{
			this.bt = bt;
			this.address = address;
			this.activity = activity;
		}

		@Override
		public void run()
		{
			// Blocks this worker until Listen returns; 20 * 1000 = 20000 is passed along with the
			// address and activity.
			final boolean result = bt.Listen(address, 20 * 1000, activity);

			activity.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog closes whatever the result; success also finishes the activity.
					activity.dialog.cancel();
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
