/*
 * Exercises the project customer's detail screen as its callers open it. It checks the 101 round
 * trip from the agent list, reminder wheels and their saved time, and completion of a masked
 * number. It also covers permission-gated calls, SMS, hand-off intents with their request codes
 * and extras, and loading by role, leader flag and permission. The static helpers (popup, clickIn,
 * smsButton, completeAndGoBack) are shared with the living and overseas detail test. Each step
 * that works in a popup calls popup() afresh, so it always acts on whichever popup was shown last.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.telretra.sojourn.entity.ProjectSalerEntity;
import com.telretra.sojourn.popupwindow.CompletePhoneNumberPopWin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project customer's detail, reminder, masked number, contacts and hand-offs. */
public class HouseCustomerFollowActivityTest extends AppTest {

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void clickIn(PopupWindow p, int id) {
        // Asserting that the popup is showing first makes a click into a dismissed popup fail
        // instead of passing silently.
        assertTrue(p.isShowing());
        p.getContentView().findViewById(id).performClick();
    }

    /** The view after the call button: the SMS button, which has no id. */
    static View smsButton(Activity a) {
        View call = a.findViewById(R.id.phone_imgbtn);
        ViewGroup row = (ViewGroup) call.getParent();
        // Relies on layout order: the SMS button must be the sibling right after phone_imgbtn in
        // the same parent.
        return row.getChildAt(row.indexOfChild(call) + 1);
    }

    static HouseCustomerFollowActivity open(Intent in) {
        HouseCustomerFollowActivity a = start(HouseCustomerFollowActivity.class, in);
        // Stops waiting on either outcome, a loaded name or the no-permission view, so denied
        // screens can be opened too.
        waitUntil(() -> text(a, R.id.cus_name_tv).length() > 0 || a.findViewById(R.id.no_power_ll).isShown());
        return a;
    }

    static String follow(Activity a, int row) {
        ListView list = a.findViewById(R.id.customer_follow_list);
        // Builds the row view straight from the adapter with no recycled view, then reads its
        // follower line, e.g. "张伟:客户咨询公积金贷款额度".
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.follow_man_tv)).getText().toString();
    }

    /** Completes the masked number with digits, then goes back. */
    static void completeAndGoBack(Activity a, String digits, String number) {
        a.findViewById(R.id.cus_phone_complete).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.content)).setText(digits);
        clickIn(popup(), R.id.ok);
        // Waits for the full number to show before leaving, so the result already carries it.
        waitUntil(() -> text(a, R.id.cus_phone_tv).equals(number));
        a.findViewById(R.id.topbar_goback_btn).performClick();
    }

    @Test
    public void fromTheListRowSetTheReminderCompleteTheNumberAndUpdateTheRow() throws Exception {
        signIn("13800138000");
        ProjectAgentActivity list = start(ProjectAgentActivity.class);
        waitUntil(() -> list.getmAdapter().getCount() > 0);
        int pos = 0;
        // Scans positions from 0 until the entity's applyId is AP1001; the list order from the
        // server is not assumed.
        while (!"AP1001".equals(((ProjectSalerEntity) list.getmAdapter().getItem(pos)).applyId)) {
            pos++;
        }
        View row = list.getmAdapter().getView(pos, null, list.getmListView());
        row.findViewById(R.id.item_ly).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The same code, 101, later comes back as the detail's result code.
        assertEquals(101, started.requestCode);

        HouseCustomerFollowActivity a = open(started.intent);
        assertEquals("刘洋", text(a, R.id.cus_name_tv));
        // While masked, the number shows four stars and the complete button is visible.
        assertEquals("158****4175", text(a, R.id.cus_phone_tv));
        assertTrue(a.findViewById(R.id.cus_phone_complete).isShown());
        assertEquals(4, ((ListView) a.findViewById(R.id.customer_follow_list)).getAdapter().getCount());
        assertEquals("张伟:客户咨询公积金贷款额度", follow(a, 0));

        // the reminder: the wheels start at the saved 10:00; pick 15:00
        String day = server.customer("AP1001").getString("remindTime").substring(0, 10);
        a.findViewById(R.id.remind_time_ly).performClick();
        WheelView hour = popup().getContentView().findViewById(R.id.id_hour);
        // Hour wheel items run from 0, so a saved 10:00 puts the wheel at index 10.
        assertEquals(10, hour.getCurrentItem());
        hour.setCurrentItem(15);
        assertEquals("提醒时间设置成功", toastAfter(() -> clickIn(popup(), R.id.postive_btn)));
        assertEquals(day + " 15:00", server.customer("AP1001").getString("remindTime"));
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        // The expected text is built with the same default-locale format: 15:00 becomes "03:00"
        // with the afternoon marker and the weekday after the date.
        assertEquals(shown.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 15:00")), text(a, R.id.remind_time_tv));

        // the masked number
        a.findViewById(R.id.cus_phone_complete).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.content)).setText("1234");
        clickIn(popup(), R.id.ok);
        // The four typed digits fill the stars: 158 + 1234 + 4175 gives 15812344175.
        waitUntil(() -> text(a, R.id.cus_phone_tv).equals("15812344175"));
        assertEquals("15812344175", server.customer("AP1001").getString("customerTel"));
        assertFalse(a.findViewById(R.id.cus_phone_complete).isShown());

        // back to the list: the row takes the new number
        a.findViewById(R.id.topbar_goback_btn).performClick();
        assertEquals(101, shadowOf(a).getResultCode());
        // The list only updates once its result is fed back; the row's entity then holds the new
        // number.
        shadowOf(list).receiveResult(started.intent, 101, shadowOf(a).getResultIntent());
        assertEquals("15812344175", ((ProjectSalerEntity) list.getmAdapter().getItem(pos)).customerTel);
    }

    @Test
    public void callTextAndHandOnWithTheExtrasTheCalleesRead() throws Exception {
        signIn("13800138000");
        HouseCustomerFollowActivity a = open(new Intent().putExtra("houseId", "AP1007")
                .putExtra("roletype", "ProjectSale").putExtra("smallRedShow", false));

        // call the customer: the permission is asked first, the call follows the grant
        a.findViewById(R.id.phone_imgbtn).performClick();
        clickIn(popup(), R.id.call_submit);
        // Without the permission, the first tap launches the system permission request instead of
        // a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // Request code 2 with a grant makes the screen go on to start the tel: intent for the
        // customer.
        a.onRequestPermissionsResult(2, new String[]{"android.permission.CALL_PHONE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13782024137", shadowOf(a).getNextStartedActivity().getDataString());
        // the referrer, then a text to the customer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        a.findViewById(R.id.cus_from_name_tv).performClick();
        clickIn(popup(), R.id.call_submit);
        assertEquals("tel:" + server.customer("AP1007").getJSONObject("reporter").getString("agentTel"),
                shadowOf(a).getNextStartedActivity().getDataString());
        smsButton(a).performClick();
        assertEquals("smsto:13782024137", shadowOf(a).getNextStartedActivity().getDataString());

        // 验客跟进, 报备分配 and the labels
        a.findViewById(R.id.phone_tv).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HouseSalerResultActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(230, next.requestCode);
        assertEquals("AP1007", next.intent.getStringExtra("houseId"));
        assertEquals("1", next.intent.getStringExtra("followTypeNum"));
        // For ProjectSale, house_tv opens the report review, passing roletypeNum "2".
        a.findViewById(R.id.house_tv).performClick();
        next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HouseSalerOrderActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("AP1007", next.intent.getStringExtra("id"));
        assertEquals("2", next.intent.getStringExtra("roletypeNum"));
        Intent assigned = new Intent().putExtra("id", "AP1007").putExtra("status", "报备通过").putExtra("man", "孙磊");
        // Simulates the review returning OK with its id, status and assigned clerk.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, assigned);
        a.findViewById(R.id.customerLabelLayout).performClick();
        next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectCustomerLabelsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(10, next.requestCode);
        assertEquals("AP1007", next.intent.getStringExtra("applyId"));
        assertEquals("C1007", next.intent.getStringExtra("customerId"));

        // the assignment's result goes back to the list with the detail's status and number
        a.findViewById(R.id.topbar_goback_btn).performClick();
        assertEquals(101, shadowOf(a).getResultCode());
        Intent back = shadowOf(a).getResultIntent();
        assertEquals("孙磊", back.getStringExtra("man"));
        assertEquals("报备通过", back.getStringExtra("status"));
        // The result merges the review's man and status with the customer's phone number.
        assertEquals("13782024137", back.getStringExtra("phoneNumber"));
    }

    @Test
    public void eachCallersRoleLoadsItsDetail() throws Exception {
        // 售楼员 (HouseSaleserActivity's intent): the sales detail, and the visit follow-up gets the customer
        signIn("13900139000");
        HouseCustomerFollowActivity sale = open(new Intent().putExtra("houseId", "AP1002").putExtra("roletype", "HouseSale"));
        assertEquals("陈静", text(sale, R.id.cus_name_tv));
        sale.findViewById(R.id.house_tv).performClick();
        // For HouseSale, house_tv opens the visit follow-up with followTypeNum "2".
        Intent visit = shadowOf(sale).getNextStartedActivity();
        assertEquals("2", visit.getStringExtra("followTypeNum"));
        assertEquals("AP1002", visit.getStringExtra("houseId"));
        shadowOf(sale).receiveResult(visit, 230, null);
        sale.findViewById(R.id.topbar_goback_btn).performClick();
        // The sales role ends with 102 and puts the newest follow-up text into the result.
        assertEquals(102, shadowOf(sale).getResultCode());
        assertEquals("客户到访售楼处", shadowOf(sale).getResultIntent().getStringExtra("latestFollow"));
        // a customer without follow-ups: completing the number still returns on back
        noFollows("AP1001");
        HouseCustomerFollowActivity none = open(new Intent().putExtra("houseId", "AP1001").putExtra("roletype", "HouseSale"));
        completeAndGoBack(none, "1234", "15812344175");
        assertEquals(102, shadowOf(none).getResultCode());
        // An empty string, not a missing extra, when there are no follow-ups.
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("latestFollow"));

        // 队长 (PushNotificationsActivity's teamLeaderCustomerDetail): the leader detail, no sign button
        signIn("13800138000");
        HouseCustomerFollowActivity leader = open(new Intent().putExtra("roletype", "ProjectSale")
                .putExtra("houseId", "AP1002").putExtra("isLeader", true));
        assertEquals("队长跟进详情", text(leader, R.id.topbar_title));
        assertEquals("陈静", text(leader, R.id.cus_name_tv));
        assertFalse(leader.findViewById(R.id.sign_btn).isShown());

        // a customer of another project: the no-permission view
        signIn("13700137000");
        // AP1017 belongs to another project, so only the no-permission view shows.
        HouseCustomerFollowActivity other = open(new Intent().putExtra("roletype", "ProjectSale").putExtra("houseId", "AP1017"));
        assertTrue(other.findViewById(R.id.no_power_ll).isShown());
        assertFalse(other.findViewById(R.id.all_layout).isShown());
    }

    @Test
    public void reminderAndNumberRules() throws Exception {
        signIn("13800138000");
        HouseCustomerFollowActivity a = open(new Intent().putExtra("houseId", "AP1006").putExtra("roletype", "ProjectSale"));
        // no reminder yet: switching it on saves one at once, off clears it
        assertFalse(a.findViewById(R.id.remind_time_ly).isShown());
        // toastAfter just runs the tap and waits; its text is not checked.
        toastAfter(() -> a.findViewById(R.id.remind_toggle_btn).performClick());
        waitUntil(() -> a.findViewById(R.id.remind_time_ly).isShown());
        JSONObject c = server.customer("AP1006");
        assertTrue(c.getBoolean("isRemindTime"));
        // a time off the 5-minute grid opens the wheels on its hour and 5-minute step
        String saved = c.getString("remindTime");
        a.findViewById(R.id.remind_time_ly).performClick();
        View content = popup().getContentView();
        // Characters 11–13 of "yyyy-MM-dd HH:mm" are the hour.
        assertEquals(Integer.parseInt(saved.substring(11, 13)), ((WheelView) content.findViewById(R.id.id_hour)).getCurrentItem());
        // Minute index is minute/5 with integer division: a saved 10:37 opens on index 7, the 35
        // step.
        assertEquals(Integer.parseInt(saved.substring(14, 16)) / 5, ((WheelView) content.findViewById(R.id.id_min)).getCurrentItem());
        // Dismissed so the next toggle tap reaches the screen, not the popup.
        popup().dismiss();
        toastAfter(() -> a.findViewById(R.id.remind_toggle_btn).performClick());
        waitUntil(() -> !a.findViewById(R.id.remind_time_ly).isShown());
        assertFalse(server.customer("AP1006").getBoolean("isRemindTime"));

        // four hidden digits: too few typed → its toast, the popup stays and nothing is sent
        a.findViewById(R.id.cus_phone_complete).performClick();
        PopupWindow p = popup();
        EditText digits = p.getContentView().findViewById(R.id.content);
        digits.setText("12");
        // Only two of the four hidden digits were typed.
        assertEquals("请补全号码", toastAfter(() -> clickIn(p, R.id.ok)));
        assertTrue(p.isShowing());
        // The server still holds the masked number, proving nothing was sent.
        assertEquals("152****7055", server.customer("AP1006").getString("customerTel"));

        // three hidden digits: head 3 and tail 5, three to type
        String[] entered = new String[1];
        CompletePhoneNumberPopWin three = new CompletePhoneNumberPopWin(a, n -> entered[0] = n);
        three.SetNumber("139***45678");
        ((EditText) three.getContentView().findViewById(R.id.content)).setText("123");
        three.getContentView().findViewById(R.id.ok).performClick();
        // Three stars, three digits: 139 + 123 + 45678 gives 13912345678.
        assertEquals("13912345678", entered[0]);
    }
}
