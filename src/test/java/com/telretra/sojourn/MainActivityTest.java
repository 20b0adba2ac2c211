/*
 * Exercises MainActivity's tab host and the profile tab, starting from a signed-in agent.
 * Robolectric only keeps TabHost tabs without running them, so tab() starts each tab's intent in
 * the LocalActivityManager. returnResult() routes a finished sub-screen's result to its tab by
 * calling Activity.dispatchActivityResult with the tab's tag. The @Before step turns off an
 * SDK-sandbox flag before any tab is started. Tests cover tab switching and leaving with a double
 * back, a filter reset after another agent signs in, and profile edits checked on both the server
 * and the saved agent. The rest cover a password change and logging out.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telretra.sojourn.app.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its fifth tab, the own profile (MySelfActivity runs inside MainActivity). */
public class MainActivityTest extends AppTest {

    @Before
    public void freshState() {
        // Robolectric's ActivityThread has no system context for the SDK-sandbox check with which
        // LocalActivityManager launches an activity; the app has no sandbox activities.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        // Copies the current flags into a fake, turns off just this one, and installs the fake as
        // the static FEATURE_FLAGS.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /**
     * Checks the tab's button and starts the tab's intent in MainActivity's LocalActivityManager,
     * as TabHost does (Robolectric's TabHost only keeps the tabs).
     */
    private static Activity tab(MainActivity main, int button, String tag) {
        ((RadioButton) main.findViewById(button)).performClick();
        // The button must switch the host to the matching tag; a mismatch fails here before
        // anything is started.
        assertEquals(tag, main.tabHost.getCurrentTabTag());
        // TabSpec exposes no getter for its content, so the intent is read through the shadows.
        Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(main.tabHost)).getCurrentTabSpec())).getContentAsIntent();
        main.getLocalActivityManager().startActivity(tag, content);
        // The running child is looked up by the same tag, so tests can call into the tab's
        // activity directly.
        return main.getLocalActivityManager().getActivity(tag);
    }

    /** Clicks the profile row that shows id's value, or the row with text s. */
    private static Intent openFrom(MySelfActivity me, int id, String s) {
        // A nonzero id names the value view, and its parent is the clickable row; with id 0 the
        // row is found by its text.
        View row = id != 0 ? (View) me.findViewById(id).getParent() : withText(me.getWindow().getDecorView(), s);
        // performClick returns true only when the row has a click listener, so a dead row fails
        // here.
        assertTrue(row.performClick());
        return nextStarted(me);
    }

    /** As ActivityGroup does: the result of a screen the tab started goes to that tab's activity. */
    private static void returnResult(MainActivity main, String tag, int requestCode, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        // dispatchActivityResult is hidden API, so it is called by reflection; the tag is passed
        // as the who argument and the ComponentCaller is null.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, tag), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
                ClassParameter.from(Class.forName("android.app.ComponentCaller"), null),
                ClassParameter.from(String.class, "result"));
    }

    @Test
    public void fiveTabsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        signIn("13800138000");
        MainActivity main = start(MainActivity.class);
        // The loop starts at tab 2 and ends at tab 1, so every tab is reached from another one.
        int[] buttons = {R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5, R.id.main_tab_1};
        Class<?>[] screens = {ProjectSalesActivity.class, SalerOutOfTimeListActivity.class, PushNotificationsActivity.class,
                MySelfActivity.class, ProjectAgentActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The tag for index i is tab_((i+1)%5+1): i=0 gives tab_2, and i=4 gives 5%5+1, which
            // is tab_1.
            Activity screen = tab(main, buttons[i], "tab_" + ((i + 1) % 5 + 1));
            assertTrue(screens[i].isInstance(screen));
            // The checked tab's label takes the highlight color.
            assertEquals(main.getResources().getColor(R.color.main_text_hl), ((RadioButton) main.findViewById(buttons[i])).getCurrentTextColor());
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only warns with a toast; the second one starts the home screen.
        assertEquals("再按一次返回键回到桌面", toastAfter(() -> main.dispatchKeyEvent(back)));
        main.dispatchKeyEvent(back);
        assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
    }

    /** Another agent's login resets tab 1's filters on the next return to the main screen, not on every one. */
    @Test
    public void anotherAgentsLoginResetsTheFiltersOnce() throws Exception {
        signIn("13800138000");
        // Built through a controller, so the main screen can be paused and resumed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ProjectAgentActivity tab1 = (ProjectAgentActivity) tab(c.get(), R.id.main_tab_1, "tab_1");
        // Waits for tab 1's filter bar to have its five children before choosing a filter.
        waitUntil(() -> tab1.expandTabView != null && tab1.expandTabView.getChildCount() == 5);
        ProjectAgentActivityTest.reload(tab1, () -> ProjectAgentActivityTest.choose(tab1, 0, "重要（B）"));
        signIn("13700137000");
        // Resuming after a different agent has signed in clears the level filter to empty.
        c.pause().resume();
        assertEquals("", ReflectionHelpers.getField(tab1, "level"));
        ProjectAgentActivityTest.reload(tab1, () -> ProjectAgentActivityTest.choose(tab1, 0, "重要（B）"));
        // Another resume with the same agent keeps the chosen b.
        c.pause().resume();
        assertEquals("b", ReflectionHelpers.getField(tab1, "level"));
    }

    @Test
    public void profileShowsTheSavedUserAndEditsNicknameRealNameAndGender() throws Exception {
        signIn("13900139000");
        MainActivity main = start(MainActivity.class);
        MySelfActivity me = (MySelfActivity) tab(main, R.id.main_tab_5, "tab_5");
        // The profile shows the signed-in agent's stored phone, nickname and gender.
        assertEquals("13900139000", text(me, R.id.userPhone));
        assertEquals("李娜", text(me, R.id.nickname));
        assertEquals("女", text(me, R.id.gender));

        // Nickname and real name are both edited in UpdateNameActivity, which opens prefilled with
        // the current value.
        UpdateNameActivity nick = start(UpdateNameActivity.class, openFrom(me, R.id.nickname, null));
        assertEquals("李娜", text(nick, R.id.edit_name));
        type(nick, R.id.edit_name, "娜娜");
        assertEquals("昵称修改成功", toastAfter(() -> click(nick, R.id.submit_button)));
        // The tab gets the edit's result under request 1; the new nickname then shows on the tab
        // and is stored on the server.
        returnResult(main, "tab_5", 1, nick);
        assertEquals("娜娜", text(me, R.id.nickname));
        assertEquals("娜娜", server.agent("13900139000").getString("agentName"));

        UpdateNameActivity real = start(UpdateNameActivity.class, openFrom(me, R.id.real_name, null));
        assertEquals("修改姓名", text(real, R.id.TopbarTitle));
        type(real, R.id.edit_name, "李娜娜");
        assertEquals("姓名修改成功", toastAfter(() -> click(real, R.id.submit_button)));
        returnResult(main, "tab_5", 1, real);
        assertEquals("李娜娜", text(me, R.id.real_name));
        assertEquals("李娜娜", server.agent("13900139000").getString("agentRealName"));
        // Changing the real name leaves the nickname as it was.
        assertEquals("娜娜", server.agent("13900139000").getString("agentName"));

        ConditionRadioActivity gender = start(ConditionRadioActivity.class, openFrom(me, R.id.gender, null));
        ListView list = gender.findViewById(R.id.condition_radio_list);
        View male = list.getAdapter().getView(0, null, list);
        assertEquals("男", ((TextView) male.findViewById(R.id.conditionRadionItemText)).getText().toString());
        list.performItemClick(male, 0, 0);
        // The gender is saved only when the chosen option's result reaches the tab, so the toast
        // is awaited around returnResult. Because returnResult declares Exception, the lambda
        // wraps it.
        assertEquals("性别修改成功", toastAfter(() -> {
            try {
                returnResult(main, "tab_5", 1, gender);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        assertEquals("男", text(me, R.id.gender));
        // Male is stored as 0, both on the server and in the saved agent.
        assertEquals("0", server.agent("13900139000").getString("agentSex"));
        assertEquals("0", GlobalApplication.sharePreferenceUtil.getAgent().agentSex);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        signIn("13700137000");
        MainActivity main = start(MainActivity.class);
        MySelfActivity me = (MySelfActivity) tab(main, R.id.main_tab_5, "tab_5");
        UpdatePasswordActivity pw = start(UpdatePasswordActivity.class, openFrom(me, 0, "修改密码"));
        type(pw, R.id.editOldPassword, "123456");
        type(pw, R.id.editNewPassword, "abc12345");
        type(pw, R.id.editRepeatPassword, "abc12345");
        assertEquals("密码修改成功", toastAfter(() -> click(pw, R.id.submit_button)));
        assertTrue(pw.isFinishing());
        // Success finishes the screen, and the server now holds the new password.
        assertEquals("abc12345", server.agent("13700137000").getString("password"));
        // the next login (the stored credentials) uses the new password
        AgentLoginActivity login = start(AgentLoginActivity.class);
        // With stored credentials the login screen moves on to MainActivity, and the stored
        // password is the new one.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("abc12345", GlobalApplication.sharePreferenceUtil.getAgent().agentLoginPassword);
    }

    @Test
    public void logOutClearsTheSavedUserAndPushAliasAndShowsTheLoginScreen() throws Exception {
        signIn("13800138000");
        MainActivity main = start(MainActivity.class);
        // Starting MainActivity sets the push alias to the agent's phone number.
        assertEquals("13800138000", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        MySelfActivity me = (MySelfActivity) tab(main, R.id.main_tab_5, "tab_5");
        press(me, "退出登录");
        // Logging out asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent next = nextStarted(me);
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with isLogin false.
        assertFalse(next.getBooleanExtra("isLogin", true));
        // The tab's activity finishes; its parent MainActivity finishes with it (Robolectric's
        // finish stops at the child, so the parent link is what shows it).
        assertTrue(me.isFinishing());
        assertEquals(main, ReflectionHelpers.getField(me, "mParent"));
        // The stored phone and password are emptied, and the push alias is reset.
        assertEquals("", GlobalApplication.sharePreferenceUtil.getAgent().agentTel);
        assertEquals("", GlobalApplication.sharePreferenceUtil.getAgent().agentLoginPassword);
        assertEquals("unLogin", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        // logged out: the next start goes to the login screen
        StartActivity splash = start(StartActivity.class);
        // The splash moves on only after the main looper idles two seconds; with no stored agent
        // it opens the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AgentLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
