package com.telbevo.niyaobra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telbevo.niyaobra.ble.R_BluetoothLeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test stand-in for the phone and the bra, over Robolectric's Bluetooth shadows. The phone binds
 * the app's service as Android does; the bra answers the app's newest GATT link to its address,
 * offers one service with a notifying and a writable characteristic, sends notifications and
 * records every frame the app writes to it.
 */
public class Bra extends BluetoothGattCallback {

	public static final String ADDRESS = "00:11:22:33:44:55";
	/** The history request that the steps page sends on its own timer. */
	public static final String HISTORY_REQUEST = "00 52 01 00";

	public final List<String> written = Collections.synchronizedList(new ArrayList<String>());
	private final String address;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

	public Bra(String address) {
		this.address = address;
	}

	/** A phone with Bluetooth LE, its radio on or off. */
	public static void phone(boolean bluetoothOn) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(bluetoothOn);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, R_BluetoothLeService.class),
				Robolectric.setupService(R_BluetoothLeService.class).onBind(null));
	}

	public static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, while the app's own threads and timers go on. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	public List<BluetoothGatt> gatts() {
		return shadowOf(adapter().getRemoteDevice(address)).getBluetoothGatts();
	}

	/** Answers the app's newest link: the link comes up and the app finds the bra's service. */
	public void connect() {
		gatt = gatts().get(gatts().size() - 1);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		app = shadow.getGattCallback();
		shadow.setGattCallback(this);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.notifyConnection(address);
		idle();
	}

	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(address);
		idle();
	}

	/** One notification from the bra. */
	public void send(int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		notify.setValue(value);
		app.onCharacteristicChanged(gatt, notify);
		idle();
	}

	/** The frames written so far, leaving out the steps page's timed history requests. */
	public List<String> frames() {
		List<String> frames = new ArrayList<String>(written);
		frames.removeAll(Collections.singleton(HISTORY_REQUEST));
		return frames;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		StringBuilder frame = new StringBuilder();
		for (byte b : characteristic.getValue()) {
			frame.append(frame.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
		}
		written.add(frame.toString());
	}
}
