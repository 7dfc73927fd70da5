/*
 * Robolectric tests of the main page against a simulated bra: tabs and swipes, the frames written
 * once the link is up, the battery and signal icons, reconnecting after a disconnect or after
 * Bluetooth is switched on, and the two-press back exit. Each test starts on a phone with
 * Bluetooth on, and startBound saves the bra's address before the page starts so the page binds
 * it, then lets the bra answer.
 */
package com.telbevo.niyaobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.ble.R_Setble;
import com.telbevo.niyaobra.util.SPUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The application object the pages share; tests read its right_ble to see whether a link
	 * exists and is bound.
	 */
	private final NiyaoApplication app = (NiyaoApplication) RuntimeEnvironment.getApplication();
	private final Bra bra = new Bra(Bra.ADDRESS);

	@Before
	public void phone() {
		Bra.phone(true);
	}

	/** The app started from its main page, its first posts and broadcasts run. */
	public static MainActivity start() {
		// setup runs the activity through create, start and resume; the idle then runs what the
		// page posted, such as its first broadcasts.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bra.idle();
		return activity;
	}

	public static int icon(ImageView view) {
		// Icons are compared by the resource id the drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private MainActivity startBound() {
		// Saved before start because the page must find the address when it starts in order to
		// bind the bra.
		SPUtils.put(app, "device_address", Bra.ADDRESS);
		MainActivity activity = start();
		bra.connect();
		return activity;
	}

	@Test
	public void tabsAndSwipesShowEachPageWithItsTitle() {
		MainActivity activity = start();
		assertEquals("智能按摩", activity.title.getText().toString());
		assertEquals("按摩 计步 绑定", activity.main_tv_anmo.getText() + " " + activity.main_tv_run.getText()
				+ " " + activity.main_tv_bind.getText());
		assertTrue(activity.main_tv_anmo.isSelected());

		activity.ly_main_run.performClick();
		assertEquals(1, activity.mPager.getCurrentItem());
		assertEquals("计步", activity.title.getText().toString());
		activity.ly_main_bind.performClick();
		// The bind page needs its posted work run before its device list is shown.
		Bra.idle();
		assertEquals(2, activity.mPager.getCurrentItem());
		assertEquals("绑定", activity.title.getText().toString());
		assertTrue(activity.main_iv_bind.isSelected() && !activity.main_iv_anmo.isSelected());
		assertTrue(activity.findViewById(R.id.list_device).isShown());

		// A swipe, done here through setCurrentItem, must update title and tab selection just as a
		// tab click does.
		activity.mPager.setCurrentItem(0);
		assertEquals("智能按摩", activity.title.getText().toString());
		assertTrue(activity.ly_main_anmo.isSelected() && !activity.ly_main_bind.isSelected());
	}

	@Test
	public void savedBraConnectsAndGetsTimeAndStatusRequests() {
		MainActivity activity = startBound();
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sign_ok, icon(activity.iv_signal));

		// The first frame is "00 21 00 04 " followed by the seconds since 2000-01-01 00:00;
		// substring(12) drops that 12-character prefix and the rest is read as one hex number,
		// allowed to be within 10 seconds of now.
		String time = bra.frames().get(0);
		assertTrue(time, time.startsWith("00 21 00 04 "));
		long seconds = Long.parseLong(time.substring(12).replace(" ", ""), 16);
		long expected = ChronoUnit.SECONDS.between(LocalDateTime.of(2000, 1, 1, 0, 0), LocalDateTime.now());
		assertTrue(seconds + " " + expected, Math.abs(expected - seconds) < 10);
		// The next three frames follow the time frame in this fixed order.
		assertEquals(Arrays.asList("00 13 00 00", "00 51 01 00", "00 61 00 00"), bra.frames().subList(1, 4));

		activity.ly_main_bind.performClick();
		Bra.idle();
		assertEquals("已连接：" + Bra.ADDRESS, ((TextView) activity.findViewById(R.id.tv_contect)).getText().toString());
	}

	@Test
	public void batteryNotificationsShowTheirLevel() {
		MainActivity activity = startBound();
		// 0x4B is 75, which must show battery_80; a level of 0 shows battery_0.
		bra.send(0x00, 0x13, 0x00, 0x01, 0x4B);
		assertEquals(R.drawable.battery_80, icon(activity.iv_battery));
		bra.send(0x00, 0x13, 0x00, 0x01, 0x00);
		assertEquals(R.drawable.battery_0, icon(activity.iv_battery));
	}

	@Test
	public void disconnectShowsItAndConnectsAgain() {
		MainActivity activity = startBound();
		// A battery level arrives before the link drops, and right_electric must still be unset
		// afterwards.
		bra.send(0x00, 0x13, 0x00, 0x01, 0x4B);
		bra.disconnect();
		assertEquals("断开连接", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sign_no, icon(activity.iv_signal));
		assertNull(SPUtils.get(app, "right_electric", null));
		// Two links to the same address mean the app opened a new one, and the first must be
		// closed.
		assertEquals(2, bra.gatts().size());
		assertTrue(shadowOf(bra.gatts().get(0)).isClosed());
	}

	@Test
	public void bluetoothOffAtStartIsSwitchedOnAndTheBraConnectedAgain() throws Exception {
		SPUtils.put(app, "device_address", Bra.ADDRESS);
		// Bluetooth is off before the page starts, and the page must switch it on.
		shadowOf(Bra.adapter()).setEnabled(false);
		start();
		R_Setble first = app.right_ble;
		assertTrue(Bra.adapter().isEnabled());
		assertEquals(1, bra.gatts().size());

		// A real sleep, then an idle, lets the delayed reconnect run; it must replace right_ble,
		// unbind the old link and open a second one.
		Thread.sleep(1500);
		Bra.idle();
		assertNotSame(first, app.right_ble);
		assertNull(first.mBluetoothLeService);
		assertEquals(2, bra.gatts().size());
	}

	@Test
	public void backOnceOnlyWarnsAndTwiceReleasesTheLinkAndCloses() {
		MainActivity activity = startBound();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press returns false and only shows a toast; the link stays bound and the
		// page stays open.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.right_ble.mBluetoothLeService);
		assertFalse(activity.isFinishing());

		// The second press must unbind the link and finish the page.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(app.right_ble.mBluetoothLeService);
		assertTrue(activity.isFinishing());
	}
}
