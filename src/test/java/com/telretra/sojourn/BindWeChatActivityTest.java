/*
 * Tests the WeChat binding screen for three seeded agents. One agent's bound account is unbound
 * and its QR code is then saved to a file; one agent has no binding; one agent's unbinding is
 * cancelled. item_ly1 shows when an account is bound and item_ly2 when none is, and the backend's
 * wechat list confirms what changed.
 */
package com.telretra.sojourn;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bound WeChat accounts, unbinding, the binding QR code. */
public class BindWeChatActivityTest extends AppTest {

    private BindWeChatActivity open() {
        // The screen is opened through the More screen, so the test uses the intent the app itself
        // builds.
        MoreActivity more = start(MoreActivity.class);
        more.bindWeChat(null);
        return start(BindWeChatActivity.class, nextStarted(more));
    }

    private static boolean shown(BindWeChatActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aBoundAccountIsUnboundAndTheQrCodeSaved() throws Exception {
        signIn("13800138000");
        BindWeChatActivity screen = open();
        waitUntil(() -> shown(screen, R.id.item_ly1));
        assertEquals("张伟(碧海湾)", text(screen, R.id.wechat_name_tv));
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.wechat_img)).getDrawable() != null);

        screen.unBindWeChat(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil(() -> shown(screen, R.id.item_ly2));
        assertTrue(!shown(screen, R.id.item_ly1));
        assertEquals(0, server.wechat("13800138000").length());
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.code_image_view)).getDrawable() != null);

        // Storage permissions are granted so that saveImage can write the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        String toast = toastAfter(() -> screen.saveImage(null));
        assertTrue(toast, toast.startsWith("图片已保存至"));
        // The toast ends with the saved file's path, which must name a non-empty file.
        assertTrue(new File(toast.substring("图片已保存至".length())).length() > 0);
    }

    @Test
    public void anUnboundAgentSeesTheQrCodeAndCancelKeepsABinding() throws Exception {
        signIn("13900139000");
        BindWeChatActivity unbound = open();
        waitUntil(() -> shown(unbound, R.id.item_ly2));
        assertTrue(!shown(unbound, R.id.item_ly1));

        signIn("13700137000");
        BindWeChatActivity bound = open();
        waitUntil(() -> shown(bound, R.id.item_ly1));
        bound.unBindWeChat(null);
        // Cancelling the confirm dialog leaves no progress dialog showing and keeps the single
        // binding in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(!bound.progress.isShowing());
        assertEquals(1, server.wechat("13700137000").length());
    }
}
