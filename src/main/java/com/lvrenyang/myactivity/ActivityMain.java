package com.lvrenyang.myactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lvrenyang.io.BLEPrinting;
import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Pos;
import com.lvrenyang.posprinter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start screen. It holds the printer objects that the other screens share and opens them.
 */
public class ActivityMain extends Activity implements OnClickListener {

	/**
	 * Static, so they outlive this screen and every screen shares the same printer link.
	 */
	public static Pos pos = new Pos();
	public static BTPrinting bt = new BTPrinting();
	public static BLEPrinting ble = new BLEPrinting();
	/**
	 * At most 30 tasks run at the same time. The pool is shared like the printer objects.
	 */
	public static ExecutorService es = Executors.newScheduledThreadPool(30);

	static {
		// pos holds a closed link until a connect screen opens one.
		pos.Set(bt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// onClick tells these buttons apart by their ids.
		findViewById(R.id.btConnectPrinterMac).setOnClickListener(this);
		findViewById(R.id.btListenAndConnect).setOnClickListener(this);
		findViewById(R.id.btConnectBLE).setOnClickListener(this);
		findViewById(R.id.btLabel).setOnClickListener(this);

		// BLE search needs location, and label templates are kept on external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btConnectPrinterMac:
			startActivity(new Intent(this, ActivityConnectBTPrinterByAddress.class));
			break;
		case R.id.btListenAndConnect:
			startActivity(new Intent(this, ActivityConnectBTPrinterByListen.class));
			break;
		case R.id.btConnectBLE:
			startActivity(new Intent(this, ActivityConnectBLEPrinterBySearch.class));
			break;
		case R.id.btLabel:
			startActivity(new Intent(this, ActivityLabel.class));
			break;
		default:
			break;
		}
	}
}
