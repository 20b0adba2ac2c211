/*
 * Checks the clerk's customer detail screen: reaching it from the overdue list, the history list
 * and its full-screen view, and a phone follow-up that feeds back into both the history and the
 * list row. It also covers the SMS and reminder actions and the result codes the detail returns on
 * back. detail() starts the screen from an intent and waits until the customer name shows, which
 * marks the load as done. Steps that need a failing load point the app at an unreachable address
 * and restore server.url() right after.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A clerk's customer detail and history (HouseSalersFollowActivity). */
public class HouseSalersFollowActivityTest extends SalesFollowUpScreens {

    private static HouseSalersFollowActivity detail(Intent i, String name) {
        HouseSalersFollowActivity d = start(HouseSalersFollowActivity.class, i);
        waitUntil(() -> name.equals(text(d, R.id.cus_name_tv)));
        return d;
    }

    @Test
    public void historyFullScreenAndTheLatestFollowUpBackToTheList() throws Exception {
        signIn("13900139000");
        SalerOutOfTimeListActivity list = start(SalerOutOfTimeListActivity.class);
        // The list must hold this clerk's two overdue customers before a row is tapped.
        waitUntil(() -> list.getmAdapter().getCount() == 2);
        ListView rows = list.getmListView();
        rows.performItemClick(row(rows, 2), 2, 0);
        // The list starts the detail with request 101; the detail's result comes back to the list
        // at the end of the test.
        Intent toDetail = startedForResult(list, HouseSalersFollowActivity.class, 101);
        HouseSalersFollowActivity d = detail(toDetail, "吴超");
        assertEquals("未上门", text(d, R.id.status_tv));
        assertEquals("马丽 13844445555", text(d, R.id.cus_from_name_tv));

        // the history, newest first; a double tap shows one entry full screen
        ListView history = d.findViewById(R.id.customer_follow_list);
        // Four entries before the follow-up, and five once it reloads.
        assertEquals(4, history.getAdapter().getCount());
        View newest = row(history, 0);
        // Each history row's text is the entry type followed by its content.
        assertEquals("报备通过项目专员张伟确认报备", text(newest, R.id.follow_man_tv));
        history.performItemClick(newest, 0, 0);
        // The latest dialog after one tap is compared with the one after the second tap, so only
        // the double tap counts as opening the full view.
        Dialog before = ShadowDialog.getLatestDialog();
        history.performItemClick(newest, 0, 0);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full != before && full.isShowing());
        assertEquals("报备通过项目专员张伟确认报备", ((TextView) full.findViewById(R.id.content_tv)).getText().toString());

        // a phone follow-up; the labels it asks for are left for later
        click(d, R.id.phone_tv);
        Intent toResult = startedForResult(d, HouseSalerResultActivity.class, 230);
        HouseSalerResultActivity r = start(HouseSalerResultActivity.class, toResult);
        waitUntil(() -> "吴超".equals(text(r, R.id.cus_name_tv)));
        type(r, R.id.customerFollow_tv, "客户约了周六看样板间");
        click(r, R.id.submit_btn);
        // The picker is left with back; the result screen's result then reaches the detail, which
        // reloads its history.
        Intent toLabels = startedForResult(r, LeadToSelectCustomerLabelsActivity.class, 110);
        LeadToSelectCustomerLabelsActivity l = start(LeadToSelectCustomerLabelsActivity.class, toLabels);
        click(l, R.id.topbar_goback_btn);
        returnTo(r, toLabels, l);
        returnTo(d, toResult, r);
        // The reload is asynchronous, so the test waits for the fifth entry before reading the top
        // row.
        waitUntil(() -> history.getAdapter().getCount() == 5);
        assertEquals("电话跟进客户约了周六看样板间", text(row(history, 0), R.id.follow_man_tv));

        // back: the list row shows the latest follow-up and is no longer overdue
        click(d, R.id.topbar_goback_btn);
        returnTo(list, toDetail, d);
        // Returning to the list updates this row in place: the remark is the new note, the status
        // is unchanged and the overdue mark is hidden.
        View first = row(rows, 2);
        assertEquals("客户约了周六看样板间", text(first, R.id.cus_remark));
        assertEquals("未上门", text(first, R.id.cus_status));
        assertEquals(View.GONE, first.findViewById(R.id.outtime_tv).getVisibility());
    }

    @Test
    public void textTheCustomerSetAReminderAndLeaveUnchanged() throws Exception {
        signIn("13900139000");
        Intent i = new Intent().putExtra("houseId", "AP1008").putExtra("roletype", "HouseSale");
        // calls without the detail (not come, or not to be had) do nothing
        pointAt("http://localhost:1");
        // This detail's load fails, so the phone and referrer taps have no number to act on.
        HouseSalersFollowActivity early = start(HouseSalersFollowActivity.class, i);
        click(early, R.id.phone_imgbtn);
        click(early, R.id.cus_from_name_tv);
        assertNull(shadowOf(early).getNextStartedActivity());
        pointAt(server.url());
        HouseSalersFollowActivity d = detail(i, "吴超");

        byText(d, "短信").performClick();
        // The SMS action views an smsto: URI carrying the customer's phone number.
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:15926678749", sms.getDataString());

        // the reminder is saved at once
        assertEquals(View.GONE, d.findViewById(R.id.remind_time_ly).getVisibility());
        // Turning the toggle on saves a reminder straight away and confirms it with a toast.
        assertEquals("提醒时间设置成功", toastAfter(() -> click(d, R.id.remind_toggle_btn)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.remind_time_ly).getVisibility());
        JSONObject c = server.customer("AP1008");
        assertTrue(c.getBoolean("isRemindTime"));
        // Sixteen characters is the length of yyyy-MM-dd HH:mm: 10 for the date, 1 for the space
        // and 5 for the time.
        assertEquals(16, c.getString("remindTime").length());

        // nothing followed up: back tells the list nothing
        click(d, R.id.topbar_goback_btn);
        // Code 410 with no data tells the list that nothing changed.
        assertEquals(410, shadowOf(d).getResultCode());
        assertNull(shadowOf(d).getResultIntent());

        // tagged, on a customer without follow-ups: back still returns the change
        noFollows("AP1008");
        HouseSalersFollowActivity none = detail(i, "吴超");
        // selectLabels starts the label screen; an OK result from it counts as a change to report.
        none.selectLabels(null);
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(none, R.id.topbar_goback_btn);
        // Code 102 reports the change, and latestFollow is empty because the customer has no
        // entry.
        assertEquals(102, shadowOf(none).getResultCode());
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("latestFollow"));
    }
}
