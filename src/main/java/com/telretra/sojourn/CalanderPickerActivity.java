/*
 * Date picker with two modes chosen by the boolean extra "type". Single mode preselects the "date"
 * extra (yyyy-MM-dd) and returns the tapped day as "date" with result 210 at once. Range mode
 * preselects startDate and endDate. Once two dates are selected, it returns the first and last
 * under those keys with result 310. The back key returns 410 with no data.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.androidquery.AQuery;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 双日期选择器
 *
 */
public class CalanderPickerActivity extends BaseQueryActivity {
	public CalanderPickerActivity instance;
	private boolean isSingleSel = false;
	private Date startDate;
	private Date endDate;
	private String dateString = "";
	private Date selDate;

	private CalendarPickerView calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_agent_filter_v4);
		instance = this;
		aq = new AQuery(this);
		aq.id(R.id.topbar_title).text("选择日期");
		aq.id(R.id.topbar_tools).gone();
		// 日历控件
		calendar = (CalendarPickerView) this.findViewById(R.id.calendar_view);

		// 明天
		Calendar cld = Calendar.getInstance();
		cld.add(Calendar.DAY_OF_MONTH, 1);// 范围选择的最大日期为明天

		// 最小日期
		Calendar mincld = Calendar.getInstance();
		mincld.add(Calendar.YEAR, -5);// 最小日期为5年前
		// 最大日期
		Calendar maxcld = Calendar.getInstance();
		maxcld.add(Calendar.YEAR, 1);// 最大日期为1年后

		ArrayList<Date> selDateList = new ArrayList<Date>();

		isSingleSel = this.getIntent().getBooleanExtra("type", false);
		if (isSingleSel) {
			calendar.setDecorators(Collections.<CalendarCellDecorator> emptyList());

			// 开始日期
			dateString = this.getIntent().getStringExtra("date");
			Date initDate = new Date();
			// An empty string selects today. A missing extra gives null, which is not equal to "",
			// fails to parse, and lands in the catch, which also selects today.
			if ("".equals(dateString)) {
				calendar.init(mincld.getTime(), maxcld.getTime()).inMode(SelectionMode.SINGLE).withSelectedDate(initDate);
			} else {
				// A parse failure, or any exception from init with the parsed date, falls back to
				// selecting today.
				try {
					selDate = this.StringConverToDate(dateString);
					calendar.init(mincld.getTime(), maxcld.getTime()).inMode(SelectionMode.SINGLE).withSelectedDate(selDate);
				} catch (Exception e) {
					e.printStackTrace();
					calendar.init(mincld.getTime(), maxcld.getTime()).inMode(SelectionMode.SINGLE).withSelectedDate(initDate);
				}
			}
			calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

				@Override
				public void onDateSelected(Date date) {
					Intent intent = new Intent();
					intent.putExtra("date", CalanderPickerActivity.this.DateConverToString(date));
					// Result 210 tells the caller a single date was picked; the value uses the
					// same yyyy-MM-dd pattern.
					CalanderPickerActivity.this.setResult(210, intent);
					CalanderPickerActivity.this.finish();
				}

				@Override
				public void onDateUnselected(Date date) {
				}
			});
		} else {
			if (this.getIntent().hasExtra("startDate") && this.getIntent().hasExtra("endDate")) {
				// If startDate fails to parse, the list stays empty; if only endDate fails, the
				// list holds only the start. Either way init still runs with what was added.
				try {
					// 期望从父activity中获得startDate、endDate
					startDate = this.StringConverToDate(this.getIntent().getStringExtra("startDate"));
					selDateList.add(startDate);
					endDate = this.StringConverToDate(this.getIntent().getStringExtra("endDate"));
					selDateList.add(endDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				calendar.setDecorators(Collections.<CalendarCellDecorator> emptyList());
				calendar.init(mincld.getTime(), cld.getTime()).inMode(SelectionMode.RANGE).withSelectedDates(selDateList);
			} else {
				calendar.setDecorators(Collections.<CalendarCellDecorator> emptyList());
				Date initDate = new Date();
				calendar.init(mincld.getTime(), cld.getTime()).inMode(SelectionMode.RANGE).withSelectedDate(initDate);
			}

			calendar.setOnDateSelectedListener(new OnDateSelectedListener() {
				@Override
				public void onDateSelected(Date date) {
					// With fewer than two selected dates nothing happens, so the first tap of a
					// range just waits for the second.
					if (calendar.getSelectedDates().size() >= 2) {
						getSelDate();
						CalanderPickerActivity.this.finish();
					}
				}

				@Override
				public void onDateUnselected(Date date) {
				}
			});
		}
	}

	public void getSelDate() {
		List<Date> dates = calendar.getSelectedDates();

		// The first and last selected dates become start and end; the caller's size check ensures
		// the list is not empty.
		Date firstDate = dates.get(0);// 第一
		Date lastDate = dates.get(dates.size() - 1);// 最后一个

		Intent intent = new Intent();
		intent.putExtra("startDate", DateConverToString(firstDate));
		intent.putExtra("endDate", DateConverToString(lastDate));
		// Result 310 marks a range pick; the listener finishes the activity after this returns.
		this.setResult(310, intent);
	}

	/**
	 * 日期转换成字符串
	 *
	 * @param date
	 * @return
	 */
	public static String DateConverToString(Date date) {
		// 日期转换成字符串
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Month and day are zero-padded to two digits, matching the pattern StringConverToDate
		// reads.
		return sdf.format(date);
	}

	/**
	 * 字符串转换成日期
	 *
	 * @param str
	 * @return date
	 * @throws Exception
	 */
	public static Date StringConverToDate(String str) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
		// over into the next year instead of throwing; text it cannot parse throws ParseException.
		return sdf.parse(str);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back event, not on key repeats, and returns 410 just as goBack
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.setResult(410);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
