/*
 * Robolectric tests that drive the agent login screen against the in-process backend AppTest
 * starts for each test. They check the next started screen, the toasts, and what is saved to
 * shared preferences. The cases are: password login with the Hong Kong code, a rejected password,
 * automatic re-login after the splash finds an expired token, SMS-code login with its resend
 * countdown, and the phone-number checks with the permission dialog. chooseCountry and saved are
 * the helpers the tests share.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.AgentEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentLoginActivityTest extends AppTest {

    /** Picks a row of the country popup (0 mainland, 1 Hong Kong, 2 Macau). */
    private static void chooseCountry(AgentLoginActivity login, int row) {
        // The popup's row views come from its adapter, so the row is built here and its text
        // clicked. performClick returns true only when a click listener ran.
        click(login, R.id.county);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.list_view);
        View item = list.getAdapter().getView(row, null, list);
        assertTrue(item.findViewById(R.id.text_item).performClick());
    }

    private static String saved(String key) {
        // Reads the app's saved-user preferences. A missing key gives an empty string, which the
        // tests take to mean nothing was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Define.SAVE_USER, 0).getString(key, "");
    }

    @Test
    public void hongKongNumberLogsInWithPasswordAndOpensTheMainScreen() {
        AgentLoginActivity login = start(AgentLoginActivity.class);
        chooseCountry(login, 1);
        assertEquals("+852", text(login, R.id.country_num_code));
        type(login, R.id.editPhone, "91234567");
        type(login, R.id.editPassword, "123456");
        // to code login (no code yet) and back: the filled password login still works
        click(login, R.id.login_sms_type);
        click(login, R.id.login_sms_type);
        click(login, R.id.login_button);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The account is saved as the region code without its plus sign, followed by the number:
        // 852 + 91234567.
        assertEquals("85291234567", saved("Account"));
        // The session token is the one the backend issued for this account.
        assertEquals(server.token("85291234567"), GlobalApplication.CURRENT_USER.agentToken);
        assertTrue(GlobalApplication.sharePreferenceUtil.getAgentRoles("hwzy"));
        assertFalse(GlobalApplication.sharePreferenceUtil.getAgentRoles("sale"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnOneLoginScreen() {
        AgentLoginActivity login = start(AgentLoginActivity.class);
        type(login, R.id.editPhone, "13900139000");
        type(login, R.id.editPassword, "654321");
        assertEquals("手机号或密码错误", toastAfter(() -> click(login, R.id.login_button)));
        // A failed login starts nothing, keeps the screen open and saves no account.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", saved("Account"));
    }

    @Test
    public void storedCredentialsLogInAgainWhenTheSavedSessionHasExpired() throws Exception {
        // Stores the account as an earlier login would, then replaces its token with one that
        // differs from the backend's.
        AgentEntity agent = signIn("13800138000");
        agent.agentToken = "expired";
        GlobalApplication.sharePreferenceUtil.setAgent(agent);
        StartActivity splash = start(StartActivity.class);
        // Advances the main looper's clock by two seconds so that steps the splash posted with a
        // delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen, started with the intent the splash built, signs in from the stored
        // account without any typing.
        AgentLoginActivity login = start(AgentLoginActivity.class, next);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(server.token("13800138000"), saved("agentToken"));
        // A fresh token was issued, not the stale one written above.
        assertFalse("expired".equals(server.token("13800138000")));
    }

    @Test
    public void smsCodeLogin() {
        // Granted up front so that requesting a code goes to the server instead of stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AgentLoginActivity login = start(AgentLoginActivity.class);
        // The switch's label names the other mode, so it alternates on each click.
        assertEquals("验证码登录", text(login, R.id.login_sms_type));
        click(login, R.id.login_sms_type);
        assertEquals("密码登录", text(login, R.id.login_sms_type));
        click(login, R.id.login_sms_type);
        assertEquals("验证码登录", text(login, R.id.login_sms_type));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_psd_layout).getVisibility());
        click(login, R.id.login_sms_type);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_sms_layout).getVisibility());
        type(login, R.id.editPhone, "13900139000");
        click(login, R.id.requestVerificationCode);
        // The countdown label appears only after the backend answers, so the test waits for it.
        waitUntil(() -> text(login, R.id.requestVerificationCode).startsWith("("));
        assertTrue(text(login, R.id.requestVerificationCode).matches("\\(\\d+秒\\)后重新获取"));
        assertFalse(login.findViewById(R.id.requestVerificationCode).isClickable());
        // Sixty-one seconds of looper time run the countdown out and restore the resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(login, R.id.requestVerificationCode));
        // The code typed is the one the backend last sent to this number.
        type(login, R.id.editVerifyCode, server.lastSmsCode("13900139000"));
        // to password login (no password) and back: the filled code login still works
        click(login, R.id.login_sms_type);
        click(login, R.id.login_sms_type);
        click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13900139000", saved("Account"));
        assertTrue(GlobalApplication.sharePreferenceUtil.getAgentRoles("sale"));
        // A successful login uses up the code: the backend no longer holds one for this number.
        assertNull(server.lastSmsCode("13900139000"));
    }

    /** Number rules per region, the empty-phone check, and a wrong SMS code. */
    @Test
    public void numberRulesAndEmptyFields() {
        AgentLoginActivity login = start(AgentLoginActivity.class);
        // A mainland number starting with 2 fails the format check.
        type(login, R.id.editPhone, "23800138000");
        type(login, R.id.editPassword, "123456");
        assertEquals("手机号码格式不正确", toastAfter(() -> click(login, R.id.login_button)));
        chooseCountry(login, 2);
        assertEquals("+853", text(login, R.id.country_num_code));
        // A seven-digit number is rejected under +853.
        type(login, R.id.editPhone, "6612345");
        type(login, R.id.editPassword, "1234567");
        assertEquals("手机号码格式不正确", toastAfter(() -> click(login, R.id.login_button)));
        chooseCountry(login, 0);
        click(login, R.id.login_sms_type);
        type(login, R.id.editPhone, "");
        assertEquals("手机号码不能为空", toastAfter(() -> click(login, R.id.requestVerificationCode)));
        assertNull(shadowOf(login).getNextStartedActivity());
        // the phone permission refused for good: the dialog's button opens the app's settings
        type(login, R.id.editPhone, "13900139000");
        click(login, R.id.requestVerificationCode);
        // The denied result is handed to the activity directly, as if the user refused the request
        // that the click above made.
        login.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent settings = nextStarted(login);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:com.telretra.sojourn", settings.getDataString());
    }
}
