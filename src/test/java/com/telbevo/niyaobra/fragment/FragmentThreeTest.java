/*
 * Robolectric tests of the bind page, reached as the third fragment after tapping the bind tab.
 * They check the scan list, binding a bra by tapping its row, the search icon that forgets the
 * bound bra and scans again, and the toast on a phone without Bluetooth LE. Scan results are fed
 * in by calling every LE scan callback registered on the adapter, so report reaches the page only
 * while its scan is running.
 */
package com.telbevo.niyaobra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.niyaobra.Bra;
import com.telbevo.niyaobra.MainActivity;
import com.telbevo.niyaobra.MainActivityTest;
import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.ble.R_Setble;
import com.telbevo.niyaobra.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentThreeTest {

	/**
	 * A second address, so that rows and bindings can be told apart.
	 */
	private static final String SECOND = "00:11:22:33:44:66";
	private final NiyaoApplication app = (NiyaoApplication) RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void phone() {
		Bra.phone(true);
	}

	private FragmentThree openBindPage() {
		activity = MainActivityTest.start();
		activity.findViewById(R.id.ly_main_bind).performClick();
		Bra.idle();
		return (FragmentThree) activity.getSupportFragmentManager().getFragments().get(2);
	}

	private static void report(String address, String name, int rssi) {
		// The name is set on the device before it is reported, with an empty scan record.
		BluetoothDevice device = Bra.adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(Bra.adapter()).getLeScanCallbacks()) {
			scan.onLeScan(device, rssi, new byte[0]);
		}
	}

	private static View row(FragmentThree page, int position) {
		// A null convertView makes each call build a fresh row from the current list and the saved
		// address.
		return page.list_device.getAdapter().getView(position, null, page.list_device);
	}

	private static int icon(View row, int id) {
		return MainActivityTest.icon((ImageView) row.findViewById(id));
	}

	@Test
	public void scanListsEachBraOnceWithItsSignal() {
		FragmentThree page = openBindPage();
		// Opening the page must start exactly one scan.
		assertEquals(1, shadowOf(Bra.adapter()).getLeScanCallbacks().size());
		report(Bra.ADDRESS, "niyao_smart_bra", -50);
		report(SECOND, "niyao_smart_bra", -90);
		// Reporting an address again must add no row, and the device named other must not be
		// listed, leaving 2 rows in the order first seen.
		report(Bra.ADDRESS, "niyao_smart_bra", -50);
		report("00:11:22:33:44:77", "other", -40);

		assertEquals(2, page.list_device.getAdapter().getCount());
		String first = ((TextView) row(page, 0).findViewById(R.id.tv_device_name)).getText().toString();
		assertTrue(first, first.contains("niyao_smart_bra") && first.contains(Bra.ADDRESS));
		// -50 is at least -60, so sign_100; -90 is below -80, so sign_30.
		assertEquals(R.drawable.sign_100, icon(row(page, 0), R.id.iv_device_sign));
		assertEquals(R.drawable.sign_30, icon(row(page, 1), R.id.iv_device_sign));
	}

	@Test
	public void tappingARowBindsThatBra() throws Exception {
		FragmentThree page = openBindPage();
		report(Bra.ADDRESS, "niyao_smart_bra", -50);
		report(SECOND, "niyao_smart_bra", -70);
		// Position 1 is the second address; binding does not finish within one idle, so it is
		// awaited with waitFor.
		page.list_device.performItemClick(null, 1, 1);
		Bra.waitFor("bra bound", () -> app.right_ble != null);

		// Binding must stop the scan, save the tapped address, point the link at it and move the
		// check to that row.
		assertTrue(shadowOf(Bra.adapter()).getLeScanCallbacks().isEmpty());
		assertEquals(SECOND, SPUtils.get(activity, "device_address", ""));
		assertEquals(SECOND, app.right_ble.mDeviceAddress);
		assertEquals(View.INVISIBLE, row(page, 0).findViewById(R.id.iv_checked).getVisibility());
		assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.iv_checked).getVisibility());

		// Answering the new link must turn the status text into connected with the bound address.
		new Bra(SECOND).connect();
		assertEquals("已连接：" + SECOND, page.tv_contect.getText().toString());
	}

	@Test
	public void searchIconForgetsTheBoundBraAndSearchesAgain() throws Exception {
		SPUtils.put(app, "device_address", Bra.ADDRESS);
		FragmentThree page = openBindPage();
		new Bra(Bra.ADDRESS).connect();
		report(Bra.ADDRESS, "niyao_smart_bra", -50);
		// The link is kept so the test can check afterwards that it was unbound.
		R_Setble link = app.right_ble;

		// The search icon must clear the saved address and right_ble, unbind the link, reset the
		// status text and signal icon, empty the list and start one new scan.
		page.iv_search.performClick();
		Bra.idle();
		assertNull(SPUtils.get(app, "device_address", null));
		assertNull(app.right_ble);
		assertNull(link.mBluetoothLeService);
		assertEquals("未连接：", page.tv_contect.getText().toString());
		assertEquals(R.drawable.sign_no, MainActivityTest.icon((ImageView) activity.findViewById(R.id.iv_signal)));
		assertEquals(0, page.list_device.getAdapter().getCount());
		assertEquals(1, shadowOf(Bra.adapter()).getLeScanCallbacks().size());

		// The search text changes later, so it is awaited; the icon animates while searching, and
		// the animation is cleared when the search is over.
		Bra.waitFor("searching", () -> "正在搜索...".equals(page.tv_search.getText().toString()));
		assertNotNull(page.iv_search.getAnimation());
		Bra.waitFor("search over", () -> "搜索完成".equals(page.tv_search.getText().toString()));
		assertNull(page.iv_search.getAnimation());
	}

	@Test
	public void phoneWithoutBluetoothLeIsTold() {
		// The LE feature is removed before the page opens, so opening it must show the string for
		// a phone that cannot connect.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		openBindPage();
		assertEquals(activity.getString(R.string.manage_device_cant_conn_blue), ShadowToast.getTextOfLatestToast());
	}
}
