/*
 * MainActivity hosts a three-page ViewPager with a matching tab bar and reacts to Bluetooth LE
 * broadcasts by updating the signal and battery icons and saving device settings. onCreate hands
 * the activity to the shared application object, builds the pages and keeps the tab highlight in
 * step with swipes and taps through setview. If a device address is stored, onCreate asks the
 * application to reconnect to it, then registers the broadcast receiver. onStart turns Bluetooth
 * on when it is off and calls app.anew_ble a second later. Two back presses within 2000 ms release
 * the link through app.delble and finish the activity, and onDestroy unregisters the receiver.
 */
package com.telbevo.niyaobra;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevo.niyaobra.adapter.MainPagerAdapter;
import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.fragment.FragmentOne;
import com.telbevo.niyaobra.fragment.FragmentThree;
import com.telbevo.niyaobra.fragment.FragmentTwo;
import com.telbevo.niyaobra.util.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	/**
	 * Application object shared with the rest of the program; the receiver reads its right_ble
	 * link and writes its isContect text.
	 */
	NiyaoApplication app;

	public ViewPager mPager;
	private MainPagerAdapter mMainAdapter;
	/**
	 * Fragment list
	 * */
	private Fragment[] fragments;

	/**
	 * iv_battery and iv_signal are changed only by the receiver, through setBattery and
	 * setBindIcon.
	 */
	ImageView main_iv_anmo, main_iv_run, main_iv_bind, iv_battery, iv_signal;
	TextView title, main_tv_anmo, main_tv_run, main_tv_bind;
	LinearLayout ly_main_anmo, ly_main_run, ly_main_bind;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (NiyaoApplication) getApplication();
		// The cast needs the manifest to declare NiyaoApplication as the application class.
		app.setApplication(MainActivity.this);
		init();
		// The array order fixes the page indices 0, 1 and 2 that setview and MainClick depend on.
		fragments = new Fragment[3];
		fragments[0] = new FragmentOne();// 按摩
		fragments[1] = new FragmentTwo();// 跑步
		fragments[2] = new FragmentThree(MainActivity.this);
		mMainAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				fragments);
		mPager.setAdapter(mMainAdapter);

		mPager.setCurrentItem(0);

		// The page listener is attached only after this, so the first page's tab highlight and
		// title are set directly here.
		setview(0);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setview(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		Log.e("tag", "bsd  " + SPUtils.get(MainActivity.this, "device_address", ""));
		// A reconnect is requested only when an address has been stored under device_address.
		if (!SPUtils.get(MainActivity.this, "device_address", "").equals("")) {
			app.start_right("" + SPUtils.get(MainActivity.this, "device_address", ""));
		}
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// onStart reads this adapter, and it can rely on it because onStart always runs after
		// onCreate.
		mBluetoothAdapter = manager.getAdapter();
	}
	BluetoothAdapter mBluetoothAdapter;
	@Override
	protected void onStart() {
		super.onStart();
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// enable() returns before the radio is on, so the one-shot timer waits 1000 ms before
			// calling app.anew_ble, then cancels itself so its thread ends.
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();// 强制开启系统蓝牙
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						app.anew_ble();
						timer.cancel();
					}
				}, 1000);
			}
		} else {
			Toast.makeText(this, "该设备不支持蓝牙4.0", 1000).show();
		}
	}

	/**
	 * ui
	 * 
	 * */
	public void init() {
		// setview touches these views, so init must run before the first setview call.
		mPager = (ViewPager) findViewById(R.id.m_view_pager);
		main_iv_anmo = (ImageView) findViewById(R.id.main_iv_anmo);
		main_tv_anmo = (TextView) findViewById(R.id.main_tv_anmo);

		main_iv_run = (ImageView) findViewById(R.id.main_iv_run);
		main_tv_run = (TextView) findViewById(R.id.main_tv_run);

		main_iv_bind = (ImageView) findViewById(R.id.main_iv_bind);
		main_tv_bind = (TextView) findViewById(R.id.main_tv_bind);


		ly_main_anmo = (LinearLayout) findViewById(R.id.ly_main_anmo);
		ly_main_run = (LinearLayout) findViewById(R.id.ly_main_run);
		ly_main_bind = (LinearLayout) findViewById(R.id.ly_main_bind);

		iv_battery = (ImageView) findViewById(R.id.iv_battery);
		iv_signal = (ImageView) findViewById(R.id.iv_signal);
		title = (TextView) findViewById(R.id.title);

	}

	@SuppressLint("NewApi")
	public void setview(int id) {
		main_iv_anmo.setSelected(false);
		main_tv_anmo.setSelected(false);

		main_iv_run.setSelected(false);
		main_tv_run.setSelected(false);

		main_iv_bind.setSelected(false);
		main_tv_bind.setSelected(false);

		ly_main_bind.setSelected(false);
		ly_main_anmo.setSelected(false);
		ly_main_run.setSelected(false);
		title.setText("");
		switch (id) {
			case 0:
				main_iv_anmo.setSelected(true);
				main_tv_anmo.setSelected(true);
				ly_main_anmo.setSelected(true);
				title.setText(getResources().getString(R.string.one_title));
			break;
			case 1:
				main_iv_run.setSelected(true);
				main_tv_run.setSelected(true);
				ly_main_run.setSelected(true);
				title.setText(getResources().getString(R.string.main_run));
			break;
			case 2:
				main_iv_bind.setSelected(true);
				main_tv_bind.setSelected(true);
				ly_main_bind.setSelected(true);
				title.setText(getResources().getString(R.string.main_bind));
			break;
			default:
			break;
		}

	}

	/**
	 * 点击事件
	 * 
	 * */
	public void MainClick(View v) {
		// Moving the pager can also fire onPageSelected and run setview a second time, which is
		// harmless because setview gives the same result each time. Ids other than the three tab
		// layouts are ignored.
		switch (v.getId()) {
			case R.id.ly_main_anmo:
				mPager.setCurrentItem(0);
				setview(0);
			break;
			case R.id.ly_main_run:
				mPager.setCurrentItem(1);
				setview(1);
			break;
			case R.id.ly_main_bind:
				mPager.setCurrentItem(2);
				setview(2);
			break;
		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On disconnect the stored battery level is removed, so a later electric broadcast
			// reads the default of 0 and shows the empty battery icon.
			if ("com.layne.right.ACTION_GATT_DISCONNECTED_A".equals(action)) {
				Toast.makeText(context, "断开连接", 1000).show();
				SPUtils.remove(context, "right_electric");
				app.isContect = getResources().getString(R.string.tv_contect);
				setBindIcon(0);
			}
			else if ("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A"
					.equals(action)) {
				Toast.makeText(context, "连接成功", 1000).show();
				app.isContect = getResources().getString(R.string.tv_contected);
				// The handler is static and may not exist yet if the third page was never created.
				if (FragmentThree.tvhandler != null)
					FragmentThree.tvhandler.sendEmptyMessage(0);
				try {
					Log.e("tag", "------app.right_ble------" + app.right_ble);
					if (app.right_ble != null) {
						// The 100 ms pause runs before the four command writes. Any exception is
						// only printed, so the signal icon is still set to connected afterwards.
						Thread.sleep(100);
						app.right_ble.Write(0x21, 0x00);
						app.right_ble.Write(0x13, 0x00);
						app.Write_ble(0x51, 0x01);
						app.Write_ble(0x61, 0x00);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setBindIcon(1);
			} else if ("electric".equals(action)) {
				// The stored level is turned into a string and back into an int before it is
				// mapped to an icon by setBattery.
				String electric = "" + SPUtils.get(context, "right_electric", 0);
				Log.e("tag", "电量  ------" + electric);
				setBattery(MainActivity.this.iv_battery, Integer.valueOf(electric));
			} else if ("0x61".equals(action)) {
				Log.d("abc", "0x61");
				String ed = (String) SPUtils.get(context, "0x61", "");
				Log.d("abc", ed);
				if (!ed.equals("")) {
					// The stored status holds hex fields joined by '-', and field 3 picks the
					// case. For fields 3 to 8 of 05, 1A, 00, 00, 00 and 03, seek_bar_str becomes
					// 26, cbStart becomes false because fields 6 and 7 are both zero, and
					// setChecked becomes 3. If field 3 is 00, seek_bar_str and setChecked are both
					// set to 0.
					String[] allstring = ed.split("-");
					if (allstring[3].equals("00")) {
						SPUtils.put(context, "seek_bar_str", 0);
						SPUtils.put(context, "setChecked", 0);
					} else {
						SPUtils.put(context, "seek_bar_str",
								Integer.valueOf(allstring[4], 16));
						SPUtils.put(
								context,
								"cbStart",
								((Integer.valueOf(allstring[6], 16) == 0) && (Integer
										.valueOf(allstring[7], 16) == 0)) ? false
										: true);
						if (allstring[3].equals("05")) {
							try {
								// If field 8 cannot be parsed, the exception is swallowed and
								// setChecked keeps its earlier value.
								SPUtils.put(context, "setChecked", Integer.valueOf(
										allstring[8], 16));
							} catch (Exception e) {

							}
						} else {
							SPUtils.put(context, "setChecked", 6);
						}
					}
				}
			}
		}
	};

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.layne.right.ACTION_GATT_DISCONNECTED_A");
		intentFilter
				.addAction("com.layne.right.ACTION_GATT_SERVICES_DISCOVERED_A");
		intentFilter.addAction("com.sample.left.ACTION_GATT_DISCONNECTED_A");
		intentFilter
				.addAction("com.sample.left.ACTION_GATT_SERVICES_DISCOVERED_A");
		intentFilter.addAction("electric");
		intentFilter.addAction("0x61");
		// The priority only affects ordered broadcasts.
		intentFilter.setPriority(1000);
		return intentFilter;
	}

	public void setBindIcon(int istrue) {
		// Only 0 (no signal) and 1 (connected) change the icon; other values leave it as it is.
		switch (istrue) {
			case 0:
				iv_signal.setImageResource(R.drawable.sign_no);
			break;
			case 1:
				iv_signal.setImageResource(R.drawable.sign_ok);
			break;

		}
	}

	public void setBattery(ImageView ivb, int idb) {
		// Each range takes the next icon up, so 35 shows battery_40 and 5 shows battery_10.
		// Negative values also show battery_10, and values above 100 leave the icon unchanged.
		if (idb == 0) {
			ivb.setImageResource(R.drawable.battery_0);
		} else if (idb <= 10) {
			ivb.setImageResource(R.drawable.battery_10);
		} else if (idb <= 20) {
			ivb.setImageResource(R.drawable.battery_20);
		} else if (idb <= 40) {
			ivb.setImageResource(R.drawable.battery_40);
		} else if (idb <= 60) {
			ivb.setImageResource(R.drawable.battery_60);
		} else if (idb <= 80) {
			ivb.setImageResource(R.drawable.battery_80);
		} else if (idb <= 100) {
			ivb.setImageResource(R.drawable.battery_100);
		}
	}

	/**
	 * Starts at 0, so the first back press always shows the warning.
	 */
	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A second back press within 2000 ms releases the link and closes the activity. The
			// first press only warns.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				app.delble();
				finish();
			}
			// For the back key, super is not called, so the default back handling does not run
			// here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGattUpdateReceiver != null) {
			// Balances the registerReceiver call in onCreate.
			unregisterReceiver(mGattUpdateReceiver);
		}
	}
}
