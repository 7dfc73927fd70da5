/*
 * Robolectric tests drive the step page, the second fragment of MainActivity, against a simulated
 * device `bra`. The tests inspect what `bra` has written as frames and feed it bytes through
 * `send`. Each test stores the device address before MainActivity starts, connects, then sends
 * live-step or history records. It then checks the page's text views, the rows in step_timeDB and
 * the circles and text the chart draws on its canvas. The chart only builds after its surface
 * callbacks run, so tests that inspect drawing first call giveChartItsSurface.
 */
package com.telbevo.niyaobra.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telbevo.niyaobra.Bra;
import com.telbevo.niyaobra.MainActivity;
import com.telbevo.niyaobra.MainActivityTest;
import com.telbevo.niyaobra.spl.step_timeDB;
import com.telbevo.niyaobra.util.SPUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FragmentTwoTest {

	/**
	 * JUnit makes a new test object per test, so each test gets its own device at Bra.ADDRESS.
	 */
	private final Bra bra = new Bra(Bra.ADDRESS);

	@Before
	public void boundBra() {
		// Runs before each test so the stored "device_address" matches `bra` before MainActivity
		// reads it.
		Bra.phone(true);
		SPUtils.put(RuntimeEnvironment.getApplication(), "device_address", Bra.ADDRESS);
	}

	static FragmentTwo steps(MainActivity activity) {
		// Relies on the step page being the second fragment added to the activity.
		return (FragmentTwo) activity.getSupportFragmentManager().getFragments().get(1);
	}

	private MainActivity startConnected() {
		// The activity is up before the connection, so the page sees the device arrive.
		MainActivity activity = MainActivityTest.start();
		bra.connect();
		return activity;
	}

	/** One day's two history records, then its twelve counts. */
	private void sendDay(int... counts) {
		// Row 0 carries slots 0–5 and row 1 carries slots 6–11, each count split big-endian into
		// two bytes, e.g. 2000 becomes 0x07, 0xD0; counts above 0xFFFF lose their high bits.
		for (int row = 0; row < 2; row++) {
			int[] record = new int[16];
			record[1] = 0x52;
			record[2] = row;
			record[3] = 0x0C;
			for (int i = 0; i < 6; i++) {
				record[4 + i * 2] = counts[row * 6 + i] >> 8;
				record[5 + i * 2] = counts[row * 6 + i] & 0xFF;
			}
			bra.send(record);
		}
	}

	/** Gives the chart the surface Android would, and waits for the chart it then builds. */
	private static Object giveChartItsSurface(FragmentTwo page) throws InterruptedException {
		for (SurfaceHolder.Callback callback : shadowOf(page.jibuview).getFakeSurfaceHolder().getCallbacks()) {
			// A null holder is passed; the chart's callback must not need it.
			callback.surfaceCreated(null);
		}
		// The chart field "bgxt" is filled off the test thread, hence the wait.
		Bra.waitFor("chart made", () -> ReflectionHelpers.getField(page.jibuview, "bgxt") != null);
		return ReflectionHelpers.getField(page.jibuview, "bgxt");
	}

	@Test
	public void pageAsksForLiveStepsAndHistoryWhileBoundAndStopsLiveStepsWhenDestroyed() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Bra.idle();
		bra.connect();
		// Clearing here leaves only the frames the page writes once resumed.
		bra.written.clear();
		controller.start().resume().visible();
		Bra.idle();
		// Exactly one frame is written synchronously; the history request arrives later and is
		// waited for.
		assertEquals(Arrays.asList("00 51 01 00"), bra.frames());
		Bra.waitFor("history request", () -> bra.written.contains(Bra.HISTORY_REQUEST));

		controller.pause().stop().destroy();
		assertEquals("00 51 00 00", bra.written.get(bra.written.size() - 1));
	}

	@Test
	public void liveStepNotificationShowsTheCount() {
		MainActivity activity = startConnected();
		// The last two bytes form 0x0102 = 258.
		bra.send(0x00, 0x51, 0x02, 0x04, 0x00, 0x00, 0x01, 0x02);
		assertEquals("258", steps(activity).tv_steps.getText().toString());
	}

	@Test
	public void todayStoredBeforeThePageOpensIsDrawnOnceTheChartHasItsSurface() throws Exception {
		// Totals 4700 (100+900+1000+300+2000+400) with a maximum of 2000.
		int[] today = {0, 100, 900, 1000, 300, 2000, 0, 0, 0, 0, 0, 400};
		ArrayList<int[][]> days = new ArrayList<int[][]>();
		days.add(new int[][] {Arrays.copyOfRange(today, 0, 6), Arrays.copyOfRange(today, 6, 12)});
		// The day is stored before any activity exists, so the page must load it itself.
		step_timeDB.update(RuntimeEnvironment.getApplication(), days);

		FragmentTwo page = steps(Robolectric.buildActivity(MainActivity.class).setup().get());
		Thread.sleep(600);
		Bra.waitFor("today's total", () -> "4700".equals(page.Text_all.getText().toString()));
		Object chart = giveChartItsSurface(page);
		ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(chart, "can"));
		Bra.waitFor("points drawn", () -> canvas.getCirclePaintHistoryCount() >= 13);
		float height = ReflectionHelpers.getField(chart, "Height");
		// Circle 4 is the 1000-step point, half of the 2000 maximum.
		assertEquals(height / 2, canvas.getDrawnCircle(4).centerY, 0.01);
	}

	@Test
	public void historySyncStoresEachDayAndShowsTodayOnTheChart() throws Exception {
		MainActivity activity = startConnected();
		FragmentTwo page = steps(activity);
		// Before any sync the page shows an empty day.
		Bra.waitFor("empty day shown", () -> "最大值: 0步".equals(page.tv_max.getText().toString()));
		assertEquals("0", page.Text_all.getText().toString());
		Object chart = giveChartItsSurface(page);

		int[] yesterday = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		int[] today = {0, 100, 900, 1000, 300, 2000, 0, 0, 0, 0, 0, 400};
		sendDay(yesterday);
		sendDay(today);
		// This frame ends the sync and triggers the success toast.
		bra.send(0x00, 0x53, 0x00, 0x00);
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());

		// Days are dated backwards from today by arrival order: the last day sent is today.
		String[] days = {LocalDate.now().minusDays(1).toString(), LocalDate.now().toString()};
		Cursor rows = step_timeDB.queryAll(activity);
		assertEquals(2, rows.getCount());
		for (int[] day : new int[][] {yesterday, today}) {
			rows.moveToNext();
			// Reference comparison picks the expected date for each array.
			assertEquals(days[day == today ? 1 : 0], rows.getString(0));
			for (int slot = 0; slot < 12; slot++) {
				// Column 0 is the date; columns 1–12 hold the twelve slots.
				assertEquals(day[slot], rows.getInt(slot + 1));
			}
		}
		rows.close();
		assertEquals("4700", page.Text_all.getText().toString());
		assertEquals("最大值: 2000步", page.tv_max.getText().toString());
		assertArrayEquals(today, (int[]) ReflectionHelpers.getField(page.jibuview, "bs_f"));

		// The chart draws its baseline and today's twelve points; 1000 of 2000 steps sits halfway up.
		ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(chart, "can"));
		Bra.waitFor("points drawn", () -> canvas.getCirclePaintHistoryCount() == 13);
		float height = ReflectionHelpers.getField(chart, "Height");
		assertEquals(height / 2, canvas.getDrawnCircle(4).centerY, 0.01);

		// A tap on that point draws its count.
		ShadowCanvas.CirclePaintHistoryEvent point = canvas.getDrawnCircle(4);
		page.jibuview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.centerX, point.centerY, 0));
		Bra.waitFor("count drawn", () -> canvas.getTextHistoryCount() > 0
				&& "1000".equals(canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text));

		// Re-syncing a single day replaces today's row: one row remains, slot 11 (column 12) is 5
		// and the total is 12 × 5 = 60.
		sendDay(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
		bra.send(0x00, 0x53, 0x00, 0x00);
		Cursor day = step_timeDB.queryinTotalNum(activity, days[1]);
		assertEquals(1, day.getCount());
		day.moveToFirst();
		assertEquals(5, day.getInt(12));
		day.close();
		assertEquals("60", page.Text_all.getText().toString());
	}
}
