/*
 * Launches the app as the launcher would, advances the main looper two seconds, and checks which
 * screen the splash opens next. Without a saved user the splash opens login. After a roles answer
 * it opens the main screen. When the roles answer lacks its roles field, is an error, or never
 * comes, it opens login again. Some tests point Define.URL_AGENT_ROLE_V2 at other endpoints to get
 * those answers.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    private StartActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must resolve to StartActivity.
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return start(StartActivity.class, intent);
    }

    @Test
    public void withoutSavedUserTheLoginScreenOpens() {
        StartActivity splash = launch();
        // idleFor moves the clock two seconds, which runs the splash's delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
        AgentLoginActivity login = start(AgentLoginActivity.class, next);
        assertTrue(login.findViewById(R.id.editPhone) instanceof EditText);
        assertTrue(login.findViewById(R.id.editPassword) instanceof EditText);
    }

    @Test
    public void savedUserGetsTheServersRolesAndTheMainScreen() throws Exception {
        signIn("13900139000");
        // A stale stored role is planted here. Afterwards it is gone, and the server's role is
        // set, so the stored roles are replaced, not merged.
        GlobalApplication.sharePreferenceUtil.setAgentRoles(Arrays.asList("xmzy"));
        StartActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash finishes itself so that it does not stay under the main screen.
        assertTrue(splash.isFinishing());
        assertTrue(GlobalApplication.sharePreferenceUtil.getAgentRoles("sale"));
        assertFalse(GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy"));
    }

    /** A roles answer without the roles field, or an error answer: the login screen opens, not a stuck splash. */
    @Test
    public void rolesAnswerWithoutRolesOpensTheLoginScreen() throws Exception {
        signIn("13900139000");
        // an endpoint that answers the same token with other fields
        Define.URL_AGENT_ROLE_V2 = Define.URL_GET_BINDING_STATUS;
        StartActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AgentLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // an error answer (resultCode 0) to the roles request: the login screen opens too
        Define.URL_AGENT_ROLE_V2 = Define.URL_AGENT_LOGIN;
        StartActivity again = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AgentLoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** No answer (-101): the network message, then one login screen, whose auto-login fails the same way. */
    @Test
    public void offlineStartLeavesOneLoginScreen() throws Exception {
        signIn("13800138000");
        // With the server stopped, every request gets no answer.
        server.stop();
        StartActivity splash = launch();
        // Toasts are reset after the launch, so only those from the delayed start and from the
        // login screen are counted.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
        String offline = splash.getString(R.string.gobal_tip_network_request_timed_out);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        AgentLoginActivity login = start(AgentLoginActivity.class, next);
        // A second identical toast comes from the login screen's own auto-login attempt.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // That failure starts nothing further and leaves login open, so exactly one login screen
        // remains.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
