/*
 * Drives the template list and its add and edit screen against the test server, and compares the
 * rows on screen with the templates the server stores for the phone. The openAdd helper runs an
 * action that must start the add screen with request code 400, then starts it. The submit helper
 * types, submits, waits for the add screen to finish and feeds its result back to the list. The
 * pump and drag helpers replay a long press and a move on a row's handle while advancing the clock
 * in small steps, so that the list's timed callbacks fire as they would for a finger.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.TemplateEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own follow-up templates (roleType 3); picking one for a follow-up (roleType 1 or 2). */
public class TemplateActivityTest extends AppTest {

    private static ListView list(TemplateActivity t) {
        return t.findViewById(android.R.id.list);
    }

    private static List<String> rows(TemplateActivity t) {
        List<String> out = new ArrayList<>();
        // Before the first load the adapter is null, which reads as an empty list.
        for (int i = 0; list(t).getAdapter() != null && i < list(t).getAdapter().getCount(); i++) {
            out.add((String) list(t).getAdapter().getItem(i));
        }
        return out;
    }

    private static View row(TemplateActivity t, int i) {
        // A null convertView makes the adapter build a fresh row, independent of what is laid out.
        return list(t).getAdapter().getView(i, null, list(t));
    }

    private static void tap(TemplateActivity t, int i) {
        list(t).performItemClick(row(t, i), i, i);
    }

    /**
     * This returns one field of each stored template, in the server's order, for comparison with
     * the rows.
     */
    private List<String> stored(String phone, String key) {
        JSONArray a = server.templates(phone);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i).optString(key));
        }
        return out;
    }

    /** Sends what TemplateAddActivity answers back to the list, as the system does. */
    private static TemplateAddActivity openAdd(TemplateActivity t, Runnable action) {
        action.run();
        ShadowActivity.IntentForResult next = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(400, next.requestCode);
        return start(TemplateAddActivity.class, next.intent);
    }

    private static void submit(TemplateActivity t, TemplateAddActivity add, String text) {
        type(add, R.id.customerFollow_tv, text);
        click(add, R.id.btn_submit);
        waitUntil(add::isFinishing);
        // The add screen's own intent is the one the list started, so receiveResult finds request
        // code 400 for it.
        shadowOf(t).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** Runs the main looper's tasks for ms of clock time, each task a few ms apart like frames (bounded). */
    private static void pump(long ms) {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // The 3000-task cap ends the loop even if tasks keep rescheduling themselves.
        for (int n = 0; n < 3000; n++) {
            if (l.isIdle()) {
                long next = l.getNextScheduledTaskTime().toMillis();
                // When no task is scheduled (time 0) or the next one falls past the window,
                // pumping stops early.
                if (next == 0 || next > end) {
                    break;
                }
                // When idle, the clock jumps straight to the next task rather than stepping toward
                // it.
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
            }
            l.runOneTask();
            // Each task is followed by 4 ms, so repeated callbacks see time pass between runs.
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
        }
        // The clock always ends at the window's end, even after an early stop.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** Long-presses row from's drag handle and moves it onto row to, as a finger does. */
    private static void drag(TemplateActivity t, int from, int to) {
        // Running pending layout first gives rows their screen positions.
        pump(100);
        View handle = list(t).getChildAt(from).findViewById(R.id.drag_ll);
        View target = list(t).getChildAt(to);
        int[] a = new int[2];
        int[] b = new int[2];
        handle.getLocationOnScreen(a);
        target.getLocationOnScreen(b);
        float x = a[0] + handle.getWidth() / 2f;
        float y = a[1] + handle.getHeight() / 2f;
        // The finger ends 80% down the target row when moving down, or 20% down when moving up,
        // which places it on the far side of that row.
        float ty = b[1] + target.getHeight() * (to > from ? 0.8f : 0.2f);
        long down = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A full second with no movement makes the down a long press.
        pump(1000);
        // The move is made in ten even steps, 50 ms apart.
        for (int i = 1; i <= 10; i++) {
            t.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (ty - y) * i / 10, 0));
            pump(50);
        }
        t.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, ty, 0));
        // After the lift, pumping lets the new order be sent to the server.
        pump(1000);
    }

    @Test
    public void ownTemplatesAreAddedEditedDeletedAndReordered() throws Exception {
        String phone = "13800138000";
        signIn(phone);
        MySelfActivity me = start(MySelfActivity.class);
        // Called with null, as a click handler would be called, so that the list screen is
        // started.
        me.showTemplate(null);
        TemplateActivity t = start(TemplateActivity.class, nextStarted(me));
        waitUntil(() -> rows(t).size() == 3);
        assertEquals(stored(phone, "followTemplate"), rows(t));

        // In normal mode the bottom button opens the add screen.
        TemplateAddActivity add = openAdd(t, () -> click(t, R.id.btn_submit));
        assertEquals("添加模板", text(add, R.id.topbar_title));
        submit(t, add, "客户要求周末看房，提前一天电话确认。");
        waitUntil(() -> rows(t).size() == 4);
        assertEquals("客户要求周末看房，提前一天电话确认。", rows(t).get(3));
        assertEquals(stored(phone, "followTemplate"), rows(t));

        // In normal mode a row tap opens the edit screen filled with that row's text.
        TemplateAddActivity edit = openAdd(t, () -> tap(t, 0));
        assertEquals("编辑模板", text(edit, R.id.topbar_title));
        assertEquals(rows(t).get(0), text(edit, R.id.customerFollow_tv));
        submit(t, edit, "已电话联系客户，约定周六上午到访。");
        waitUntil(() -> rows(t).get(0).equals("已电话联系客户，约定周六上午到访。"));
        assertEquals(stored(phone, "followTemplate"), rows(t));

        // The top bar tool switches the list into delete mode, which relabels the bottom button;
        // the two taps then select rows 1 and 2.
        click(t, R.id.topbar_tools);
        assertEquals("确认删除", text(t, R.id.btn_submit));
        tap(t, 1);
        tap(t, 2);
        // the reload after the delete fails: no row is shown whose template is gone (a tap on it threw)
        String reload = Define.URL_PRIVATE_TEMPLATE;
        // Port 1 refuses connections, so the reload after the delete fails while the delete itself
        // has already succeeded.
        Define.URL_PRIVATE_TEMPLATE = "http://localhost:1/";
        ShadowToast.reset();
        click(t, R.id.btn_submit);
        waitUntil(() -> t.findViewById(R.id.loadFailRl) != null);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(0, rows(t).size());
        Define.URL_PRIVATE_TEMPLATE = reload;
        t.findViewById(R.id.loadFailRl).performClick();
        // Restoring the address and tapping the failure layout reloads the two remaining rows, and
        // the button returns to its add label.
        waitUntil(() -> rows(t).size() == 2);
        assertEquals("添加模板", text(t, R.id.btn_submit));
        List<String> ids = stored(phone, "followTemplateId");
        // T1 is kept, and the second id is whatever the server assigned to the template added
        // above.
        assertEquals(Arrays.asList("T1", ids.get(1)), ids);
        assertEquals(stored(phone, "followTemplate"), rows(t));

        drag(t, 0, 1);
        // The drag swaps the server's order, not just the rows on screen.
        waitUntil(() -> stored(phone, "followTemplateId").equals(Arrays.asList(ids.get(1), "T1")));
        assertEquals(stored(phone, "followTemplate"), rows(t));
    }

    @Test
    public void aFailedAddCanBeSentAgainAndAnEmptyOneIsRefused() throws Exception {
        signIn("13800138000");
        TemplateAddActivity add = start(TemplateAddActivity.class, new Intent().putExtra("isAdd", true));
        assertEquals("模板内容不能为空", toastAfter(() -> click(add, R.id.btn_submit)));
        StringBuilder tooLong = new StringBuilder();
        // Appending two characters at a time stops at 402, the first length over 400.
        while (tooLong.length() <= 400) {
            tooLong.append("客户");
        }
        type(add, R.id.customerFollow_tv, tooLong.toString());
        assertEquals("模板内容不能超过400字", toastAfter(() -> click(add, R.id.btn_submit)));
        type(add, R.id.customerFollow_tv, "客户已交定金，跟进签约时间。");
        click(add, R.id.btn_submit);
        waitUntil(add::isFinishing);
        // Success finishes with result code 400, and the template is stored after the three
        // existing ones, at index 3.
        assertEquals(400, shadowOf(add).getResultCode());
        assertEquals("客户已交定金，跟进签约时间。", stored("13800138000", "followTemplate").get(3));

        // an edit left as it was closes without a request or a result
        TemplateEntity t1 = new TemplateEntity();
        t1.followTemplateId = "T1";
        t1.followTemplate = stored("13800138000", "followTemplate").get(0);
        TemplateAddActivity edit = start(TemplateAddActivity.class, new Intent().putExtra("isAdd", false).putExtra("entity", t1));
        click(edit, R.id.btn_submit);
        // Unchanged text closes the screen with RESULT_CANCELED, so the list has nothing to
        // reload.
        assertEquals(true, edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void afterANetworkFailureATapLoadsTheList() throws Exception {
        signIn("13800138000");
        // An unreachable address makes the first load fail and show the failure layout.
        pointAt("http://127.0.0.1:1");
        TemplateActivity t = start(TemplateActivity.class, new Intent().putExtra("roleType", "3"));
        waitUntil(() -> t.findViewById(R.id.loadFailRl) != null);
        pointAt(server.url());
        t.findViewById(R.id.loadFailRl).performClick();
        waitUntil(() -> rows(t).size() == 3);
        assertNull(t.findViewById(R.id.loadFailRl));
        // Role type 3 shows the group bar once the list has loaded.
        assertEquals(View.VISIBLE, t.findViewById(R.id.group_ll).getVisibility());
    }

    @Test
    public void pickingATemplateWhileWritingAFollowUpReturnsIt() throws Exception {
        signIn("13900139000");
        // as HouseSalerResultActivity.chooseHouseTemplate asks for a sales clerk
        TemplateActivity pick = start(TemplateActivity.class, new Intent().putExtra("roleType", "1"));
        waitUntil(() -> rows(pick).size() == 5);
        // Only some rows carry the public marker, and picking mode hides the group bar.
        assertEquals(View.GONE, row(pick, 1).findViewById(R.id.public_item).getVisibility());
        assertEquals(View.VISIBLE, row(pick, 2).findViewById(R.id.public_item).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.group_ll).getVisibility());
        tap(pick, 3);
        assertEquals(true, pick.isFinishing());
        // In picking mode a tap returns the tapped template with result code 200 and finishes the
        // screen.
        assertEquals(200, shadowOf(pick).getResultCode());
        TemplateEntity chosen = (TemplateEntity) shadowOf(pick).getResultIntent().getSerializableExtra("entity");
        assertEquals("T102", chosen.followTemplateId);
        assertEquals(rows(pick).get(3), chosen.followTemplate);

        signIn("13800138000");
        TemplateActivity commissioner = start(TemplateActivity.class, new Intent().putExtra("roleType", "2"));
        // Role type 2 under another account lists six templates, and its first row is T1.
        waitUntil(() -> rows(commissioner).size() == 6);
        tap(commissioner, 0);
        assertEquals("T1", ((TemplateEntity) shadowOf(commissioner).getResultIntent().getSerializableExtra("entity")).followTemplateId);
        assertEquals("报备客户信息完整，已与开发商确认有效。", rows(commissioner).get(3));
    }
}
