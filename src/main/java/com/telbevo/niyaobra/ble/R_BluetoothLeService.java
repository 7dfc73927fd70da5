package com.telbevo.niyaobra.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GATT link to one bra. It announces the link's state and each notification with broadcasts named
 * for the side set by setbroadcast, which R_Setble listens to, and writes command frames.
 *
 * A history record is 00 52 ROW 0C followed by six 16-bit big-endian step counts. ROW 0 starts a
 * new day with the slots 00:00 to 10:00, ROW 1 fills 12:00 to 22:00 of the day last started. Days
 * come oldest first, so the last day in shuju is today.
 */
public class R_BluetoothLeService extends Service {

    public static String ACTION_GATT_CONNECTED;
    public static String ACTION_GATT_DISCONNECTED;
    public static String ACTION_GATT_SERVICES_DISCOVERED;
    public static String ACTION_DATA_AVAILABLE;

    /** The last notification's bytes, each 0 to 255. */
    public static int[] data_s;

    /** History days received since the last end of sync, each int[2][6]. */
    public ArrayList<int[][]> shuju = new ArrayList<int[][]>();

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public R_BluetoothLeService getService() {
            return R_BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** "right" and "other" name their own actions; any other side is the left one. */
    public void setbroadcast(String direction) {
        String side = direction.equals("right") || direction.equals("other") ? direction : "left";
        ACTION_GATT_CONNECTED = "com.layne." + side + ".ACTION_GATT_CONNECTED_A";
        ACTION_GATT_DISCONNECTED = "com.layne." + side + ".ACTION_GATT_DISCONNECTED_A";
        ACTION_GATT_SERVICES_DISCOVERED = "com.layne." + side + ".ACTION_GATT_SERVICES_DISCOVERED_A";
        ACTION_DATA_AVAILABLE = "com.layne." + side + ".ACTION_DATA_AVAILABLE_A";
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        close();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address)
                .connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        notifyCharacteristic = null;
        writeCharacteristic = null;
    }

    /**
     * Finds, among the discovered services, the characteristic that notifies and the one that takes
     * writes.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        List<BluetoothGattService> services = mBluetoothGatt.getServices();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if (notifyCharacteristic == null
                        && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifyCharacteristic = characteristic;
                }
                if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = characteristic;
                }
            }
        }
        return services;
    }

    public void enableLostNoti() {
        if (mBluetoothGatt == null || notifyCharacteristic == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /** Writes one frame to the bra; nothing is sent before its services are found. */
    public void LostWriteData(byte[] value) {
        if (mBluetoothGatt == null || writeCharacteristic == null) {
            return;
        }
        writeCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void addHistory(int[] data) {
        if (data.length < 16 || data[1] != 0x52 || data[3] != 0x0C || data[2] > 1) {
            return;
        }
        if (data[2] == 0) {
            shuju.add(new int[2][6]);
        } else if (shuju.isEmpty()) {
            return;
        }
        int[] row = shuju.get(shuju.size() - 1)[data[2]];
        for (int i = 0; i < 6; i++) {
            row[i] = data[4 + i * 2] * 256 + data[5 + i * 2];
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Matched before the broadcast, so the frames its receivers write go out.
                getSupportedGattServices();
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w("ble", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            int[] data = new int[value.length];
            for (int i = 0; i < value.length; i++) {
                data[i] = value[i] & 0xFF;
            }
            data_s = data;
            addHistory(data);
            broadcastUpdate(ACTION_DATA_AVAILABLE);
        }
    };
}
