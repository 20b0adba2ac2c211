/*
 * Robolectric tests of tab 1, the project customer list, driven the way a user would drive it.
 * tab1 signs in and builds the tab under MainActivity. reload runs an action, requires the
 * switcher to show child 0, the loading view, at once, and then waits until it leaves that view.
 * options and choose open one filter tab's popup and click a label in it. tapDay and cell find a
 * calendar cell by its date through reflection. search and back run the ChooseHouseActivity round
 * trip and hand its result back to the tab. Each test signs in with a different agent phone to get
 * a different set of roles.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.entity.ProjectSalerEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1, the project customers of the agent's role (list, filters, search, call). */
public class ProjectAgentActivityTest extends AppTest {

    /**
     * The MainActivity built by the latest tab1 call. Tests read its tab label and unread badge
     * from it, and each tab1 call replaces it.
     */
    private MainActivity main;

    /** Tab 1 as MainActivity builds it, for a saved user, once its first answer is on screen. */
    private ProjectAgentActivity tab1(String phone) throws Exception {
        signIn(phone);
        main = start(MainActivity.class);
        ProjectAgentActivity a = start(ProjectAgentActivity.class, new Intent(main, ProjectAgentActivity.class));
        // Child 0 is the loading view. Any other child means the first answer is on screen,
        // whether that is the list, the empty text or the no-permission view at child 5.
        waitUntil(() -> a.switcher.getDisplayedChild() != 0);
        return a;
    }

    /**
     * Returns customer names in adapter order. The cast assumes every adapter item is a
     * ProjectSalerEntity.
     */
    static List<String> names(ProjectAgentActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getmAdapter().getCount(); i++) {
            out.add(((ProjectSalerEntity) a.getmAdapter().getItem(i)).customerName);
        }
        return out;
    }

    /** Runs action, then waits until the list has answered (the switcher leaves "loading"). */
    static void reload(ProjectAgentActivity a, Runnable action) {
        action.run();
        // Checked right after the action, before any waiting: an action that starts no request
        // fails here instead of passing on the list already shown.
        assertEquals(0, a.switcher.getDisplayedChild());
        waitUntil(() -> a.switcher.getDisplayedChild() != 0);
    }

    /** The options of filter tab i of the bar, opened. */
    static ListView options(ProjectAgentActivity a, int tab) {
        a.expandTabView.getChildAt(tab).performClick();
        // The popup just opened by the tab click is the application's latest popup window. Its
        // options list is view_left_list.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.view_left_list);
    }

    /** The clerk filter's options, read with the tab opened and closed again (the list reloads in between). */
    static List<String> clerks(ProjectAgentActivity a) {
        List<String> out = labels(options(a, 3));
        // onPressBack closes the popup again. The clerk options depend on the project filter, so
        // callers re-read them inside waitUntil until the reloaded list matches.
        a.expandTabView.onPressBack();
        return out;
    }

    static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    static void choose(ProjectAgentActivity a, int tab, String label) {
        ListView list = options(a, tab);
        int pos = labels(list).indexOf(label);
        // indexOf gives -1 for an unknown label, and the assertion then fails with the label as
        // its message. The click passes no row view and uses the position as the id.
        assertTrue(label, pos >= 0);
        list.performItemClick(null, pos, pos);
    }

    /** A pull-down of the list far enough to refresh. */
    static void pull(View list) {
        // A drag from y=10 down to y=600, a 590-pixel pull, with two moves in between. All events
        // have zero timestamps.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    static String day(int offset) {
        // Calendar.add rolls over month and year ends, so negative offsets reach back into earlier
        // months.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Taps the day (yyyy-MM-dd) in the calendar. */
    static void tapDay(CalendarPickerView cal, String day) throws Exception {
        // Scrolling does not lay out cells at once. The one-element array lets the lambda hand
        // back the cell it found, and performClick returns true only if a click listener ran.
        cal.scrollToDate(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        View[] cell = new View[1];
        waitUntil(() -> (cell[0] = cell(cal, day)) != null);
        assertTrue(cell[0].performClick());
    }

    private static View cell(View v, String day) {
        // Only current-month cells with a tag qualify, so a date also shown as a padding cell of a
        // neighbouring month matches once. The tag's getDate is called reflectively with
        // setAccessible, so its class need not be public.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth() && v.getTag() != null) {
            try {
                Method date = v.getTag().getClass().getMethod("getDate");
                date.setAccessible(true);
                return new SimpleDateFormat("yyyy-MM-dd").format((Date) date.invoke(v.getTag())).equals(day) ? v : null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // A depth-first search that returns the first match. The loop condition also stops at
        // views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = cell(((ViewGroup) v).getChildAt(i), day);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The first list row's view of the given id (the list lays out its rows). */
    static View rowView(ProjectAgentActivity a, int id) {
        View[] v = new View[1];
        // Waits until the list has laid out a row. findViewById returns the first match in
        // traversal order, which is the first row.
        waitUntil(() -> (v[0] = a.getmListView().findViewById(id)) != null);
        return v[0];
    }

    /** The highlighted option of an opened filter tab. */
    static int selected(ListView list) {
        // Only laid-out children are checked. The highlighted option is recognised by the exact
        // opaque text color 0xffff6600, and the method returns -1 when no child has it.
        waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getCurrentTextColor() == 0xffff6600) {
                return i;
            }
        }
        return -1;
    }

    /** The call the activity started since the last look, or null. */
    static Intent call(android.app.Activity a) {
        Intent call = null;
        // Drains every queued started intent and keeps the last ACTION_CALL. Because of the drain,
        // later nextStarted calls see only newer intents.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            call = Intent.ACTION_CALL.equals(i.getAction()) ? i : call;
        }
        return call;
    }

    /** The text of the view shown in place of the list. */
    static String noPower(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.error_view).findViewById(R.id.loadFailInfo_title)).getText().toString();
    }

    /** Opens the role menu and taps the role. */
    static void role(ProjectAgentActivity a, String name) {
        a.findViewById(R.id.changeRoleLayout).performClick();
        ListView menu = a.findViewById(R.id.roleListview);
        View[] row = new View[1];
        // Waits until the menu lays out a row with exactly this label. If several rows match, the
        // last one is clicked.
        waitUntil(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView tv = menu.getChildAt(i).findViewById(R.id.tv);
                if (name.equals(tv.getText().toString())) {
                    row[0] = tv;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** Opens the search page as the search button does, and waits for its project list. */
    static ChooseHouseActivity search(ProjectAgentActivity a) {
        a.findViewById(R.id.search_imagebutton).performClick();
        // peek leaves the for-result intent queued, so back can later take it as the request to
        // answer.
        ChooseHouseActivity c = start(ChooseHouseActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
        ListView list = c.findViewById(R.id.search_house_lv);
        waitUntil(() -> list.getChildCount() > 0);
        return c;
    }

    /** Hands the search page's result back to tab 1 and waits for the list it reloads. */
    static void back(ProjectAgentActivity a, android.app.Activity callee) {
        // The search page must have finished before its result code and intent are delivered. The
        // delivery runs inside reload, so the tab's reload is awaited.
        assertTrue(callee.isFinishing());
        Intent req = shadowOf(a).getNextStartedActivity();
        reload(a, () -> shadowOf(a).receiveResult(req, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent()));
    }

    static View houseRow(ChooseHouseActivity c, int pos, int id) {
        // getChildAt counts only laid-out rows, so pos is a visible row, not an adapter position.
        return ((ListView) c.findViewById(R.id.search_house_lv)).getChildAt(pos).findViewById(id);
    }

    @Test
    public void theChannelManagersCustomersComePagedAndRefresh() throws Exception {
        ProjectAgentActivity a = tab1("13700137000");
        assertEquals("渠道经理", text(a, R.id.title_tv));
        assertEquals(View.GONE, a.findViewById(R.id.upOrDown).getVisibility());
        assertEquals(20, a.getmAdapter().getCount());
        assertEquals("赵丽", names(a).get(0));
        // The number is shown masked in the channel manager's list.
        assertEquals("150****9512", text(a, R.id.saler_phone_tv));
        assertEquals("共23批客户，其中待处理7批", text(a, R.id.head_view_tv));
        // The first page holds 20 of the 23 customers, so the footer reports 23 - 20 = 3 more.
        assertEquals("还有3条数据", text(a, R.id.xlistview_footer_hint_textview));
        a.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> a.getmAdapter().getCount() == 23);
        assertEquals("没有数据了", text(a, R.id.xlistview_footer_hint_textview));
        // A pull refresh drops the loaded extra page and starts again from the first page of 20.
        pull(a.getmListView());
        waitUntil(() -> a.getmAdapter().getCount() == 20);
        assertEquals("还有3条数据", text(a, R.id.xlistview_footer_hint_textview));
        // the unread count of the agent's messages
        tab1("13800138000");
        waitUntil(() -> main.messageBtn.getVisibility() == View.VISIBLE);
        assertEquals("5", main.messageBtn.getText().toString());
    }

    @Test
    public void eachRoleGetsItsListOrTheNoPermissionView() throws Exception {
        // a team leader without xmzy: the leader list of his projects, the leader's search
        ProjectAgentActivity leader = tab1("13600136000");
        assertEquals("队长", text(leader, R.id.title_tv));
        assertEquals("队长", main.main_tab_1.getText().toString());
        assertEquals(Arrays.asList("徐宇", "戴俊杰", "于婷", "蒋欣", "廖丽华", "许立新", "付超"), names(leader));
        leader.findViewById(R.id.search_imagebutton).performClick();
        Intent s = nextStarted(leader);
        // The read defaults to false, so the search intent must set isLeader explicitly.
        assertTrue(s.getBooleanExtra("isLeader", false));
        assertEquals("projectSaleser", s.getStringExtra("userType"));
        // a sales clerk only: no request, the no-permission view
        ProjectAgentActivity clerk = tab1("13900139000");
        // Child 5 is the no-permission view. The empty adapter shows no list was loaded for a
        // clerk.
        assertEquals(5, clerk.switcher.getDisplayedChild());
        assertEquals("很抱歉，您无渠道经理权限", noPower(clerk));
        assertEquals(0, clerk.getmAdapter().getCount());
        // channel manager, leader, living and overseas: the role menu switches the list
        ProjectAgentActivity all = tab1("13800138000");
        // The filter bar is created only after the answer, hence the null check before counting
        // its five tabs.
        waitUntil(() -> all.expandTabView != null && all.expandTabView.getChildCount() == 5);
        assertEquals("共25批客户，其中待处理7批", text(all, R.id.head_view_tv));
        // Switching role reloads the list. The living role hides the filter bar, renames the main
        // tab and shows the phone unmasked.
        reload(all, () -> role(all, "旅居专员"));
        assertEquals("旅居专员", text(all, R.id.title_tv));
        assertEquals("旅居", main.main_tab_1.getText().toString());
        assertEquals(View.GONE, all.expandTabView.getVisibility());
        assertEquals(Arrays.asList("梁永刚", "胡建国", "罗雅琴", "高春梅", "林立新"), names(all));
        assertEquals("[大理]大理洱海小镇", text(all, R.id.saler_area_tv));
        assertEquals("15894306256", text(all, R.id.saler_phone_tv));
        all.findViewById(R.id.search_imagebutton).performClick();
        // The living role's search passes listPosition 2. The read defaults to 0, so the extra
        // must be present.
        assertEquals(2, nextStarted(all).getIntExtra("listPosition", 0));
        reload(all, () -> role(all, "队长"));
        assertEquals(View.VISIBLE, all.expandTabView.getVisibility());
        assertEquals(20, all.getmAdapter().getCount());
        assertEquals("队长", main.main_tab_1.getText().toString());
        // channel manager of overseas projects only: an empty list, then the overseas list
        ProjectAgentActivity hk = tab1("85291234567");
        assertEquals("暂无客户", text(hk, R.id.empty_tv));
        reload(hk, () -> role(hk, "海外专员"));
        assertEquals(Arrays.asList("许俊杰", "谢文杰", "韩思雨", "宋嘉怡", "唐子涵"), names(hk));
        // an agent with the living role alone may still switch to it
        signIn("13800138000");
        // Replaces the saved roles with ljzy alone and builds a fresh tab under the existing main.
        // The tab opens on the no-permission view, yet its role menu still offers the living role,
        // which loads 5 rows on child 1.
        GlobalApplication.sharePreferenceUtil.setAgentRoles(Arrays.asList("ljzy"));
        ProjectAgentActivity living = start(ProjectAgentActivity.class, new Intent(main, ProjectAgentActivity.class));
        assertEquals("很抱歉，您无渠道经理权限", noPower(living));
        reload(living, () -> role(living, "旅居专员"));
        assertEquals(5, living.getmAdapter().getCount());
        assertEquals(1, living.switcher.getDisplayedChild());
    }

    @Test
    public void filtersNarrowTheListAndResetClearsThem() throws Exception {
        ProjectAgentActivity a = tab1("13800138000");
        waitUntil(() -> a.expandTabView != null && a.expandTabView.getChildCount() == 5);
        // Filters accumulate: the project narrows the list to 9, and the clerk options then shrink
        // to "all" plus that project's two clerks.
        reload(a, () -> choose(a, 2, "翡翠山庄"));
        assertEquals(9, a.getmAdapter().getCount());
        waitUntil(() -> clerks(a).equals(Arrays.asList("全部", "周文杰", "吴静")));
        reload(a, () -> choose(a, 3, "吴静"));
        assertEquals(Arrays.asList("薛敏", "卢帆"), names(a));
        reload(a, () -> choose(a, 0, "重要（B）"));
        assertEquals(2, a.getmAdapter().getCount());
        reload(a, () -> choose(a, 1, "未上门"));
        assertEquals(Arrays.asList("卢帆"), names(a));
        // One more filter leaves nothing, and the empty text names the filters rather than the
        // plain no-customers text.
        reload(a, () -> choose(a, 4, "7天内"));
        assertEquals("没有符合筛选条件的客户", text(a, R.id.empty_tv));
        // Reset clears every filter: the first page of 20 returns, and the clerk tab lists 6
        // options again.
        reload(a, () -> choose(a, 4, "重置所有筛选条件"));
        assertEquals(20, a.getmAdapter().getCount());
        waitUntil(() -> clerks(a).size() == 6);
        // a custom range from the calendar
        choose(a, 4, "自定义");
        Intent in = nextStarted(a);
        // The custom option opens the picker in range mode, with type false and no startDate yet.
        assertFalse(in.getBooleanExtra("type", true));
        assertFalse(in.hasExtra("startDate"));
        CalanderPickerActivity picker = start(CalanderPickerActivity.class, in);
        CalendarPickerView cal = picker.findViewById(R.id.calendar_view);
        tapDay(cal, day(-5));
        // The first tap only starts the range. The second tap ends it with result code 310.
        assertFalse(picker.isFinishing());
        tapDay(cal, day(0));
        assertEquals(310, shadowOf(picker).getResultCode());
        // The result is delivered against the same request intent the tab started.
        reload(a, () -> shadowOf(a).receiveResult(in, 310, shadowOf(picker).getResultIntent()));
        assertEquals(Arrays.asList("孙敏", "薛敏", "赵丽", "孙浩", "刘洋", "严军", "郑娟"), names(a));
        String range = day(-5) + " — " + day(0);
        // The chosen range replaces the fifth time option as its label, as start and end joined by
        // a dash.
        assertEquals(range, labels(options(a, 4)).get(4));
        a.expandTabView.onPressBack();
        choose(a, 4, range);
        // Choosing that label reopens the picker with both ends of the range prefilled.
        Intent again = nextStarted(a);
        assertEquals(day(-5), again.getStringExtra("startDate"));
        assertEquals(day(0), again.getStringExtra("endDate"));
    }

    @Test
    public void theDatePickerModesAndResetBeforeTheFilterBarExists() throws Exception {
        // single mode, as the deal form opens it: one tap returns the day
        signIn("13800138000");
        Intent single = new Intent(RuntimeEnvironment.getApplication(), CalanderPickerActivity.class)
                .putExtra("type", true).putExtra("date", day(-2));
        CalanderPickerActivity one = start(CalanderPickerActivity.class, single);
        CalendarPickerView cal = one.findViewById(R.id.calendar_view);
        // In single mode the "date" extra becomes the preselected day, and a single tap returns
        // 210 with the new day.
        assertEquals(day(-2), new SimpleDateFormat("yyyy-MM-dd").format(cal.getSelectedDate()));
        tapDay(cal, day(3));
        assertEquals(210, shadowOf(one).getResultCode());
        assertEquals(day(3), shadowOf(one).getResultIntent().getStringExtra("date"));
        // leaving the range picker without a range: 410, the time filter keeps its preset
        ProjectAgentActivity a = tab1("13700137000");
        waitUntil(() -> a.expandTabView != null && a.expandTabView.getChildCount() == 5);
        reload(a, () -> choose(a, 4, "3天内"));
        choose(a, 4, "自定义");
        Intent in = nextStarted(a);
        CalanderPickerActivity range = start(CalanderPickerActivity.class, in);
        range.findViewById(R.id.topbar_goback_btn).performClick();
        // Leaving by the back button returns 410 with no data. The time filter's highlight stays
        // on option 1, the preset chosen before.
        assertEquals(410, shadowOf(range).getResultCode());
        shadowOf(a).receiveResult(in, 410, null);
        assertEquals(1, selected(options(a, 4)));
        a.expandTabView.onPressBack();
        reload(a, () -> choose(a, 0, "紧急（A）"));
        assertEquals(Arrays.asList("刘洋"), names(a));
        // the main screen resumes after another agent signed in: tab 1 of a clerk has no filter bar
        signIn("13900139000");
        // A controller is used so main can be paused and resumed after the next sign-in.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ProjectAgentActivity clerk = start(ProjectAgentActivity.class, new Intent(mc.get(), ProjectAgentActivity.class));
        waitUntil(() -> clerk.switcher.getDisplayedChild() == 5);
        signIn("13700137000");
        mc.pause().resume();
        // After another agent signs in and main resumes, the clerk's tab stays on the
        // no-permission view.
        assertEquals(5, clerk.switcher.getDisplayedChild());
    }

    @Test
    public void searchAProjectAKeywordOrAShortcut() throws Exception {
        ProjectAgentActivity a = tab1("13800138000");
        waitUntil(() -> a.expandTabView != null && a.expandTabView.getChildCount() == 5);
        ChooseHouseActivity c = search(a);
        Intent in = shadowOf(a).peekNextStartedActivityForResult().intent;
        // A first search carries an empty selectedId and isMyfollow 0.
        assertEquals("", in.getStringExtra("selectedId"));
        assertEquals(0, in.getIntExtra("isMyfollow", -1));
        assertEquals("项目楼盘", text(c, R.id.topbar_title));
        assertEquals(View.VISIBLE, c.findViewById(R.id.my_follow_ly).getVisibility());
        assertEquals("碧海湾花园", ((TextView) houseRow(c, 0, R.id.search_house_name_tv)).getText().toString());
        assertEquals("累计16批用户", ((TextView) houseRow(c, 0, R.id.search_house_details_tv)).getText().toString());
        assertEquals("未报备2批", ((TextView) houseRow(c, 0, R.id.search_house_count_tv)).getText().toString());
        assertEquals("未分配3批", ((TextView) houseRow(c, 0, R.id.noAllotCount_tv)).getText().toString());
        type(c, R.id.edit_keyword, "刘");
        click(c, R.id.btn_search);
        back(a, c);
        assertEquals(Arrays.asList("刘洋", "刘宇"), names(a));
        // a project row, with the keyword kept
        ChooseHouseActivity c2 = search(a);
        assertEquals("刘", text(c2, R.id.edit_keyword));
        ListView houses = c2.findViewById(R.id.search_house_lv);
        houses.performItemClick(houses.getChildAt(1), 1, 1);
        back(a, c2);
        assertEquals(Arrays.asList("刘宇"), names(a));
        // the shortcuts of a project row
        ChooseHouseActivity c3 = search(a);
        assertEquals(View.VISIBLE, houseRow(c3, 1, R.id.item_img).getVisibility());
        type(c3, R.id.edit_keyword, "");
        // The keyword is cleared first. The first project's count shortcuts then filter the list:
        // the unreported count leaves 2 customers and the unallocated count leaves 3.
        houseRow(c3, 0, R.id.search_house_count_tv).performClick();
        back(a, c3);
        assertEquals(Arrays.asList("赵丽", "孙浩"), names(a));
        ChooseHouseActivity c4 = search(a);
        houseRow(c4, 0, R.id.noAllotCount_tv).performClick();
        back(a, c4);
        assertEquals(Arrays.asList("赵丽", "孙浩", "侯俊杰"), names(a));
        // my follow-ups only, in the project still chosen
        ChooseHouseActivity c5 = search(a);
        // The follow-up toggle keeps the chosen project, and the header recounts only the agent's
        // own follow-ups.
        c5.findViewById(R.id.my_follow_ly).performClick();
        back(a, c5);
        assertFalse(names(a).contains("赵丽"));
        assertEquals("共14批客户，其中待处理1批", text(a, R.id.head_view_tv));
    }

    @Test
    public void callARowsCustomerOrCopyTheContact() throws Exception {
        ProjectAgentActivity a = tab1("13700137000");
        // The popup shows the unmasked number of the first row's customer.
        rowView(a, R.id.phone_imgbtn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View v = pop.getContentView();
        assertEquals("联系客户：赵丽", ((TextView) v.findViewById(R.id.contact_man)).getText().toString());
        assertEquals("15019509512", ((TextView) v.findViewById(R.id.call_submit)).getText().toString());
        // Clearing earlier toasts ensures the toast read next comes from the copy. The copy puts
        // "name number" on the app's clipboard and closes the popup.
        ShadowToast.reset();
        v.findViewById(R.id.call_content).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赵丽 15019509512", GlobalApplication.clipboard.getText().toString());
        assertFalse(pop.isShowing());
        // no permission yet: asked for, denied, nothing dialled
        String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS};
        rowView(a, R.id.phone_imgbtn).performClick();
        // Without CALL_PHONE the submit asks for both permissions. Denying them leaves no
        // ACTION_CALL, and call also drains the queue.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.call_submit).performClick();
        assertEquals(Arrays.asList(perms), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(call(a));
        // granted: the call starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        a.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:15019509512", call(a).getDataString());
    }
}
