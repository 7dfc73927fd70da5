/*
 * Checks that each add call stores its own row for today with the other value at 0.0, that
 * queryinTotalNum returns id, in and out as strings, and that a row deleted by id disappears while
 * the update shows in the row that is left.
 */
package com.telbevo.niyaobra.spl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class step_timeDBTest {

	@Test
	public void todaysTotalsAreAddedUpdatedQueriedAndDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		step_timeDB.addInTotalNum(context, 12.5);
		step_timeDB.addOutTotalNum(context, 3.0);
		String[][] today = step_timeDB.queryinTotalNum(context);
		assertEquals(2, today.length);
		assertArrayEquals(new String[] {"12.5", "0.0"}, new String[] {today[0][1], today[0][2]});
		assertArrayEquals(new String[] {"0.0", "3.0"}, new String[] {today[1][1], today[1][2]});

		// The surviving row started with in = 0.0 and now reads 20.0, so the update reaches that
		// row.
		step_timeDB.updateInTotalNum(context, 20);
		// Column 0 holds the row id as text.
		step_timeDB.delTotalNum(context, Integer.parseInt(today[0][0]));
		today = step_timeDB.queryinTotalNum(context);
		assertEquals(1, today.length);
		assertArrayEquals(new String[] {"20.0", "3.0"}, new String[] {today[0][1], today[0][2]});
	}
}
