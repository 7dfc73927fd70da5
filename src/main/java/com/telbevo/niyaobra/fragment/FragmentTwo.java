/*
 * Shows the day's step chart and totals from step_timeDB. onCreateView loads every row into time
 * (column 0) and bushu (columns 1 to 12), registers a receiver, broadcasts a sync request and
 * schedules a repeating Bluetooth write. After the container is laid out, handler adds a Jibuview
 * chart sized to it. setData finds the row whose date matches date and fills the text views and
 * chart. The receiver reloads rows on "synchronization_over" and refreshes the live count on
 * "step_number", and onDestroy undoes the setup.
 */
package com.telbevo.niyaobra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.niyaobra.R;
import com.telbevo.niyaobra.application.NiyaoApplication;
import com.telbevo.niyaobra.spl.step_timeDB;
import com.telbevo.niyaobra.util.DateUtil;
import com.telbevo.niyaobra.util.SPUtils;
import com.telbevo.niyaobra.util.T;
import com.telbevo.niyaobra.view.Jibuview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentTwo extends Fragment {

	Jibuview jibuview;
	RelativeLayout rel_play;
	int width;
	int height;
	TextView Text_all;
	/**
	 * time[i] holds row i's date text, and bushu[i] holds its 12 counts in column order.
	 */
	String[] time =null;
	int[][] bushu=null;
	int bushuall=0;
	int max=0;
	TextView tv_max;
	String date;
	private Date showdate;
	TextView title;
	NiyaoApplication app;
	TextView tv_steps;
	Timer timer =null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app=(NiyaoApplication) getActivity().getApplication();
		// Sends 0x51 with value 1 when the view opens; onDestroy sends 0x51 with 0.
		app.Write_ble(0x51, 1);
		View layout = inflater.inflate(R.layout.fragment_two, null);
		
		Cursor  cu=step_timeDB.queryAll(getActivity());
		int i=0;
		// With an empty table, time becomes an empty array and bushu stays null, so setData loops
		// zero times and takes its no-data branch.
		if(cu.getCount()>0){
			bushu=new int[cu.getCount()][12];
			time=new String [cu.getCount()];
			while(cu.moveToNext()){
				// Cursor columns 1 to 12 map to bushu[i][0] to bushu[i][11].
				for (int x = 1; x < 13; x++)
				{
					bushu[i][x-1]=cu.getInt(x);

				}
				time[i]=cu.getString(0);
				i++;
			}
			
		}else{
			time=new String [0];
		}
		cu.close();
	    init(layout);
	    mRegisterReceiver();
	    
	    getActivity().sendBroadcast(new Intent("flyjinag.data.synchronization"));
		// Cancels a timer left from an earlier view of this fragment, so only one repeating write
		// runs.
		if(timer!=null){
			timer.cancel();
		}
		timer=new Timer();
		 
		// First request after 500 ms, then every 5*60*1000 = 300000 ms (5 minutes) until a new view
		// or onDestroy cancels this timer.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				app.Write_ble(0x52, 1);
			}
		}, 500,5*60*1000);
	    
		return layout;
	}
	
	
	public void init(View layout){
		date=DateUtil.getCurrentDate();
		showdate = new Date();
		tv_max=(TextView)layout.findViewById(R.id.tv_max);
		Text_all=(TextView)layout.findViewById(R.id.Text_all);
		rel_play=(RelativeLayout)layout.findViewById(R.id.rel_play);
		// The post runs after layout, so width and height are real sizes when handler builds the
		// chart.
		rel_play.post(new Runnable() {
			
			@Override
			public void run() {
				width=rel_play.getWidth();
				height=rel_play.getHeight();
				handler.sendMessage(new Message());
			}
		});
		
		 
		tv_steps=(TextView)layout.findViewById(R.id.tv_steps);
		tv_steps.setText(SPUtils.get(getActivity(), "step_number", "").toString());

		// A local one-shot timer that calls setData on the UI thread after 500 ms; it is not the
		// field timer that onDestroy cancels.
		Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setData();
						
					}
				});
			
			
					
		 
		}}, 500);
		
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e("tag", "------han------jibuview---------");
			// Each message makes a new chart, sized to the container and added on top of it.
			jibuview=new Jibuview(getActivity(), width, height, null);
			jibuview.setZOrderOnTop(true);
			rel_play.addView(jibuview);
			setData();
			 
		}
	};
	
	private void setData(){
		Boolean isok=false;
		for(int i=0;i<time.length;i++){
		
			
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// Stored dates parse as "yyyy-MM-dd" and are reformatted to the year-month-day
				// pattern for comparison, so a row matches only if DateUtil.getCurrentDate uses
				// that same pattern.
				Date smdate = sdf.parse(time[i]);
				SimpleDateFormat sdf_end=new SimpleDateFormat("yyyy年MM月dd日");
				if(this.date.equals(sdf_end.format(smdate))){
					bushuall=0;
					 max=0;
					// Takes the largest slot and the sum over the 12 slots; for example, 100, 300
					// and 50 with the rest 0 give max 300 and a total of 450.
					for(int x=0;x<bushu[i].length;x++){
 						if(max<bushu[i][x]){
							max=bushu[i][x];
						}
						bushuall=bushuall+bushu[i][x];
					}
					 // For today, tv_steps shows the stored live "step_number" instead of the
					 // summed slots.
					 if(DateUtil.toDateYYYYMMDD(showdate).equals(DateUtil.toDateYYYYMMDD(new Date()))){
						 tv_steps.setText(SPUtils.get(getActivity(), "step_number", "").toString());
					 }else{
						 tv_steps.setText(bushuall+"");
					 }
					Text_all.setText(bushuall+"");
					tv_max.setText("最大值: "+max+"步");
					isok=true;
					// The chart may not exist yet; the layout post's handler calls setData again
					// once it does.
					if(jibuview!=null)
						jibuview.setnewview(bushu[i], max);
				}
				 
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 
 
		}
		// No row matched, so all values show zero; the chart call is wrapped because jibuview is
		// null before the layout post, and in that case the failure only shows a toast.
		if(!isok){
			tv_max.setText("最大值: "+0+"步");
			if(DateUtil.toDateYYYYMMDD(showdate).equals(DateUtil.toDateYYYYMMDD(new Date()))){
				 tv_steps.setText(""+ SPUtils.get(getActivity(), "step_number", ""));
			 }else{
				 tv_steps.setText("0");
			 }
			Text_all.setText("0");
			try {
				jibuview.setnewview(null, 0);
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(getActivity(), "没有数据");
			}
		}
		 
	}
	private void mRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("step_number");
		filter.addAction("synchronization_over");
		// Registered on each onCreateView and unregistered in onDestroy.
		getActivity().registerReceiver( myReceiver, filter);
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("step_number".equals(intent.getAction())){
				if(DateUtil.toDateYYYYMMDD(showdate).equals(DateUtil.toDateYYYYMMDD(new Date()))){
					tv_steps.setText(""+ SPUtils.get(getActivity(), "step_number", ""));
				}
			}
			
			if("synchronization_over".equals(intent.getAction())){
				Cursor  cu=step_timeDB.queryAll(getActivity());
				int i=0;
				// Same load as onCreateView, except that an empty result keeps the previous
				// arrays.
				if(cu.getCount()>0){
					bushu=new int[cu.getCount()][12];
					time=new String [cu.getCount()];
					while(cu.moveToNext()){
						for (int x = 1; x < 13; x++)
						{
							bushu[i][x-1]=cu.getInt(x);

						}
						time[i]=cu.getString(0);
						i++;
					}

				}
				cu.close();
				setData();
			}
		}
			 
		};
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Undoes the 0x51 write from onCreateView, then unregisters the receiver and stops the
			// repeating write.
			app.Write_ble(0x51, 0);
			getActivity().unregisterReceiver(myReceiver);
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
		}
}
