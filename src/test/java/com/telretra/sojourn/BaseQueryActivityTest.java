package com.telretra.sojourn;

import com.androidquery.callback.AjaxStatus;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The response envelope every screen reads, in both of the server's casings. */
public class BaseQueryActivityTest extends AppTest {

    @Test
    public void envelopeCasingsAndResultCodes() throws Exception {
        StartActivity screen = start(StartActivity.class);
        String url = Define.URL_AGENT_ROLE_V2 + "?token=t";

        // Capitalised, with Extend as a nested object: success hands its JSON text on.
        screen.responseDataCallback(url, new JSONObject("{\"StatusCode\":1,\"ResultCode\":1,\"Title\":\"\",\"Content\":\"\","
                + "\"Extend\":{\"userRoles\":[\"sale\"]}}"), new AjaxStatus().code(200));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobalApplication.sharePreferenceUtil.getAgentRoles("sale"));

        // Capitalised with status code 0: the error shows the server's message.
        ShadowToast.reset();
        screen.responseDataCallback(url, new JSONObject("{\"StatusCode\":0,\"ResultCode\":0,\"Title\":\"\",\"Content\":\"令牌无效\",\"Extend\":\"\"}"),
                new AjaxStatus().code(200));
        assertEquals("令牌无效", ShadowToast.getTextOfLatestToast());

        // Lower-case: an error shows the server's message, a warning too.
        ShadowToast.reset();
        screen.responseDataCallback(url, new JSONObject("{\"statusCode\":1,\"resultCode\":0,\"title\":\"\",\"content\":\"令牌无效\",\"extend\":\"\"}"),
                new AjaxStatus().code(200));
        assertEquals("令牌无效", ShadowToast.getTextOfLatestToast());

        // Login again: the login screen, for a result.
        screen.responseDataCallback(url, new JSONObject("{\"statusCode\":1,\"resultCode\":3}"), new AjaxStatus().code(200));
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AgentLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        // HTTP errors: 500 has its own message, any other code shows the code.
        screen.responseDataCallback(url, null, new AjaxStatus().code(500));
        assertEquals(screen.getString(R.string.gobal_tip_service_error), ShadowToast.getTextOfLatestToast());
        screen.responseDataCallback(url, null, new AjaxStatus().code(404));
        assertEquals("错误代码：404", ShadowToast.getTextOfLatestToast());
    }
}
