/*
 * Shows one list row per scanned device, each a map read by the keys device_name, device_address
 * and device_RSSI. notifymDataSetChanged swaps in a new list and redraws, and getView fills a
 * recycled or freshly inflated row with name, signal icon and the check for the address saved
 * under device_address.
 */
package com.telbevo.niyaobra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the bind page's device list: name and address, signal strength, and a check on the
 * saved device.
 */
public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Not final, because notifymDataSetChanged replaces it; the adapter keeps the caller's list
	 * itself, not a copy.
	 */
	private ArrayList<HashMap<String, String>> list;
	private final Context context;

	public DeviceListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void notifymDataSetChanged(ArrayList<HashMap<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_device, parent, false);
		}
		// The map must hold device_RSSI as decimal text, since parseInt throws on null or other
		// text; for example -70 is below -60 but not below -80, so it shows sign_50.
		HashMap<String, String> device = list.get(position);
		String address = device.get("device_address");
		((TextView) convertView.findViewById(R.id.tv_device_name))
				.setText(device.get("device_name") + "\n" + address);
		// RSSI in dBm: -60 and above is strong, -80 and above is fair, below that weak.
		int rssi = Integer.parseInt(device.get("device_RSSI"));
		((ImageView) convertView.findViewById(R.id.iv_device_sign)).setImageResource(
				rssi >= -60 ? R.drawable.sign_100 : rssi >= -80 ? R.drawable.sign_50 : R.drawable.sign_30);
		// With nothing saved the default "" is compared, so a non-empty address shows no check.
		boolean saved = address.equals(SPUtils.get(context, "device_address", ""));
		// INVISIBLE keeps the check's space, so rows line up whether or not they are checked.
		convertView.findViewById(R.id.iv_checked).setVisibility(saved ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
