/*
 * Walks the forgotten-password flow from the login screen through ResetPasswordActivity,
 * ResetPasswordTwoActivity and ResetPasswordThreeActivity. Each step is started from the intent
 * the previous one started, and the flow ends with a login using the new password. The second test
 * checks each step's input checks, a resend countdown driven by idling the main looper, and a
 * rejected code. press taps a view by its label; the server reports the last SMS code sent and the
 * stored agent.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telretra.sojourn.app.GlobalApplication;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: three steps from the login screen, then the login with the new one. */
public class ResetPasswordActivityTest extends AppTest {

    @Test
    public void resetInThreeStepsThenLogInWithTheNewPassword() {
        AgentLoginActivity login = start(AgentLoginActivity.class);
        press(login, "忘记密码？");
        ResetPasswordActivity one = start(ResetPasswordActivity.class, nextStarted(login));
        type(one, R.id.editPhone, "13600136000");
        press(one, "获取验证码");
        ResetPasswordTwoActivity two = start(ResetPasswordTwoActivity.class, nextStarted(one));
        // Step one finishes as it starts step two.
        assertTrue(one.isFinishing());
        assertEquals("包含验证码的短信已发送至13600136000", text(two, R.id.info));
        // The code typed is the one the server last sent to that number.
        type(two, R.id.editVerificationCode, server.lastSmsCode("13600136000"));
        press(two, "下一步");
        ResetPasswordThreeActivity three = start(ResetPasswordThreeActivity.class, nextStarted(two));
        type(three, R.id.editNewPassword, "pass6789");
        press(three, "完成");
        waitUntil(three::isFinishing);
        // The new password is stored both on the server and in the saved agent.
        assertEquals("pass6789", server.agent("13600136000").optString("password"));
        assertEquals("pass6789", GlobalApplication.sharePreferenceUtil.getAgent().agentLoginPassword);
        // no main screen yet (its roles are fetched by the login): back on the login screen
        assertNull(shadowOf(three).getNextStartedActivity());
        type(login, R.id.editPhone, "13600136000");
        type(login, R.id.editPassword, "pass6789");
        click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The login fetched the roles, and the teamLeader role is now saved.
        assertTrue(GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader"));
    }

    /** The checks of each step, the resend after the countdown, and a code the server did not send. */
    @Test
    public void stepChecksResendAndWrongCode() {
        ResetPasswordActivity one = start(ResetPasswordActivity.class);
        // Step one checks in order: empty number, bad format, unregistered number.
        assertEquals("手机号不能为空", toastAfter(() -> press(one, "获取验证码")));
        type(one, R.id.editPhone, "2360013600");
        assertEquals("手机号格式不正确", toastAfter(() -> press(one, "获取验证码")));
        type(one, R.id.editPhone, "13600136001");
        assertEquals("该手机号未注册", toastAfter(() -> press(one, "获取验证码")));

        // Step two is started directly with only the phone extra.
        ResetPasswordTwoActivity two = start(ResetPasswordTwoActivity.class, new Intent().putExtra("phone", "13600136000"));
        View resend = two.findViewById(R.id.reacquireVerificationCode_button);
        // One second in, the button shows a seconds countdown; a click then is refused and sends
        // no SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(two, R.id.reacquireVerificationCode_button).matches("\\(\\d+\\)秒后重新获取"));
        assertTrue(!resend.performClick() && server.lastSmsCode("13600136000") == null);
        // Sixty more seconds end the countdown, and the button offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发验证码", text(two, R.id.reacquireVerificationCode_button));
        resend.performClick();
        waitUntil(() -> server.lastSmsCode("13600136000") != null);
        type(two, R.id.editVerificationCode, "123");
        // A code shorter than 4 digits is refused before any server check.
        assertEquals("请输入4位验证码", toastAfter(() -> press(two, "下一步")));
        // Picks a 4-digit code that differs from the one sent.
        String wrong = server.lastSmsCode("13600136000").equals("0000") ? "1111" : "0000";
        type(two, R.id.editVerificationCode, wrong);
        assertEquals("验证码错误或已失效", toastAfter(() -> press(two, "下一步")));
        // A rejected code starts no third step.
        assertNull(shadowOf(two).getNextStartedActivity());
    }
}
