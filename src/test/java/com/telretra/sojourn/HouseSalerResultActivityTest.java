/*
 * Drives the clerk's follow-up screen end to end against the test server. open() goes through the
 * customer detail, taps its phone or visit button and starts HouseSalerResultActivity from the
 * intent the detail started. That intent is kept in toResult so a second screen can be started
 * from it. Each test fills the form, submits, and checks two things: which screens the submit
 * leads to, and what the server stored, read back through server.customer. Steps that point the
 * app at an unreachable address point it back at server.url() before the next network call.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.contrarywind.view.WheelView;
import com.telretra.sojourn.entity.TemplateEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record a clerk's follow-up (HouseSalerResultActivity), confirm a paid visit (SalerFeebbackComfirmActivity). */
public class HouseSalerResultActivityTest extends SalesFollowUpScreens {

    /**
     * Intent from the latest open(), reused to start a second result screen whose detail load is
     * made to fail.
     */
    private Intent toResult;

    /** The follow-up screen as the clerk's detail opens it: phone_tv (phone) or house_tv (visit). */
    private HouseSalerResultActivity open(String applyId, String name, int button) {
        HouseSalersFollowActivity d = start(HouseSalersFollowActivity.class,
                new Intent().putExtra("houseId", applyId).putExtra("roletype", "HouseSale"));
        // The customer name fills in only once the detail has loaded, and the follow-up buttons
        // depend on that data.
        waitUntil(() -> name.equals(text(d, R.id.cus_name_tv)));
        click(d, button);
        // The detail must start the result screen with request 230; the first test expects that
        // same code back as the result screen's result code.
        toResult = startedForResult(d, HouseSalerResultActivity.class, 230);
        HouseSalerResultActivity r = start(HouseSalerResultActivity.class, toResult);
        // Waits for the result screen's own load before any test touches its form.
        waitUntil(() -> name.equals(text(r, R.id.cus_name_tv)));
        return r;
    }

    private static boolean checked(HouseSalerResultActivity r, int id) {
        return ((RadioButton) r.findViewById(id)).isChecked();
    }

    /** The newest entry of the stored customer. */
    private JSONObject lastFollow(String applyId) throws Exception {
        // Each submit appends to the stored customer's follows array, so the last element is the
        // newest entry; with an empty array the index is -1 and getJSONObject throws.
        JSONArray f = server.customer(applyId).getJSONArray("follows");
        return f.getJSONObject(f.length() - 1);
    }

    @Test
    public void phoneFollowUpWithLevelReminderAndTemplateLeadsToTheLabels() throws Exception {
        signIn("13900139000");
        HouseSalerResultActivity r = open("AP1007", "周婷", R.id.phone_tv);
        // The phone button preselects the phone type, with the important level and the continue
        // result as defaults.
        assertTrue(checked(r, R.id.follow_type_phone));
        assertTrue(checked(r, R.id.level_important));
        assertTrue(checked(r, R.id.follow_result_continue));
        // Urgency is what the server later stores as level a.
        r.findViewById(R.id.level_urgency).performClick();

        // a reminder the day after tomorrow at 15:30
        click(r, R.id.remind_toggle_btn);
        // The toggle reveals the time row, and tapping that row opens the date-time popup.
        assertEquals(View.VISIBLE, r.findViewById(R.id.remind_time_ly).getVisibility());
        click(r, R.id.remind_time_ly);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.id_date)).setCurrentItem(2);
        ((WheelView) pop.getContentView().findViewById(R.id.id_hour)).setCurrentItem(15);
        ((WheelView) pop.getContentView().findViewById(R.id.id_min)).setCurrentItem(6);
        // Date index 2 is today plus two days, hour index 15 reads 15 and minute index 6 reads 30;
        // confirming writes that time into the form.
        pop.getContentView().findViewById(R.id.postive_btn).performClick();
        // Rebuilds the expected reminder from the device date, so the check does not depend on the
        // day the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        String remind = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 15:30";

        // a note, then a template appended on a new line
        type(r, R.id.customerFollow_tv, "客户说下周再联系");
        // The counter shows typed length over 400: the note is 8 characters, giving 8/400.
        assertEquals("8/400", text(r, R.id.count_tv));
        byText(r, "插入模板").performClick();
        // The template list must be started with request 300 and roleType 1 for this clerk.
        Intent toTemplates = startedForResult(r, TemplateActivity.class, 300);
        assertEquals("1", toTemplates.getStringExtra("roleType"));
        TemplateEntity t = new TemplateEntity();
        t.followTemplateId = "T102";
        t.followTemplate = "已向客户发送最新价格表及付款方式。 ";
        // The screen accepts result 200 with a TemplateEntity under entity. Its text is added
        // after a newline, and the trailing space is dropped.
        shadowOf(r).receiveResult(toTemplates, 200, new Intent().putExtra("entity", t));
        assertEquals("客户说下周再联系\n已向客户发送最新价格表及付款方式。", text(r, R.id.customerFollow_tv));

        // 周婷 has no labels yet: the answer isChooseAll 0 leads on to the required ones
        click(r, R.id.submit_btn);
        // Submit saves first and then starts the label picker with request 110, the apply and
        // customer ids, and type 1.
        Intent toLabels = startedForResult(r, LeadToSelectCustomerLabelsActivity.class, 110);
        assertEquals("AP1007", toLabels.getStringExtra("applyId"));
        assertEquals("C1007", toLabels.getStringExtra("customerId"));
        assertEquals(1, toLabels.getIntExtra("type", 0));
        // Level and reminder are stored on the customer itself; the follow type and the note go on
        // the new follow entry.
        JSONObject c = server.customer("AP1007");
        assertEquals("a", c.getString("level"));
        assertTrue(c.getBoolean("isRemindTime"));
        assertEquals(remind, c.getString("remindTime"));
        assertEquals("电话跟进", lastFollow("AP1007").getString("followType"));
        assertEquals("客户说下周再联系\n已向客户发送最新价格表及付款方式。", lastFollow("AP1007").getString("content"));
        LeadToSelectCustomerLabelsActivity l = start(LeadToSelectCustomerLabelsActivity.class, toLabels);
        // Leaving the picker with back still ends the follow-up: the result screen finishes with
        // 230 for the detail.
        click(l, R.id.topbar_goback_btn);
        returnTo(r, toLabels, l);
        assertTrue(r.isFinishing());
        assertEquals(230, shadowOf(r).getResultCode());
    }

    @Test
    public void paidVisitIsConfirmedThenResubmittedWithTheSign() throws Exception {
        signIn("13900139000");
        HouseSalerResultActivity r = open("AP1008", "吴超", R.id.house_tv);
        assertTrue(checked(r, R.id.follow_type_home));
        // Counted before any submit, so the later checks can tell exactly which entries this test
        // added.
        int follows = server.customer("AP1008").getJSONArray("follows").length();
        // An empty note is refused with a toast, before anything is sent.
        assertEquals("跟进备注不能为空", toastAfter(() -> click(r, R.id.submit_btn)));

        type(r, R.id.customerFollow_tv, "客户到售楼处看了样板间");
        click(r, R.id.submit_btn);
        // A visit submission goes to the paid-visit confirmation with request 300 instead of
        // saving at once.
        Intent toConfirm = startedForResult(r, SalerFeebbackComfirmActivity.class, 300);
        SalerFeebbackComfirmActivity c = start(SalerFeebbackComfirmActivity.class, toConfirm);
        assertEquals("确认上门", text(c, R.id.topbar_title));
        assertEquals("吴超", text(c, R.id.customer_name));
        // The confirmation shows the reward amount, the referrer and the explanation the server
        // holds for this customer.
        assertEquals("200", text(c, R.id.feebback_money));
        assertEquals("马丽", text(c, R.id.recomm_name));
        assertEquals("首次带看上门奖励，客服中心将回访核实", text(c, R.id.money_explain));

        // back on the confirmation: nothing is saved, the button works again
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(r, toConfirm, c);
        // On cancel, neither a follow entry nor the visited flag is written.
        assertEquals(follows, server.customer("AP1008").getJSONArray("follows").length());
        assertFalse(server.customer("AP1008").getBoolean("visited"));

        // The second submit reaching the confirmation again shows the button was enabled after the
        // cancel.
        click(r, R.id.submit_btn);
        Intent again = startedForResult(r, SalerFeebbackComfirmActivity.class, 300);
        SalerFeebbackComfirmActivity c2 = start(SalerFeebbackComfirmActivity.class, again);
        byText(c2, "确认").performClick();
        returnTo(r, again, c2);
        // Confirming resubmits with the visit sign and leads on to the labels.
        startedForResult(r, LeadToSelectCustomerLabelsActivity.class, 110);
        JSONObject saved = server.customer("AP1008");
        assertTrue(saved.getBoolean("visited"));
        JSONArray f = saved.getJSONArray("follows");
        // Two entries are added in order: the visit follow-up carrying the note, then a
        // customer-visited entry.
        assertEquals(follows + 2, f.length());
        assertEquals("上门跟进", f.getJSONObject(follows).getString("followType"));
        assertEquals("客户到售楼处看了样板间", f.getJSONObject(follows).getString("content"));
        assertEquals("客户上门", f.getJSONObject(follows + 1).getString("followType"));
    }

    @Test
    public void afterAFailedSubmitTheButtonWorksAgain() throws Exception {
        signIn("13900139000");
        HouseSalerResultActivity r = open("AP1001", "刘洋", R.id.phone_tv);
        // calls and texts without the detail (not come, or not to be had) do nothing
        pointAt("http://localhost:1");
        // With the server unreachable, this second screen never gets its detail.
        HouseSalerResultActivity early = start(HouseSalerResultActivity.class, toResult);
        // Clears the started-activity queue so the null check sees only what the three taps start.
        shadowOf(early).clearNextStartedActivities();
        press(early, "电话");
        press(early, "短信");
        click(early, R.id.cus_from_name_tv);
        assertNull(shadowOf(early).getNextStartedActivity());
        pointAt(server.url());

        type(r, R.id.customerFollow_tv, "客户暂时不考虑");
        // a submit that can't reach the server can be sent again
        pointAt("http://localhost:1");
        // The timeout shows a toast, and the button stays usable, so the next click submits again.
        assertEquals("网络请求超时，请稍后再试", toastAfter(() -> click(r, R.id.submit_btn)));
        pointAt(server.url());
        // meanwhile the commissioner ends the customer
        assertEquals(1, post("/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json",
                "token", server.token("13800138000"), "applyId", "AP1001", "level", "a",
                "followConclusion", "0", "customerFollow", "客户已在别处购房").getInt("resultCode"));
        // The clerk's retry with the continue result is now refused because the customer has
        // ended.
        assertEquals("客户已终止，不能继续操作", toastAfter(() -> click(r, R.id.submit_btn)));

        // Choosing the over result lets the same note through to the label step, and that note
        // becomes the last follow entry.
        r.findViewById(R.id.follow_result_over).performClick();
        click(r, R.id.submit_btn);
        startedForResult(r, LeadToSelectCustomerLabelsActivity.class, 110);
        assertEquals("客户暂时不考虑", lastFollow("AP1001").getString("content"));
    }
}
