/*
 * Shows a full-screen, dimmed popup holding a calendar for choosing a date range. The calendar is
 * set up by setTimeFilter during construction, after the layout is inflated and before it becomes
 * the content view.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.squareup.timessquare.CalendarPickerView;
import com.telretra.sojourn.R;

import java.util.Calendar;
import java.util.Date;

public class ProjectAgentFilterPopWin_v4 extends PopupWindow
{
    private Context context;
    public View mMenuView;
    private AQuery aq;
    private CalendarPickerView calendar;

    public ProjectAgentFilterPopWin_v4(final Context context)
    {
        super(context);
        this.context = context;
        aq = new AQuery(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.project_agent_filter_v4, null);

        // Must run after inflation, because it looks up the calendar inside mMenuView.
        setTimeFilter();

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.update();
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.PopupWindowAnimation);
        // Black at alpha 0xb0 (176 of 255) dims the area around the calendar.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));


    }

    // range picker spanning one year back to one year ahead, today preselected
    private void setTimeFilter()
    {
        // Both bounds are taken from the current time when the popup is built, so reopening it on
        // a later day moves the range with it.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

        calendar = (CalendarPickerView) mMenuView.findViewById(R.id.calendar_view);
        // RANGE mode lets the user mark a start and an end date. Today is preselected as the
        // starting selection.
        calendar.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(new Date());

    }

    public void setFilterChecked(String filterTime)
    {
    }

}
