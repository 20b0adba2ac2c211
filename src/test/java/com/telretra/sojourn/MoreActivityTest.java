/*
 * Robolectric tests of the settings screen. Before each test a hook grants the storage
 * permissions; each test then signs in, starts MoreActivity and presses its rows by their visible
 * labels, checking which screen each row starts and how that screen lays out. The update check
 * runs against the server's default seed, which offers version 1.1, or against a seed that
 * serveVersion rewrites. The newer-version test follows the offer dialog through to the downloaded
 * package and its install intent.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.telretra.sojourn.util.CommonUtil;
import com.telretra.sojourn.util.DisplayUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu, its static screens, and the update check. */
public class MoreActivityTest extends AppTest {

    /**
     * Runs before every test, so the download in the update test finds storage access already
     * granted and never waits on a permission request.
     */
    @Before
    public void freshState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Presses the row with this label and returns the next intent the activity started. Each row
     * check therefore needs the press to start an activity, and that intent must be read before
     * the next press.
     */
    private static Intent open(Activity a, String row) {
        press(a, row);
        return nextStarted(a);
    }

    /** A server whose version file names verCode as the released version. */
    private void serveVersion(String verCode) throws Exception {
        // Changes only update.verCode in a fresh seed and restarts the server on it. The caller
        // must do this before signing in, as sameVersionShowsNoDialog does, or the activity would
        // still talk to the old server.
        JSONObject seed = seed();
        seed.getJSONObject("update").put("verCode", verCode);
        restartOn(seed);
    }

    @Test
    public void settingsMenuOpensItsScreens() throws Exception {
        signIn("13900139000");
        MoreActivity more = start(MoreActivity.class);
        assertEquals("设置", text(more, R.id.topbar_title));
        assertEquals(BindWeChatActivity.class.getName(), open(more, "绑定微信").getComponent().getClassName());

        FollowUsActivity follow = start(FollowUsActivity.class, open(more, "关注我们"));
        assertEquals("关注我们", text(follow, R.id.topbar_title));
        // The image height must equal the screen width divided by this fixed ratio, truncated
        // toward zero by the int cast.
        assertEquals((int) (CommonUtil.ScreenHelper.screenWidth() / 0.6756393001345895),
                follow.findViewById(R.id.image).getLayoutParams().height);
        assertEquals(View.GONE, follow.findViewById(R.id.versionName).getVisibility());

        DimensionalCodeActivity code = start(DimensionalCodeActivity.class, open(more, "二维码"));
        assertEquals("二维码", text(code, R.id.topbar_title));
        // The code image is sized from the screen width less 40dp, converted to pixels at the
        // screen's density.
        assertEquals(CommonUtil.ScreenHelper.screenWidth() - DisplayUtil.dip2px(40f, CommonUtil.ScreenHelper.density()),
                code.findViewById(R.id.image).getLayoutParams().height);

        PushSettingActivity push = start(PushSettingActivity.class, open(more, "推送设置"));
        // The how-to row is found by its string resource rather than a literal. The read defaults
        // "status" to true, so the assertion passes only if the intent carries false explicitly.
        Intent how = open(push, push.getString(R.string.push_setting_text6));
        assertFalse(how.getBooleanExtra("status", true));
        HowToBindingActivity binding = start(HowToBindingActivity.class, how);
        assertEquals("如何绑定微信", text(binding, R.id.topbar_title));

        AboutXfjActivity about = start(AboutXfjActivity.class, open(more, "关于又一套"));
        assertEquals("版本号：1.0", text(about, R.id.versionName));
    }

    @Test
    public void newerVersionShowsItsNotesAndDownloadsThePackage() throws Exception {
        signIn("13900139000");
        MoreActivity more = start(MoreActivity.class);
        press(more, "检查新版本");
        // The version check answers asynchronously, so the test waits for the dialog before
        // reading its fields.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) tips.findViewById(R.id.new_vercode)).getText().toString());
        assertTrue(((TextView) tips.findViewById(R.id.update_content)).getText().toString().contains("客户列表支持按时间段筛选"));
        tips.findViewById(R.id.update_ok).performClick();
        Intent install = nextStarted(more);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved under a name built from the offered version. Its first two bytes
        // must be "PK", the zip signature that every APK starts with. ISO-8859-1 maps each byte to
        // exactly one char, so the comparison is byte for byte.
        File apk = new File(Environment.getExternalStorageDirectory(), "sojourn_1.1.apk");
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals("PK", new String(bytes, 0, 2, StandardCharsets.ISO_8859_1));
        assertTrue(install.getData().toString().endsWith("/sojourn_1.1.apk"));
    }

    /** The version file names this build's own version: "already latest" in the menu, no dialog. */
    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // The server is switched before the sign-in and start below, so the check sees this seed.
        serveVersion("1");
        signIn("13900139000");
        MoreActivity more = start(MoreActivity.class);
        assertEquals("当前版本已是最新版，无需更新", toastAfter(() -> press(more, "检查新版本")));
        // Same version means only the toast. No dialog may have been created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
