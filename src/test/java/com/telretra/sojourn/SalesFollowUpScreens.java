package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the sales follow-up screens share: reading rows, handing results back. */
abstract class SalesFollowUpScreens extends AppTest {

    /** The view a list shows at position (headers included). */
    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The one view of the screen showing just s (e.g. a button without an id). */
    static View byText(Activity a, String s) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !s.equals(((TextView) v).getText().toString()));
        assertEquals(s, 1, found.size());
        return found.get(0);
    }

    /** Waits for a to start an activity for a result, checks its class and request code. */
    static Intent startedForResult(Activity a, Class<?> type, int requestCode) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(requestCode, next[0].requestCode);
        return next[0].intent;
    }

    /** Hands what the finished child set back to the parent that started it with started. */
    static void returnTo(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A request of another agent to the server (form POST), its envelope. */
    JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
