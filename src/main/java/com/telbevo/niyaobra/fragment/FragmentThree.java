/*
 * Lists nearby Bluetooth LE devices found by a BluetoothManagerUtil scan, lets the user pick one
 * to connect through the NiyaoApplication object, and shows the saved connection status.
 * onCreateView builds the scan helper and starts a scan when isFlag allows. Results come back
 * through blueCallBack, which adds unseen addresses to the list behind the adapter on the UI
 * thread. Tapping the search icon forgets any saved device, restarts the scan and runs a 10-second
 * countdown thread that reports to handler. Tapping a row stops the scan, connects, and saves the
 * address under "device_address" in SPUtils, which the status text reads.
 */
package com.telbevo.niyaobra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.adapter.DeviceListAdapter;
import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.util.BluetoothManagerUtil;
import com.telbevo.niyaobra.util.BluetoothManagerUtil.BlueCallBack;
import com.telbevo.niyaobra.util.SPUtils;
import com.telbevo.niyaobra.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FragmentThree extends Fragment implements BlueCallBack {

	/**
	 * Comes from the constructor and is used for resources and toasts; blueCallBack casts it to
	 * Activity, so it must be one.
	 */
	Context context;
	BlueCallBack callBack;
	private BluetoothManagerUtil bluetoothManagerUtil;
	ListView list_device;
	private ArrayList<HashMap<String, String>> lists;
	private HashMap<String, String> hashMap;
	DeviceListAdapter deviceListAdapter;
	ImageView iv_search;
	TextView title;
	/**
	 * Seconds left in the scan countdown; setAnimaotion sets it to 10 and the worker thread counts
	 * it down.
	 */
	int countdown = 0;
	private int idflag = 1;
	TextView tv_search;
	TextView tv_contect;
	NiyaoApplication app;
	String address;
	/**
	 * Static so other code can post to it; a message with what 0 refreshes the connection text,
	 * and it stays null until initHandle has run.
	 */
	public static  Handler tvhandler = null;

	@SuppressLint("ValidFragment")
	public FragmentThree(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_three, null);
		app = (NiyaoApplication) this.getActivity().getApplication();

		// A Thread can be started only once, so a new one is made here and again in handler case 1
		// after each countdown.
		Timethread=new Thread(run);
		// The scan callback is whatever fragment sits at index 2 of the fragment manager's list; a
		// cast failure is thrown if it does not implement BlueCallBack.
		callBack = (BlueCallBack) getFragmentManager().getFragments().get(2);
		// Built once per fragment instance and reused when the view is created again.
		if (bluetoothManagerUtil == null) {
			bluetoothManagerUtil = new BluetoothManagerUtil(context, callBack, handler);
		}
		if (bluetoothManagerUtil.isFlag()) {
			bluetoothManagerUtil.scanLeDevice(true);
		} else {
			T.showShort(context, context.getResources().getString(R.string.manage_device_cant_conn_blue));

		}
	    init(layout);
		initHandle();
		return layout;
	}
	
	private void initHandle(){
		tvhandler= new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case  0:
						// With no saved address only app.isContect is shown; otherwise the address
						// is appended to it.
						if(SPUtils.get(getActivity(), "device_address", "").equals("")){
							tv_contect.setText(app.isContect);
						}else{
							tv_contect.setText(app.isContect+ SPUtils.get(getActivity(), "device_address", ""));
						}

						break;					
				}
			}
		};
		
	
	}

	public void init(View layout) {

		tv_contect=(TextView)layout.findViewById(R.id.tv_contect);
		tv_contect.setText(app.isContect+ SPUtils.get(getActivity(), "device_address", ""));
		tv_search=(TextView) layout.findViewById(R.id.tv_search);
		iv_search=(ImageView)layout.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new onClickListener());
		list_device=(ListView) layout.findViewById(R.id.list_device);
		lists = new ArrayList<HashMap<String, String>>();
		deviceListAdapter=new DeviceListAdapter(lists, context);
		list_device.setAdapter(deviceListAdapter);
		list_device.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,final View view, int position, long id )
			{
				// The tap only records the address; message 2 sent from a short-lived thread does
				// the connect work on the handler's thread.
				address= lists.get(position).get("device_address");
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
					}
				}).start();
			}
		});


	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Case 0 expects a Boolean in obj; false replaces hashMap with a new empty map,
				// and true changes nothing.
				boolean isResult = (Boolean) msg.obj;
				if (!isResult) {
					hashMap = new HashMap<String, String>();
				}
				break;
			case 1:
				// Case 1 is sent by the countdown thread once the countdown has run out and the
				// scan is stopped.
				iv_search.clearAnimation();
				tv_search.setText("搜索完成");
 				Timethread=new Thread(run);
				break;
			case 2:
				// The scan is stopped before app.start_right, and the address is saved only after
				// that call returns.
				bluetoothManagerUtil.scanLeDevice(false);
				Log.e("tag", "---fragment3--han----switch----address    "+address);
				app.start_right(address);
				SPUtils.put(getActivity(), "device_address", address);
				deviceListAdapter.notifyDataSetChanged();
				break;
			case 3:
				tv_search.setText("正在搜索...");
				break;
			default:
				break;
			}
		};
	};
	
	Thread Timethread;
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Sends message 3 and sleeps one second per step, so a countdown of 10 gives about ten
			// seconds before the scan stops and message 1 arrives.
			while (countdown > 0) {
				handler.sendEmptyMessage(3);
				countdown--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bluetoothManagerUtil.scanLeDevice(false);
			handler.sendEmptyMessage(1);

		}
	};

	private class onClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			 
			case R.id.iv_search:
				// When a device is saved, it is forgotten, its app.right_ble connection is deleted
				// and nulled, a disconnect broadcast is sent and the text is reset before scanning
				// again.
				if(!SPUtils.get(getActivity(), "device_address", "").equals("")){
					SPUtils.remove(getActivity(), "device_address");
					app.right_ble.del();
					app.right_ble = null;
					getActivity().getApplicationContext().sendBroadcast(new Intent("com.layne.right.ACTION_GATT_DISCONNECTED_A"));
					tv_contect.setText(getActivity().getResources().getString(R.string.tv_contect));
				}
				setAnimaotion();
				lists.clear();
				deviceListAdapter.notifyDataSetChanged();
				// Stopping first makes the scan restart even if one is already running.
				bluetoothManagerUtil.scanLeDevice(false);
				bluetoothManagerUtil.scanLeDevice(true);
				break;
			 
 
			default:
				break;

			}
			 
		}

	}

	public void setAnimaotion() {
		countdown = 10;
		// If the thread has already been started, start throws and the empty catch swallows it, so
		// the running countdown just continues from the reset value of 10.
		try {
			Timethread.start();
		} catch (Exception e) {
		}
		// Spins the icon around its own centre, one turn per 500 ms, repeating until
		// clearAnimation in handler case 1 or onDestroy.
		RotateAnimation rotate1= new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate1.setRepeatCount(Animation.INFINITE);
		rotate1.setDuration(500);
			iv_search.startAnimation(rotate1);
	}


	@Override
	public void blueCallBack(final HashMap<String, String> hashMap) {
		// Null results are ignored; others are handled on the UI thread because lists backs the
		// adapter.
		if (hashMap != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						for (Map<String, String> m : lists)
						{
							// Devices are matched by "device_address", and the return leaves only
							// this Runnable, so a duplicate is dropped without an adapter refresh.
							if (m.get("device_address").equals(hashMap.get("device_address")))
							{
								return;
							}
						}
						lists.add(hashMap);
						Log.e("tag", "list长度   "+lists.size());
						deviceListAdapter.notifymDataSetChanged(lists);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	
	/**
	 * Picks a bucket by the first bound that holds: 0 gives battery_0, 35 gives battery_40 and 100
	 * gives battery_100. Negative values fall into battery_10, and values over 100 leave the image
	 * unchanged.
	 */
	public void setBattery(ImageView iv,int battery){
		if(battery==0){
			iv.setImageResource(R.drawable.battery_0);
		}else if(battery<=10){
			iv.setImageResource(R.drawable.battery_10);
		}else if(battery<=20){
			iv.setImageResource(R.drawable.battery_20);
		}else if(battery<=40){
			iv.setImageResource(R.drawable.battery_40);
		}else if(battery<=60){
			iv.setImageResource(R.drawable.battery_60);
		}else if(battery<=80){
			iv.setImageResource(R.drawable.battery_80);
		}else if(battery<=100){
			iv.setImageResource(R.drawable.battery_100);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "---fragment3--destory---");		
	     // Stops the spinning icon and resets the search text, as handler case 1 does.
	     iv_search.clearAnimation();
        tv_search.setText("搜索完成");

		 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e("tag", "---fragment3--onPause---");
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start so the status text matches the saved address after returning to this
		// screen.
		tv_contect.setText(app.isContect+ SPUtils.get(getActivity(), "device_address", ""));
		Log.e("tag", "---fragment3--onStart---");
	}


}
