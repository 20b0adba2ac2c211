/*
 * Exercises the message centre, tab 4. tab4 starts PushNotificationsActivity from a MainActivity
 * and waits for switcher child 1. row, title and footer build item views straight from the list's
 * adapter rather than reading on-screen children. pull sends raw touch events to the XListView to
 * trigger a refresh. The tests cover paging through the footer, clearing the unread badge, a
 * refresh after a test push, an empty list, and the screen each operateType opens.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.xs.view.base.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre (tab 4). */
public class PushNotificationsActivityTest extends AppTest {

    /** Tab 4 as MainActivity's TabHost starts it (Robolectric's TabHost hosts no child activities). */
    private PushNotificationsActivity tab4(MainActivity main) {
        // Switcher child 1 is the loaded list; the wait means the first page has arrived.
        PushNotificationsActivity list = start(PushNotificationsActivity.class, new Intent(main, PushNotificationsActivity.class));
        waitUntil(() -> list.switcher.getDisplayedChild() == 1);
        return list;
    }

    private static View row(PushNotificationsActivity a, int i) {
        ListView lv = a.getmListView();
        // Adapter positions count the list's headers, so data index i is shifted by
        // getHeaderViewsCount(). A null convertView makes getView build a fresh row, which also
        // works for rows off screen.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String title(PushNotificationsActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.title)).getText().toString();
    }

    private static View footer(PushNotificationsActivity a) {
        ListView lv = a.getmListView();
        // The last adapter position is the XListView footer.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    private static String footerText(PushNotificationsActivity a) {
        return ((TextView) footer(a).findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /** Pulls the list down past the header's height and lets go. */
    private static void pull(XListView lv) {
        // All three events share one time. The move from y 10 to y 400 drags 390 pixels, taken as
        // past the header, so the release starts a refresh.
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void theMessageCentrePagesAndRefreshes() throws Exception {
        signIn("13800138000");
        MainActivity main = start(MainActivity.class);
        // The badge is shown with a count first, so the test can see opening the tab hide it and
        // mark the unread flag as read.
        main.messageBtn.setText("5");
        main.messageBtn.setVisibility(View.VISIBLE);
        PushNotificationsActivity list = tab4(main);
        assertEquals("消息中心", text(list, R.id.topbar_title));
        // The first page holds 20 rows, and the footer reports the 3 left on the server.
        assertEquals(20, list.getmAdapter().getCount());
        assertEquals("旅居申请", title(list, 0));
        assertEquals("客户林立新提交了旅居看房申请", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
        assertEquals("还有3条数据", footerText(list));
        assertEquals(View.INVISIBLE, main.messageBtn.getVisibility());
        assertTrue(GlobalApplication.sharePreferenceUtil.getUnReadInfoIsRead());

        // The footer's content loads the next page: 20 + 3 = 23 rows, after which the footer
        // reports none left.
        footer(list).findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> list.getmAdapter().getCount() == 23);
        assertEquals("经纪人报备了新客户刘洋，请及时确认", ((TextView) row(list, 22).findViewById(R.id.content)).getText().toString());
        assertEquals("没有了", footerText(list));

        // a test push adds a message; pulling the list reads the first page again
        PushSettingActivity settings = start(PushSettingActivity.class);
        // The test push adds a message on the server. The pull reads the first page again: 20
        // rows, with the new message first and 4 left, since the total is now 24.
        assertEquals("请留意推送通知", toastAfter(() -> settings.requestPush(null)));
        pull(list.getmListView());
        waitUntil(() -> title(list, 0).equals("测试推送"));
        assertEquals(20, list.getmAdapter().getCount());
        assertEquals("还有4条数据", footerText(list));
    }

    @Test
    public void anAgentWithoutMessagesSeesAnEmptyList() throws Exception {
        signIn("13600136000");
        PushNotificationsActivity list = tab4(start(MainActivity.class));
        assertEquals(0, list.getmAdapter().getCount());
        // With no messages the footer hint is empty and its content is gone.
        assertEquals("", footerText(list));
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    /** Taps the first row of each operateType; returns what each tap started, by type. */
    private static Map<String, Intent> tapEachType(PushNotificationsActivity list) throws Exception {
        // Each row keeps JSON with operateType and operateId in a tag TextView. Only the first row
        // of each type is tapped. timeOutList is skipped because it opens tab 3 or the start
        // screen rather than a record.
        Map<String, Intent> started = new HashMap<>();
        for (int i = 0; i < list.getmAdapter().getCount(); i++) {
            View row = row(list, i);
            JSONObject tag = new JSONObject(((TextView) row.findViewById(R.id.tag)).getText().toString());
            String type = tag.getString("operateType");
            if (!started.containsKey(type) && !type.equals("timeOutList")) {
                // The list has one header, so data index i is at position i + 1.
                list.getmListView().performItemClick(row, i + 1, 0);
                Intent next = shadowOf(list).getNextStartedActivity();
                // Every record screen gets the message's operateId as houseId.
                assertEquals(tag.getString("operateId"), next.getStringExtra("houseId"));
                started.put(type, next);
            }
        }
        return started;
    }

    @Test
    public void aTapOpensTheRecordItsOperateTypeNames() throws Exception {
        signIn("13800138000");
        // A controller, so the main screen can be destroyed later in this test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PushNotificationsActivity list = tab4(main.get());
        Map<String, Intent> started = tapEachType(list);
        Intent i = started.get("projectCommissionerCustomerDetail");
        assertEquals(HouseCustomerFollowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("ProjectSale", i.getStringExtra("roletype"));
        // The commissioner's type carries no isLeader extra; the team leader's type carries it.
        assertFalse(i.hasExtra("isLeader"));
        i = started.get("teamLeaderCustomerDetail");
        assertEquals(HouseCustomerFollowActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.hasExtra("isLeader"));
        i = started.get("livingApplyCustomerDetail");
        assertEquals(HouseCustomer_Liv_OverSeaActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("ProjectSale", i.getStringExtra("roletype"));
        // The living and oversea types pass customer ids 2 and 3.
        assertEquals(2, i.getIntExtra("customerId", 0));
        assertEquals(3, started.get("overseaApplyCustomerDetail").getIntExtra("customerId", 0));

        // timeOutList: tab 3 while the main screen lives, else the start screen
        int t = 0;
        // Finds the first timeOutList row; the loop relies on one being present.
        while (!((TextView) row(list, t).findViewById(R.id.tag)).getText().toString().contains("timeOutList")) {
            t++;
        }
        View timeOut = row(list, t);
        list.getmListView().performItemClick(timeOut, t + 1, 0);
        // With the main screen alive the tap switches its TabHost to tab_3 and checks the static
        // tab 3 button.
        assertEquals("tab_3", main.get().tabHost.getCurrentTabTag());
        assertTrue(MainActivity.main_tab_3.isChecked());
        // Once the main screen is destroyed, the same tap starts StartActivity as a launcher
        // intent instead.
        main.pause().stop().destroy();
        list.getmListView().performItemClick(timeOut, t + 1, 0);
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));

        // a sales clerk's message opens the clerk's customer detail
        signIn("13900139000");
        // After a clerk signs in, the pull reloads his three messages.
        pull(list.getmListView());
        waitUntil(() -> list.getmAdapter().getCount() == 3);
        i = tapEachType(list).get("salesCustomerDetail");
        assertEquals(HouseSalersFollowActivity.class.getName(), i.getComponent().getClassName());
        // A clerk's message opens HouseSalersFollowActivity with the HouseSale role type.
        assertEquals("HouseSale", i.getStringExtra("roletype"));
    }
}
