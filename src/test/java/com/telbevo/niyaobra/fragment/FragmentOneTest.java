/*
 * Robolectric tests of the massage page, taken as the first fragment the main page holds. They
 * check the frames its zone, mode, start, stop and bar releases write to a bound bra, that a mode
 * is refused before a zone, and that its choices survive a tab switch, a restarted activity and a
 * status notification from the bra. The helpers build on each other, start then
 * startBoundLeftMode3 then startedLeftMode3, and each clears the recorded frames so a test sees
 * only the frames of its own steps.
 */
package com.telbevo.niyaobra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.telbevo.niyaobra.Bra;
import com.telbevo.niyaobra.MainActivity;
import com.telbevo.niyaobra.MainActivityTest;
import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.util.SPUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentOneTest {

	private final Bra bra = new Bra(Bra.ADDRESS);
	private MainActivity activity;

	@Before
	public void phone() {
		Bra.phone(true);
	}

	private FragmentOne start() {
		activity = MainActivityTest.start();
		return (FragmentOne) activity.getSupportFragmentManager().getFragments().get(0);
	}

	/** The page with a bra bound, left zone and mode 3 chosen, time 20 and strength 5. */
	private FragmentOne startBoundLeftMode3() {
		SPUtils.put(RuntimeEnvironment.getApplication(), "device_address", Bra.ADDRESS);
		FragmentOne page = start();
		bra.connect();
		// Clearing here drops the time and status frames sent when the link came up.
		bra.written.clear();
		page.seek_bar_time.setProgress(20);
		page.seek_bar_str.setProgress(5);
		page.ly_bra_left.performClick();
		page.check3.performClick();
		return page;
	}

	/** As above, with the massage started and the frames sent so far forgotten. */
	private FragmentOne startedLeftMode3() {
		FragmentOne page = startBoundLeftMode3();
		page.cbStart.performClick();
		bra.written.clear();
		return page;
	}

	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone never reaches onStopTrackingTouch, so the listener is called by hand
		// as a finger lift would call it; the page sends on release.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void modeBeforeZoneIsRefused() {
		FragmentOne page = start();
		page.check3.performClick();
		assertEquals("请先选择上面的三个按钮之一！", ShadowToast.getTextOfLatestToast());
		assertFalse(page.check3.isSelected());
	}

	@Test
	public void zoneModeAndStartReachTheBra() {
		FragmentOne page = startBoundLeftMode3();
		// Choosing a zone and a mode writes nothing until the massage starts.
		assertEquals(Collections.emptyList(), bra.frames());

		page.cbStart.performClick();
		// In the last frame 14 is the time 20 in hex, 05 the strength and 03 the mode; 80 goes
		// with the left zone. The next list shows right with 40 and middle with C0.
		assertEquals(Arrays.asList("00 62 01 40", "00 62 01 C0", "00 62 80 03 14 05 03"), bra.frames());
		bra.written.clear();
		page.ly_bra_right.performClick();
		page.ly_bra_middle.performClick();
		assertEquals(Arrays.asList("00 62 01 80", "00 62 01 C0", "00 62 40 03 14 05 03",
				"00 62 01 80", "00 62 01 40", "00 62 C0 03 14 05 03"), bra.frames());
	}

	@Test
	public void releasingTheBarsSendsStrengthAndTime() {
		FragmentOne page = startedLeftMode3();
		// Strength 7 on the left zone gives 00 63 80 01 07.
		release(page.seek_bar_str, 7);
		assertEquals(Arrays.asList("00 63 80 01 07"), bra.frames());

		bra.written.clear();
		// Time 15 appears as 0F, and the strength 7 set just before is carried into the frame.
		release(page.seek_bar_time, 15);
		assertEquals("15分钟", page.text.getText().toString());
		assertEquals(Arrays.asList("00 62 01 C0", "00 62 01 40", "00 62 80 03 0F 07 03"), bra.frames());
	}

	@Test
	public void stopCancelsEveryTarget() {
		FragmentOne page = startedLeftMode3();
		page.cbStart.performClick();
		// Stop writes one 00 62 01 frame for each of 80, 40 and C0.
		assertEquals(Arrays.asList("00 62 01 80", "00 62 01 40", "00 62 01 C0"), bra.frames());
	}

	/**
	 * A null mode means no mode checkbox may be selected.
	 */
	private void assertPage(FragmentOne page, boolean right, CheckBox mode, int strength, boolean started) {
		assertEquals(right, page.ly_bra_right.isSelected());
		for (CheckBox check : new CheckBox[] {page.check1, page.check2, page.check3, page.check4, page.check5, page.check6}) {
			assertEquals(check == mode, check.isSelected());
		}
		assertEquals(strength, page.seek_bar_str.getProgress());
		assertEquals(started, page.cbStart.isChecked());
	}

	@Test
	public void pageKeepsItsStateWhenOpenedAgainOrRestarted() {
		FragmentOne page = start();
		page.ly_bra_right.performClick();
		page.check5.performClick();
		release(page.seek_bar_str, 4);
		page.cbStart.performClick();

		// A trip to the bind tab and back must leave the same page showing the same choices; a
		// restart through start must do so as well.
		activity.findViewById(R.id.ly_main_bind).performClick();
		Bra.idle();
		activity.findViewById(R.id.ly_main_anmo).performClick();
		Bra.idle();
		assertPage(page, true, page.check5, 4, true);
		page = start();
		assertPage(page, true, page.check5, 4, true);
	}

	@Test
	public void braStatusIsWhatThePageShowsNext() {
		startBoundLeftMode3();
		// Status notification with 0A, which is strength 10, and mode 03; the restarted page must
		// show the left zone, mode 3, strength 10 and started.
		bra.send(0x00, 0x61, 0x00, 0x05, 0x0A, 0x00, 0x01, 0x00, 0x03);
		FragmentOne page = start();
		assertPage(page, false, page.check3, 10, true);
		assertTrue(page.ly_bra_left.isSelected());

		// A status frame with no payload leaves no mode and strength 0, while the page still shows
		// started.
		bra.send(0x00, 0x61, 0x00, 0x00);
		page = start();
		assertPage(page, false, null, 0, true);
	}
}
