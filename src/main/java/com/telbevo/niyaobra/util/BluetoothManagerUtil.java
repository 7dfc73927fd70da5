/*
 * Runs a Bluetooth LE scan that reports devices with one fixed name to a BlueCallBack and ends
 * after ten seconds. The constructor checks for LE support and an adapter, records the outcome in
 * flag and builds the scan callback. scanLeDevice(true) starts the scan on the supplied Handler
 * and schedules a timeout that stops it and sends message what 0 to the same Handler, with obj
 * true if any match was reported. scanLeDevice(false) cancels that timeout and stops at once. The
 * adapter is static, so all instances share the last one obtained.
 */
package com.telbevo.niyaobra.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

@SuppressLint("NewApi")
public class BluetoothManagerUtil {

	/**
	 * True only once initBle has found LE support and an adapter; callers can read it through
	 * isFlag before scanning.
	 */
	private boolean flag = false;

	private Context context;
	private static BluetoothAdapter mBluetoothAdapter;

	private LeScanCallback mLeScanCallback;

	private Handler mHandler;

	/**
	 * Set by the scan callback on a match and cleared at each scan start; the timeout sends it as
	 * the message payload.
	 */
	private boolean isResult = false;

	private Runnable timeout;

	private int idflag;

	private BlueCallBack callBack;

	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public BluetoothManagerUtil(Context context, BlueCallBack callBack,
			Handler mHandler) {
		this.mHandler = mHandler;
		this.context = context;
		this.callBack = callBack;
		if (this.context != null) {
			initBle();
		}
	}

	/**
	 * Keeps a second scan and a second timeout from starting while one is running.
	 */
	private boolean isStart = false;

	private void initBle() {
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			setFlag(false);
		} else {
			// Initializes a Bluetooth adapter. For API level 18 and above, get a
			// reference to
			// BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null) {
				setFlag(false);
			} else {
				setFlag(true);
				mLeScanCallback = new LeScanCallback() {

					@Override
					public void onLeScan(BluetoothDevice device, int rssi,
							byte[] scanRecord) {
						// getName is null for devices that advertise no name, so it is checked
						// before equals.
						if (device.getName() != null) {
							if (device.getName().equals("niyao_smart_bra")&&idflag==0) {
								Log.e("tag", "BluetoothManagerUtil  onLeScan  ------------"+"device.getName()-  "+device.getName()+"  "+device.getAddress());
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("device_name", device.getName());
								hashMap.put("device_address",
										device.getAddress());
								hashMap.put("device_RSSI", rssi + "");
								// Called for every matching advertisement, so the same device can
								// be reported many times in one scan.
								callBack.blueCallBack(hashMap);
								isResult = true;
							}
						}
					}
				};
			}
		}
	}

	public void scanLeDevice(final boolean enable) {
		if (enable) {
			if (!isStart) {
				try {
					mHandler.post(new Runnable() {
						public void run() {
							try {
								mBluetoothAdapter
										.startLeScan(mLeScanCallback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				isStart = true;
				isResult = false;
				mHandler.postDelayed(timeout = new Runnable() {
					@Override
					public void run() {
						// scanLeDevice(false) removes this timeout, so a stopped scan sends no
						// message and a restarted one gets its full period.
						if (isStart) {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							isStart = false;
							Message message = new Message();
							message.what = 0;
							message.obj = isResult;
							mHandler.sendMessage(message);
						}
					}
				}, SCAN_PERIOD);
			}

		} else {
			mHandler.removeCallbacks(timeout);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isStart = false;
		}
	}

	public interface BlueCallBack {
		abstract void blueCallBack(HashMap<String, String> deviceMap);
	}

}
