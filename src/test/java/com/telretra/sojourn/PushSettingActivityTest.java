/*
 * Covers the push settings screen opened from MoreActivity: the app and WeChat test pushes,
 * sharing the binding link through a chooser, and the how-to page, whose texts follow the binding
 * state. fromMore returns the intent MoreActivity starts, so each screen opens as it does in the
 * app. shown treats a visible WeChat test button as the bound state. lastPush reads the server's
 * recorded pushes.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push settings, the test pushes, sharing the binding link, the how-to page. */
public class PushSettingActivityTest extends AppTest {

    private Intent fromMore() {
        MoreActivity more = start(MoreActivity.class);
        more.pushSetting(null);
        return nextStarted(more);
    }

    private static boolean shown(PushSettingActivity a) {
        return a.findViewById(R.id.send_wechat_push).getVisibility() == View.VISIBLE;
    }

    private static JSONObject lastPush(JSONArray pushes, String channel) {
        // Searches from the end, so the newest push of a channel wins; it returns null when that
        // channel has none.
        for (int i = pushes.length() - 1; i >= 0; i--) {
            if (pushes.optJSONObject(i).optString("channel").equals(channel)) {
                return pushes.optJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aBoundAgentTestsBothPushesAndSharesTheLink() throws Exception {
        signIn("13800138000");
        PushSettingActivity screen = start(PushSettingActivity.class, fromMore());
        waitUntil(() -> shown(screen));
        assertEquals("重新绑定微信", text(screen, R.id.binding_btn));
        assertEquals("如何解除绑定？", text(screen, R.id.how_to_binding));

        assertEquals("请留意推送通知", toastAfter(() -> screen.requestPush(null)));
        // The app push is addressed by the agent's phone as alias.
        assertEquals("13800138000", lastPush(server.pushes(), "app").getString("alias"));
        screen.sendWechatPush(null);
        // The WeChat push arrives asynchronously and is addressed by the bound openId.
        waitUntil(() -> lastPush(server.pushes(), "wechat") != null);
        assertEquals("oX9a-zhangwei", lastPush(server.pushes(), "wechat").getString("openId"));

        click(screen, R.id.binding_btn);
        // The binding button starts a chooser that wraps the share intent; its text ends with the
        // bind path for the user id.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("绑定微信，及时接收客户消息", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/wx/bind/u1001"));
        assertEquals(Wechat.NAME, share.getStringExtra("platform"));

        click(screen, R.id.how_to_binding);
        HowToBindingActivity how = start(HowToBindingActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("如何解除绑定", text(how, R.id.topbar_title));
        assertEquals(R.drawable.how_to_unbinding,
                shadowOf(((ImageView) how.findViewById(R.id.img_binding)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theServerAnswersTheWeChatTestAfterAnUnbinding() throws Exception {
        signIn("13700137000");
        // A controller, so the screen can be paused and resumed after the unbinding elsewhere.
        ActivityController<PushSettingActivity> c = Robolectric.buildActivity(PushSettingActivity.class, fromMore()).setup();
        PushSettingActivity screen = c.get();
        waitUntil(() -> shown(screen));

        // unbound on the WeChat screen meanwhile
        BindWeChatActivity bind = start(BindWeChatActivity.class);
        waitUntil(() -> bind.findViewById(R.id.item_ly1).getVisibility() == View.VISIBLE);
        bind.unBindWeChat(null);
        // Confirms the unbinding, then waits until the server keeps no WeChat binding for this
        // agent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil(() -> server.wechat("13700137000").length() == 0);

        // The screen has not reloaded and still shows the button, but the server's refusal comes
        // back as a toast.
        assertEquals("您尚未绑定微信，请先绑定", toastAfter(() -> screen.sendWechatPush(null)));
        // Pause and resume reload the binding state: the button hides, and the labels switch to
        // binding.
        c.pause().resume();
        waitUntil(() -> !shown(screen));
        assertEquals("绑定微信", text(screen, R.id.binding_btn));
        assertEquals("如何绑定微信？", text(screen, R.id.how_to_binding));
        click(screen, R.id.how_to_binding);
        HowToBindingActivity how = start(HowToBindingActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("如何绑定微信", text(how, R.id.topbar_title));
    }
}
