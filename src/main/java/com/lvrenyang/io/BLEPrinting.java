package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Low Energy link to the printer: data goes out through a characteristic that takes
 * writes, and the printer's answers come back as notifications of one that notifies.
 */
public class BLEPrinting extends IO {

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// The most that one write carries at the default MTU
	private static final int MAX_WRITE = 20;

	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCharacteristic writeCharacteristic;
	private final LinkedBlockingQueue<Byte> received = new LinkedBlockingQueue<Byte>();
	private final Semaphore ready = new Semaphore(0);
	// GATT runs one operation at a time: a write waits until the one before it has completed.
	private final Semaphore idle = new Semaphore(1);

	/**
	 * These callbacks run on another thread than Open and Write, so results pass over through the
	 * volatile fields, the semaphores and the queue.
	 */
	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED)
				gatt.discoverServices();
			else
				writeCharacteristic = null;
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The first writable and the first notifying characteristic in discovery order are
			// taken; they may be the same one.
			BluetoothGattCharacteristic write = null, notify = null;
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int properties = c.getProperties();
					if (write == null
							&& (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
						write = c;
					if (notify == null
							&& (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
						notify = c;
				}
			}
			// Notifications are set up before ready is released, so the first send waits for the
			// descriptor write to complete.
			if (notify != null)
				enableNotifications(gatt, notify);
			if (write != null) {
				writeCharacteristic = write;
				// With no writable characteristic, ready is never released and Open times out.
				ready.release();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			idle.release();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			idle.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			for (byte b : characteristic.getValue())
				received.add(b);
		}
	};

	/**
	 * Asks the printer to notify the changes of this characteristic.
	 */
	private void enableNotifications(BluetoothGatt gatt,
			BluetoothGattCharacteristic c) {
		gatt.setCharacteristicNotification(c, true);
		BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Does not wait: this runs inside a callback, and only a callback releases idle.
		if (descriptor != null && idle.tryAcquire()) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// A write that never started gets no callback, so idle is given back here.
			if (!gatt.writeDescriptor(descriptor))
				idle.release();
		}
	}

	/**
	 * Connects to the device at this address and finds its characteristics. True once it can
	 * send; false when that fails or takes longer than 10 s.
	 */
	public boolean Open(String BTAddress, Context mContext) {
		Close();
		// Permits left from an earlier connection are dropped, and idle starts again with exactly
		// one.
		ready.drainPermits();
		idle.drainPermits();
		idle.release();
		try {
			gatt = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(BTAddress)
					.connectGatt(mContext, false, callback);
			if (ready.tryAcquire(10, TimeUnit.SECONDS))
				return true;
		} catch (Exception e) {
		}
		Close();
		return false;
	}

	public void Close() {
		BluetoothGatt g = gatt;
		gatt = null;
		writeCharacteristic = null;
		received.clear();
		if (g != null)
			g.close();
	}

	@Override
	public boolean IsOpened() {
		return writeCharacteristic != null;
	}

	@Override
	public int Write(byte[] buffer, int offset, int count) {
		// Pieces of at most MAX_WRITE bytes: 45 bytes go as 20, 20 and 5.
		for (int i = offset; i < offset + count; i += MAX_WRITE) {
			if (!send(Arrays.copyOfRange(buffer, i,
					Math.min(i + MAX_WRITE, offset + count)))) {
				Close();
				return -1;
			}
		}
		return count;
	}

	/**
	 * Waits for the operation before to complete, then writes one piece.
	 */
	private boolean send(byte[] piece) {
		try {
			// Waits for the callback of the previous write or descriptor write; 3 s without one
			// counts as a failed link.
			if (!idle.tryAcquire(3, TimeUnit.SECONDS))
				return false;
			writeCharacteristic.setValue(piece);
			if (gatt.writeCharacteristic(writeCharacteristic))
				return true;
			idle.release();
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		try {
			// Only the first byte is waited for. The rest are taken only if already queued, up to
			// count, and later ones stay for the next Read.
			Byte b = received.poll(timeout, TimeUnit.MILLISECONDS);
			int n = 0;
			while (b != null) {
				buffer[offset + n++] = b;
				b = n < count ? received.poll() : null;
			}
			return n;
		} catch (InterruptedException e) {
			return -1;
		}
	}
}
