/*
 * Tests the server picker. Choosing row 2 stores the choice, sets Define.IP, rebuilds the endpoint
 * URLs, and restarts the app from StartActivity with the task cleared. Reopening the picker then
 * shows the stored row checked.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Switching servers: the choice is stored and applied; nothing is requested from those hosts here. */
public class ChangeIPActivityTest extends AppTest {

    /**
     * A row counts as checked when its check image is VISIBLE in a freshly built row view.
     */
    private static boolean checked(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.conditionRadionCheckedImg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void chosenServerIsStoredAppliedAndTheAppRestarts() {
        Intent caller = new Intent().putExtra("conditionTitle", "选择服务器");
        ChangeIPActivity screen = start(ChangeIPActivity.class, caller);
        ListView list = screen.findViewById(R.id.condition_radio_list);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(checked(list, 0));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("正式站", ((TextView) row.findViewById(R.id.conditionRadionItemText)).getText().toString());
        String local = Define.URL_AGENT_LOGIN;
        // The click goes through the list's item-click handling with position 2 and id 2.
        list.performItemClick(row, 2, 2);
        assertEquals(2, GlobalApplication.sharePreferenceUtil.GetDebugIP());
        assertEquals(2, Define.IP);
        // the endpoints are rebuilt from the bases changeIP chose (no request is made to them here)
        assertFalse(Define.URL_AGENT_LOGIN.equals(local));
        assertEquals(Define.URL_AGENT_ACCOUNT + "/api/mobile/accountService/checkLogin", Define.URL_AGENT_LOGIN);
        Intent restart = nextStarted(screen);
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        // Points the app back at the local backend, whose bases the choice replaced, before the
        // picker is reopened.
        pointAt(server.url());
        ChangeIPActivity again = start(ChangeIPActivity.class, caller);
        ListView list2 = again.findViewById(R.id.condition_radio_list);
        // The reopened picker reads the stored choice, so row 2 is checked and row 0 is not.
        assertTrue(checked(list2, 2) && !checked(list2, 0));
    }
}
