/*
 * Drives the sales clerks' follow-up tab under Robolectric. tab2 signs an agent in by phone,
 * starts MainActivity and then ProjectSalesActivity from it, and waits for the view switcher to
 * leave child 0. Filter choices from the expand tab bar, ranges from the calendar picker and
 * results from the house search screen each make the list load again. reload confirms each load by
 * seeing the switcher return to child 0 and then leave it. The second test covers a team leader's
 * larger list, dialling from the call popup, and an agent without the clerk role.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.telretra.sojourn.entity.HouseSalerEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telretra.sojourn.ProjectAgentActivityTest.call;
import static com.telretra.sojourn.ProjectAgentActivityTest.day;
import static com.telretra.sojourn.ProjectAgentActivityTest.labels;
import static com.telretra.sojourn.ProjectAgentActivityTest.noPower;
import static com.telretra.sojourn.ProjectAgentActivityTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2, the sales clerks' follow-up customers. */
public class ProjectSalesActivityTest extends AppTest {

    /**
     * Set by tab2; the tab's start intent is built from this MainActivity.
     */
    private MainActivity main;

    /**
     * After the wait on the switcher the first load has ended, so callers can read the adapter at
     * once.
     */
    private ProjectSalesActivity tab2(String phone) throws Exception {
        signIn(phone);
        main = start(MainActivity.class);
        ProjectSalesActivity s = start(ProjectSalesActivity.class, new Intent(main, ProjectSalesActivity.class));
        waitUntil(() -> s.switcher.getDisplayedChild() != 0);
        return s;
    }

    /**
     * Customer names in adapter order; the cast needs every item to be a HouseSalerEntity.
     */
    private static List<String> names(ProjectSalesActivity s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getmAdapter().getCount(); i++) {
            out.add(((HouseSalerEntity) s.getmAdapter().getItem(i)).customerName);
        }
        return out;
    }

    /**
     * The assert straight after action.run() requires the action to start the load synchronously.
     * If the switcher were not back on child 0 first, the following wait could pass on the old
     * list and the next assert would read stale rows.
     */
    private static void reload(ProjectSalesActivity s, Runnable action) {
        action.run();
        assertEquals(0, s.switcher.getDisplayedChild());
        waitUntil(() -> s.switcher.getDisplayedChild() != 0);
    }

    /**
     * Opens tab number tab of the expand bar, finds label in the latest popup's left list and taps
     * that row, failing with label as the message when it is absent. It does not wait, so wrap it
     * in reload when the choice should load data.
     */
    private static void choose(ProjectSalesActivity s, int tab, String label) {
        s.expandTabView.getChildAt(tab).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.view_left_list);
        int pos = labels(list).indexOf(label);
        assertTrue(label, pos >= 0);
        list.performItemClick(null, pos, pos);
    }

    private static ChooseHouseActivity search(ProjectSalesActivity s) {
        s.findViewById(R.id.topbar_tools).performClick();
        // peekNextStartedActivityForResult leaves the request queued; back consumes it later.
        ChooseHouseActivity c = start(ChooseHouseActivity.class, shadowOf(s).peekNextStartedActivityForResult().intent);
        ListView list = c.findViewById(R.id.search_house_lv);
        waitUntil(() -> list.getChildCount() > 0);
        return c;
    }

    /**
     * getNextStartedActivity takes the request that search only peeked, and the callee's result
     * code and intent are handed back under reload, so a returned search must reload the list.
     */
    private static void back(ProjectSalesActivity s, android.app.Activity callee) {
        assertTrue(callee.isFinishing());
        Intent req = shadowOf(s).getNextStartedActivity();
        reload(s, () -> shadowOf(s).receiveResult(req, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent()));
    }

    private static View houseRow(ChooseHouseActivity c, int pos, int id) {
        return ((ListView) c.findViewById(R.id.search_house_lv)).getChildAt(pos).findViewById(id);
    }

    @Test
    public void theClerksCustomersFilterAndSearch() throws Exception {
        ProjectSalesActivity s = tab2("13900139000");
        assertEquals("售楼员跟进", text(s, R.id.topbar_title));
        // The first load has five customers, and the head line counts them.
        assertEquals(Arrays.asList("刘洋", "郑娟", "周婷", "陈静", "吴超"), names(s));
        assertEquals("共5批客户", text(s, R.id.head_view_tv));
        // The expand bar fills in apart from the list, so its four tabs are awaited before any
        // choice.
        waitUntil(() -> s.expandTabView != null && s.expandTabView.getChildCount() == 4);
        reload(s, () -> choose(s, 0, "紧急（A）"));
        assertEquals(Arrays.asList("刘洋", "郑娟", "陈静"), names(s));
        // Filters combine: urgency A leaves three, adding the signed state leaves one.
        reload(s, () -> choose(s, 1, "已签约"));
        assertEquals(Arrays.asList("陈静"), names(s));
        reload(s, () -> choose(s, 3, "重置所有筛选条件"));
        assertEquals(5, s.getmAdapter().getCount());
        // a preset, then the picker left without a range: the preset still holds for the next load
        reload(s, () -> choose(s, 3, "3天内"));
        // The custom entry opens the picker; result code 410 with no data comes back outside
        // reload. The next load still applies the three-day preset, so urgency A gives one
        // customer, not three.
        choose(s, 3, "自定义");
        shadowOf(s).receiveResult(nextStarted(s), 410, null);
        reload(s, () -> choose(s, 0, "紧急（A）"));
        assertEquals(Arrays.asList("刘洋"), names(s));
        reload(s, () -> choose(s, 3, "重置所有筛选条件"));
        // a range from the calendar
        choose(s, 3, "自定义");
        // in both starts the picker and is the request the picker's result is delivered against.
        Intent in = nextStarted(s);
        CalanderPickerActivity picker = start(CalanderPickerActivity.class, in);
        CalendarPickerView cal = picker.findViewById(R.id.calendar_view);
        // Two taps pick the range from five days back to three days back, which leaves two
        // customers.
        tapDay(cal, day(-5));
        tapDay(cal, day(-3));
        reload(s, () -> shadowOf(s).receiveResult(in, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()));
        assertEquals(Arrays.asList("刘洋", "郑娟"), names(s));
        // The "all" entry drops the date range before the search part.
        reload(s, () -> choose(s, 3, "所有"));
        // the search page: the clerk's projects with the customers he has not followed up
        ChooseHouseActivity c = search(s);
        // Peeked again before back consumes it: the request tells the search screen the user type.
        Intent req = shadowOf(s).peekNextStartedActivityForResult().intent;
        assertEquals("houseSaleser", req.getStringExtra("userType"));
        assertEquals("碧海湾花园", ((TextView) houseRow(c, 0, R.id.search_house_name_tv)).getText().toString());
        // For this user type the row hides the total count and shows the not-followed count, and
        // tapping that count returns the project.
        assertEquals(View.GONE, houseRow(c, 0, R.id.search_house_count_tv).getVisibility());
        assertEquals("未跟进2批", ((TextView) houseRow(c, 0, R.id.noAllotCount_tv)).getText().toString());
        houseRow(c, 0, R.id.noAllotCount_tv).performClick();
        back(s, c);
        assertEquals(Arrays.asList("刘洋", "周婷"), names(s));
        ChooseHouseActivity c2 = search(s);
        // A keyword typed on a second search screen narrows the list to one name.
        type(c2, R.id.edit_keyword, "周");
        click(c2, R.id.btn_search);
        back(s, c2);
        assertEquals(Arrays.asList("周婷"), names(s));
    }

    @Test
    public void whoSeesTheListResetBeforeTheBarAndCall() throws Exception {
        // a team leader: his clerks' customers and his own as a clerk
        ProjectSalesActivity leader = tab2("13600136000");
        // A team leader sees nine customers: his clerks' and his own.
        assertEquals(9, leader.getmAdapter().getCount());
        // CALL_PHONE held: a row's number is dialled at once
        String[] perms = {Manifest.permission.CALL_PHONE};
        // Granted before the tap, so the popup's confirm dials at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // A one-element array lets the lambda keep the button it found.
        View[] btn = new View[1];
        waitUntil(() -> (btn[0] = leader.getmListView().findViewById(R.id.cus_phone_btn)) != null);
        btn[0].performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("联系客户：戴俊杰", ((TextView) pop.findViewById(R.id.contact_man)).getText().toString());
        pop.findViewById(R.id.call_submit).performClick();
        // call(leader) gives the started dial intent, whose data is the row's number as a tel:
        // URI.
        assertEquals("tel:18837391346", call(leader).getDataString());
        // a channel manager without the clerk role: no list, and no filter bar to reset when the
        // main screen comes back after another agent signed in
        signIn("13700137000");
        // A controller, so the main screen can be paused and resumed later.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ProjectSalesActivity none = start(ProjectSalesActivity.class, new Intent(mc.get(), ProjectSalesActivity.class));
        assertEquals("很抱歉，您无售楼员权限", noPower(none));
        // Tab 1 is started so a filter bar exists (five tabs) while the agent without the clerk
        // role is signed in.
        ProjectAgentActivity tab1 = start(ProjectAgentActivity.class, new Intent(mc.get(), ProjectAgentActivity.class));
        waitUntil(() -> tab1.expandTabView != null && tab1.expandTabView.getChildCount() == 5);
        signIn("13900139000");
        // After a clerk signs in again, the resume of the main screen must leave this tab without
        // a filter bar on switcher child 5.
        mc.pause().resume();
        assertEquals(5, none.switcher.getDisplayedChild());
    }
}
