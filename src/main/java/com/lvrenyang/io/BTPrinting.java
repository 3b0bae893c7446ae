package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth link to the printer: RFCOMM on the serial port profile.
 */
public class BTPrinting extends IO {

	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket s;
	private InputStream is;
	private OutputStream os;
	// The socket that Listen waits on, while it waits
	private volatile BluetoothServerSocket ss;

	/**
	 * Connects to the device at this address. True once connected.
	 */
	public boolean Open(String BTAddress, Context mContext) {
		Close();
		BluetoothSocket socket = null;
		try {
			socket = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(BTAddress)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			// Blocks until connected or refused.
			socket.connect();
			return Opened(socket);
		} catch (Exception e) {
			// A socket that could not connect is closed here, since nothing else holds it.
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	/**
	 * Waits up to timeout ms for a device to connect to this phone. An empty address takes any
	 * device. True when one did.
	 */
	public boolean Listen(String BTAddress, int timeout, Context mContext) {
		Close();
		try {
			ss = BluetoothAdapter.getDefaultAdapter()
					.listenUsingRfcommWithServiceRecord("BTPrinting", SPP_UUID);
			// Throws when no device comes within the timeout, and Listen then returns false.
			BluetoothSocket socket = ss.accept(timeout);
			// A device other than the one named is refused only after it has connected.
			if (BTAddress.length() > 0
					&& !BTAddress.equals(socket.getRemoteDevice().getAddress())) {
				socket.close();
				return false;
			}
			return Opened(socket);
		} catch (Exception e) {
			return false;
		} finally {
			// The server socket is closed either way; an accepted socket stays open as the link.
			try {
				if (ss != null)
					ss.close();
			} catch (IOException e) {
			}
			ss = null;
		}
	}

	private boolean Opened(BluetoothSocket socket) throws IOException {
		is = socket.getInputStream();
		os = socket.getOutputStream();
		s = socket;
		return true;
	}

	public void Close() {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
		s = null;
		is = null;
		os = null;
	}

	@Override
	public boolean IsOpened() {
		return s != null;
	}

	@Override
	public int Write(byte[] buffer, int offset, int count) {
		try {
			os.write(buffer, offset, count);
			os.flush();
			return count;
		} catch (Exception e) {
			// A failed write closes the link, so IsOpened turns false.
			Close();
			return -1;
		}
	}

	@Override
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			// Polls every 10 ms so that the wait can end at the timeout, which a blocking read
			// could not.
			while (is.available() == 0) {
				if (System.currentTimeMillis() >= end)
					return 0;
				Thread.sleep(10);
			}
			// Returns what has arrived so far, which may be fewer than count.
			return is.read(buffer, offset, count);
		} catch (Exception e) {
			Close();
			return -1;
		}
	}
}
