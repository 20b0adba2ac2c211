package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.server.Backend;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh in-process replacement of the backend, with
 * Define pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend server;

    @Before
    public void startServer() throws Exception {
        // The app's singletons outlive the application Robolectric makes for each test.
        ReflectionHelpers.setStaticField(SharePreferenceUtil.class, "sInstance", null);
        GlobalApplication.sharePreferenceUtil = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), Define.SAVE_USER);
        GlobalApplication.CURRENT_USER = GlobalApplication.sharePreferenceUtil.getAgent();
        MainActivity.instance = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = Backend.start(0);
        pointAt(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The setting that points the app at a server on this machine. */
    static void pointAt(String base) {
        Define.URL_AGENT_ACCOUNT = base;
        Define.URL_XINGFUKE = base;
        Define.URL_PUSH = base;
        Define.onRefreshUrl();
        Define.UPDATE_SERVER = base + "/dl/xfk/";
        Define.URL_FILE_SERVER = base;
        Define.URL_NEW_HOUSE_IMG = base;
    }

    /** The seed file's data, to edit before restartOn. */
    protected static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(Backend.SEED)), StandardCharsets.UTF_8));
    }

    /** Restarts the backend on an edited copy of the seed and points the app at it. */
    protected void restartOn(JSONObject seed) throws Exception {
        Path f = Files.createTempFile("seed", ".json");
        Files.write(f, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = Backend.start(0, f.toString());
        pointAt(server.url());
    }

    /** Restarts the backend on a seed copy where these customers have no follow entries yet. */
    protected void noFollows(String... applyIds) throws Exception {
        JSONObject seed = seed();
        JSONArray cs = seed.getJSONArray("customers");
        for (int i = 0; i < cs.length(); i++) {
            if (Arrays.asList(applyIds).contains(cs.getJSONObject(i).getString("applyId"))) {
                cs.getJSONObject(i).put("follows", new JSONArray());
            }
        }
        restartOn(seed);
    }

    /** A user saved by an earlier login, as the app finds it on its next start. */
    protected AgentEntity signIn(String phone) throws Exception {
        JSONObject a = server.agent(phone);
        AgentEntity agent = JSONHelper.parseObject(a, AgentEntity.class);
        agent.agentTel = phone;
        agent.agentLoginPassword = a.optString("password");
        agent.agentToken = server.token(phone);
        GlobalApplication.sharePreferenceUtil.setAgent(agent);
        GlobalApplication.CURRENT_USER = agent;
        JSONArray roles = a.getJSONArray("roles");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < roles.length(); i++) {
            list.add(roles.getString(i));
        }
        GlobalApplication.sharePreferenceUtil.setAgentRoles(list);
        return agent;
    }

    /** Runs the main looper until the condition holds (answers arrive from AQuery's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Waits for the activity to start another one and returns that intent (the system's permission dialog aside). */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String s) {
        ((TextView) activity.findViewById(id)).setText(s);
    }

    /** The first TextView under v that shows just s (e.g. a row without an id). */
    protected static View withText(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void press(Activity a, String text) {
        assertTrue(withText(a.getWindow().getDecorView(), text).performClick());
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue(v.performClick());
    }
}
