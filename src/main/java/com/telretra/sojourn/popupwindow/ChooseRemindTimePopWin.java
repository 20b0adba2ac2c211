/*
 * A bottom popup with three wheels: a day from the dates CalendarUtil returns for 30 days with the
 * first label shown as 今天, an hour from 0 to 23 and a minute in 5-minute steps. The constructor
 * turns an optional preset date into labels, builds the lists in initData, fills the wheels and
 * selects the entries equal to those labels. Confirming calls showChoose, which puts the chosen
 * hour and minute on the matching Date and passes it and a formatted string to the callback.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.telretra.sojourn.R;
import com.telretra.sojourn.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseRemindTimePopWin  extends PopupWindow {

	

	public Context context;

	private WheelView mDateView;
	private WheelView mHourView;
	private WheelView mMinsView;
	
	/**
	 * Without a preset date mCurrentDate and mCurrentHour stay null while mCurrentMin is an empty
	 * string.
	 */
	private String mCurrentDate,mCurrentMin = "";
	private String mCurrentHour;
	
	private List<Date> mDates;
	private List<String> mDateStrs,mHours,mMins;
	
	public ChooseRemindTimeCallback dialogCallback;
	private RelativeLayout centerLineLy;

	@SuppressWarnings("deprecation")
	public ChooseRemindTimePopWin(Context context,Date date,ChooseRemindTimeCallback dialogCallback) {
		super(context);
		this.context = context;
		this.dialogCallback = dialogCallback;
		
		if(date!=null){
		 	// setDates preselects a day only when this label exactly equals one of CalendarUtil's
		 	// date strings; because the first entry is replaced with 今天, a preset of that first
		 	// day finds no match there.
		 	SimpleDateFormat sdfTime = new SimpleDateFormat("M月d日 EE"); 
		    mCurrentDate = sdfTime.format(date);
		    
		    // 24-hour, unpadded hour ("9", "14") and the minute down to the wheel's 5-minute step
		    // ("35"), so they match the wheel entries whatever the locale's time format.
		    mCurrentHour = new SimpleDateFormat("H").format(date);
		    mCurrentMin = String.format("%02d", date.getMinutes() / 5 * 5);
		}
		
		initData();
	    LayoutInflater inflater=LayoutInflater.from(context);
	    View contentRoot=inflater.inflate(com.telretra.sojourn.R.layout.choose_remind_time_pop, null);
	    centerLineLy = (RelativeLayout) contentRoot.findViewById(R.id.center_line_ly);
	    
		Button postiveBtn = (Button) contentRoot.findViewById(R.id.postive_btn);
		Button cancelBtn = (Button) contentRoot.findViewById(R.id.cancel_btn);
		
		postiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoose();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mDateView = (WheelView) contentRoot.findViewById(R.id.id_date);
		mHourView = (WheelView) contentRoot.findViewById(R.id.id_hour);
		mMinsView = (WheelView) contentRoot.findViewById(R.id.id_min);
		
		initData();
		
		// Hours and minutes wrap around; the date wheel stops at its first and last day.
		mMinsView.setCyclic(true);
		mHourView.setCyclic(true);
		mDateView.setCyclic(false);
		
		
		mDateView.setDividerColor(Color.WHITE);
		mHourView.setDividerColor(Color.WHITE);
		mMinsView.setDividerColor(Color.WHITE);
		
		setDates();
		setHours();
		setMins();
		setDefaultChoose();
		
	
		
		this.setContentView(contentRoot);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_translate_from_down_side);
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		
	}
	
	/**
	 * mDates and mDateStrs are parallel: the date wheel shows mDateStrs and showChoose takes the
	 * Date at the same index from mDates. Hours are unpadded ("0" to "23") to match the "H" format
	 * used for the preset.
	 */
	public void initData(){
		
		mDates = CalendarUtil.getAnyDate(30);
		mDateStrs = CalendarUtil.getAnyDateString(30);
		mDateStrs.set(0, "今天");
		
		//获取小时等数据
		mHours = new ArrayList<String>();
		mMins = new ArrayList<String>();
		for(int i= 0;i<24;i++){
			mHours.add(i+"");
		}
		// Gives 12 entries, "00" to "55", in the same padding as mCurrentMin.
		for(int i= 0;i< 60;i++){
			if(i%5==0){
				mMins.add(String.format("%02d",i));
			}
		}
	}
	
	private void setDates(){
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(mDateStrs);
		mDateView.setAdapter(adapter);
		if(mCurrentDate!=null&&!"".equals(mCurrentDate)){
			for(int i = 0 ;i<mDateStrs.size();i++){
				if(mCurrentDate.equals(mDateStrs.get(i))){
					mDateView.setCurrentItem(i);
				}
			}
		}
	}
	
	private void setHours(){
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(mHours);
		mHourView.setAdapter(adapter);
		if(mCurrentHour!=null&&!"".equals(mCurrentHour)){
			for(int i = 0 ;i<mHours.size();i++){
				if(mCurrentHour.equals(mHours.get(i))){
					mHourView.setCurrentItem(i);
				}
			}
		}
		
	}
	
	private void setMins(){
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(mMins);
		mMinsView.setAdapter(adapter);
		if(mCurrentMin!=null&&!"".equals(mCurrentMin)){
			for(int i = 0 ;i<mMins.size();i++){
				if(mCurrentMin.equals(mMins.get(i))){
					mMinsView.setCurrentItem(i);
				}
			}
		}
		
	}
	
	private void setDefaultChoose(){
		// Resets all wheels to their first entry only when all three labels are empty strings.
		if("".equals(mCurrentDate)&&"".equals(mCurrentHour)&&"".equals(mCurrentMin)){
			mDateView.setCurrentItem(0);
			mHourView.setCurrentItem(0);
			mMinsView.setCurrentItem(0);
		}
	}
	
	/**
	 * Works on the Date object held in mDates itself, so the callback receives that instance with
	 * its hour, minute and seconds overwritten. For example, indexes 2, 14 and 7 give the third
	 * date at 14:35:00; the pattern formats it with a 12-hour clock and an am/pm marker, with no
	 * space between the date and weekday.
	 */
	public void showChoose() {
		int dateCurrent=0,hCurrent=0,minCurrent= 0;
		try {
			dateCurrent = mDateView.getCurrentItem();
			hCurrent = mHourView.getCurrentItem();
			minCurrent =  mMinsView.getCurrentItem();
		} catch (Exception e) {
			dateCurrent = 0;
			hCurrent = 0;
		}
		Date date = mDates.get(dateCurrent);
		String hour = mHours.get(hCurrent);
		String mins = mMins.get(minCurrent);
		date.setHours(Integer.parseInt(hour));
		date.setMinutes(Integer.parseInt(mins));
		date.setSeconds(0);
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm"); 
		String dateStr= "";
		dateStr = sdfTime.format(date);
		dialogCallback.enter(date,dateStr);
	}
	
	public interface ChooseRemindTimeCallback {
		void enter(Date date,String datestr);
	}
	
	
	/**
	 * Handler for views with ids ok and cancel, for callers to attach; it closes the popup before
	 * reporting.
	 */
	public View.OnClickListener onClickListener=new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
		    switch (v.getId()) {
			case R.id.ok:
				dismiss();
				showChoose();
				break;
			case R.id.cancel:
				dismiss();
				break;
		    }
	    }
	};


}
