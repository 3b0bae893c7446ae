/*
 * Runs BLEPrinting against Robolectric's shadow device, whose connection adds one service and
 * reports itself connected, and checks pieced writes and status answers taken from notifications.
 */
package com.lvrenyang.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BLEPrintingTest {

	@Test
	public void sendsInPiecesOfAWriteAndReadsAnswersFromNotifications() {
		String address = "01:23:45:67:89:AB";
		BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
		// This characteristic has no client configuration descriptor, so enabling notifications
		// writes nothing and leaves the idle permit free for the first send.
		BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(out);
		service.addCharacteristic(in);
		shadowOf(printer).setGattConnectionInterceptor(gatt -> {
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).notifyConnection(address);
		});
		BLEPrinting ble = new BLEPrinting();
		assertTrue(ble.Open(address, RuntimeEnvironment.getApplication()));
		BluetoothGatt gatt = shadowOf(printer).getBluetoothGatts().get(0);

		byte[] data = new byte[45];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		// Each piece needs the idle permit that only a write callback gives back, so getting 45
		// here shows that every piece's write was reported complete.
		assertEquals(45, ble.Write(data, 0, data.length));
		// 20 + 20 + 5
		assertArrayEquals(Arrays.copyOfRange(data, 40, 45),
				shadowOf(gatt).getLatestWrittenBytes());

		Pos pos = new Pos();
		pos.Set(ble);
		byte[] status = new byte[1];
		// Nothing has been queued yet, so Read waits 10 ms and gets nothing, and with no retries
		// the query fails.
		assertFalse(pos.POS_QueryStatus(status, 10, 0));
		out.setValue(new byte[] { 0x12 });
		// Calling the callback directly queues 0x12, which the next query's Read picks up after
		// its request goes out.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, out);
		assertTrue(pos.POS_QueryStatus(status, 10, 0));
		assertEquals(0x12, status[0]);
		assertArrayEquals(new byte[] { 0x10, 0x04, 0x01 }, shadowOf(gatt).getLatestWrittenBytes());
	}
}
