/*
 * Stores and reads daily step counts and daily totals in the SQLite database obtained from Opendb.
 * Each method reopens the database through Opendb.openDatabase and keeps the handle in the shared
 * static db field before running its SQL. The step_time table gets one row per date with twelve
 * two-hour columns, written by update and read by the query methods. The totalnum table holds rows
 * stamped with the local date, written by the add and update methods and read by the no-argument
 * queryinTotalNum.
 */
package com.telbevo.niyaobra.spl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class step_timeDB {
	static SQLiteDatabase db;

	/**
	 * Each call inserts a new row with only in_totalnum set, even when a row for today already
	 * exists.
	 */
	public static void addInTotalNum(Context context, double in_totalnum)
			throws Exception {
		db = Opendb.openDatabase(context);
		Object[] values = new Object[] { in_totalnum };
		db.execSQL(
				"insert into totalnum(in_totalnum,time) values(?,date('now','localtime'))",
				values);
	}

	public static void addOutTotalNum(Context context, double out_total_num)
			throws Exception {
		db = Opendb.openDatabase(context);
		Object[] values = new Object[] { out_total_num };
		db.execSQL(
				"insert into totalnum(out_total_num,time) values(?,date('now','localtime'))",
				values);
	}

	/**
	 * Writes one step_time row per list entry, the last entry being today and each earlier one a
	 * day further back: with three entries, i = 0, 1, 2 map to today minus 2, 1 and 0 days. Entry
	 * [0][0..5] fills the first six columns and [1][0..5] the last six, so each int[][] needs two
	 * rows of at least six values. values[12], the date, binds to the where clause on update or to
	 * the time column on insert.
	 */
	public static void update(Context context, ArrayList<int[][]> list) {
		db = Opendb.openDatabase(context);
		Object[] values = new Object[13];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date bdate = new Date(System.currentTimeMillis());
		Calendar calendar = new GregorianCalendar();
		for (int i = 0; i < list.size(); i++) {
			// calendar is reset to now on each pass so the offset counts from today instead of
			// adding up.
			calendar.setTime(bdate);
			// 按偏移量移动日期,正数往后推,负数往前移动
			calendar.add(Calendar.DATE, i - list.size() + 1);
			Date bdate_xianzai = calendar.getTime();

			String date = sdf.format(bdate_xianzai);
			for (int x = 0; x < 12; x++) {
				if (x < 6)
					values[x] = list.get(i)[0][x];
				else
					values[x] = list.get(i)[1][x - 6];
			}
			values[12] = date;
			String string = "";
			for (int y = 0; y < values.length; y++) {
				string += "-" + values[y];
			}
			Log.d("abc", values[0] + "-" + values[1] + "-" + values[2] + "-"
					+ values[3] + "-" + values[4] + "-" + values[5] + "-"
					+ values[6] + "-" + values[7] + "-" + values[8] + "-"
					+ values[9] + "-" + values[10] + "-" + values[11] + "-"
					+ values[12]);

			Cursor cu = db
					.rawQuery("SELECT * FROM step_time where time='" + date
							+ "'", null);
			if (cu.getCount()!= 0) {
				db.execSQL(
						"update step_time set zero=?,two=?,four=?,six=?,eight=?,ten=?,twelve=?,fourteen=?,sixteen=?,eighteen=?,twenty=?,twenty_two=? where time=?",
						values);
			} else {
				db.execSQL(
						"insert into step_time(zero,two,four,six,eight,ten,twelve,fourteen,sixteen,eighteen,twenty,twenty_two,time) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						values);
			}
			cu.close();
		}
	}
	
	public static Cursor queryAll(Context context) {
		db = Opendb.openDatabase(context);
		return db
				.rawQuery("SELECT * FROM step_time", null);
	}

	public static void updateInTotalNum(Context context, double in_totalnum) {
		db = Opendb.openDatabase(context);
		Object[] values = new Object[] { in_totalnum };
		db.execSQL(
				"update totalnum set in_totalnum=? where time=date('now','localtime')",
				values);
	}

	// 删除数据
	public static void delTotalNum(Context context, int _id) {
		db = Opendb.openDatabase(context);
		db.execSQL("delete from totalnum where _id=?", new Object[] { _id });
	}

	// 指定日期的步数
	public static Cursor queryinTotalNum(Context context, String time) {
		db = Opendb.openDatabase(context);
		String[] values = { time };
		return db
				.rawQuery("SELECT * FROM step_time where time=? ", values);
	}

	// 当天的总数记录
	public static String[][] queryinTotalNum(Context context) {
		db = Opendb.openDatabase(context);
		int i = 0;
		Cursor cu = db
				.rawQuery(
						"SELECT * FROM totalnum where time=date('now','localtime') ",
						null);
		String[][] result = new String[cu.getCount()][cu.getColumnCount()];
		while (cu.moveToNext()) {
			result[i][0] = cu.getInt(0) + "";// 自增id
			result[i][1] = cu.getDouble(1) + "";// 入账
			result[i][2] = cu.getDouble(2) + "";// 出账
			i++;
		}
		cu.close();
		return result;
	}

}
