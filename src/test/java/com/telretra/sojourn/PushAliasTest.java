/*
 * Checks the push alias and tags set at login and cleared at logout, by reading the push clients'
 * own state. For JPush that is JPushInterface's static alias and tags fields, read through
 * ReflectionHelpers; with GlobalApplication.isMiui set it is MiPushClient's alias and topic lists.
 * logIn goes through AgentLoginActivity and expects MainActivity next. logOut confirms
 * MySelfActivity's dialog and expects the login screen.
 */
package com.telretra.sojourn;

import android.app.Application;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.entity.AgentEntity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

/** The push alias and tags at login and logout (JPush, or MiPush on MIUI). */
public class PushAliasTest extends AppTest {

    /**
     * Context for the MiPushClient calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void logIn(String phone) {
        // no saved user (SharePreferenceUtil's instance outlives a test's application)
        GlobalApplication.CURRENT_USER = new AgentEntity();
        GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
        AgentLoginActivity login = start(AgentLoginActivity.class);
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPassword, "123456");
        click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    private void logOut() {
        MySelfActivity me = start(MySelfActivity.class);
        me.logOut(null);
        // logOut(null) only opens the confirm dialog; its ok button completes the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(AgentLoginActivity.class.getName(), nextStarted(me).getComponent().getClassName());
    }

    @Test
    public void loginSetsTheAliasAndTagsAndLogoutResetsThem() {
        logIn("13800138000");
        assertEquals("13800138000", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        // After login the tags carry a login tag, a city tag and a version tag.
        assertEquals(new HashSet<>(Arrays.asList("alreadyLogin", "city_756", "version_1_0")), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
        logOut();
        // Logout puts the unLogin marker in place of the alias and keeps only it and the version
        // tag.
        assertEquals("unLogin", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        assertEquals(new HashSet<>(Arrays.asList("unLogin", "version_1_0")), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
    }

    @Test
    public void onMiuiTheyGoThroughMiPush() {
        GlobalApplication.isMiui = true;
        // Subscribing to unLogin first sets the logged-out state, so the test can see login drop
        // that topic and logout restore it.
        MiPushClient.subscribe(app, "unLogin", null);
        logIn("13900139000");
        assertEquals(Arrays.asList("13900139000"), MiPushClient.getAllAlias(app));
        // Through MiPush the version tag is not among the topics.
        assertEquals(Arrays.asList("alreadyLogin", "city_756"), MiPushClient.getAllTopic(app));
        logOut();
        // Logout leaves no MiPush alias at all.
        assertEquals(Arrays.asList(), MiPushClient.getAllAlias(app));
        assertEquals(Arrays.asList("unLogin"), MiPushClient.getAllTopic(app));
    }
}
