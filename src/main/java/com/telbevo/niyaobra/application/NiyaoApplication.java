package com.telbevo.niyaobra.application;

import android.app.Activity;
import android.app.Application;

import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.ble.R_Setble;
import com.telbevo.niyaobra.util.SPUtils;

/**
 * Holds the link to the bra for every page: the pages write through it while it is bound to the
 * Bluetooth service, and it does nothing when no bra is bound.
 */
public class NiyaoApplication extends Application {

	/** The bind page's status text: not connected or connected. */
	public String isContect;
	public R_Setble right_ble;
	private Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		isContect = getResources().getString(R.string.tv_contect);
	}

	public void setApplication(Activity activity) {
		this.activity = activity;
	}

	public void start_right(String address) {
		right_ble = new R_Setble(this, activity, address, "right");
	}

	private boolean isBound() {
		return right_ble != null && right_ble.mBluetoothLeService != null;
	}

	public void Write_ble(int type, int x) {
		if (isBound()) {
			right_ble.Write(type, x);
		}
	}

	public void Write_ble_Strong(int cmd, int type, int sumtype, int num) {
		if (isBound()) {
			right_ble.Write_Strong(cmd, type, sumtype, num);
		}
	}

	public void Write_ble_cancle(int cmd, int type, int num) {
		if (isBound()) {
			right_ble.Write_cancelanmo(cmd, type, num);
		}
	}

	public void Write_ble_type(int cmd, int type, int x, int time, int y) {
		if (isBound()) {
			right_ble.Write_type(cmd, type, x, time, y);
		}
	}

	/** Connects again to the saved bra, once Bluetooth has been switched on. */
	public void anew_ble() {
		delble();
		String address = "" + SPUtils.get(this, "device_address", "");
		if (!address.equals("")) {
			start_right(address);
		}
	}

	/** Releases the link to the bra. */
	public void delble() {
		if (right_ble != null) {
			right_ble.del();
		}
	}
}
