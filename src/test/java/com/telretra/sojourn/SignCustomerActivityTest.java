/*
 * Drives the deal-signing form through Robolectric activity controllers against the test server,
 * then checks the deal the server stored. The sign helper builds a form for an applyId, and the
 * loaded helper waits until the form has chosen its editable or read-only layout. The choose
 * helper taps an entry in a row's list popup. The fill helper types room, area and price, then
 * answers the date picker with a fixed date. The submit helper clicks the view after the photo
 * grid and returns any toast text. editedSeed restarts the backend on altered seed data before the
 * totals test uses those customers.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telretra.sojourn.util.Bimp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.telretra.sojourn.HouseCustomerFollowActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign a deal with photos; a frozen deal is read-only; pictures open in the preview. */
public class SignCustomerActivityTest extends AppTest {

    static SignCustomerActivity loaded(ActivityController<SignCustomerActivity> c) {
        SignCustomerActivity a = c.get();
        // Whichever layout becomes shown means the deal data has arrived and the form has picked
        // its mode.
        waitUntil(() -> a.findViewById(R.id.can_edit_ly).isShown() || a.findViewById(R.id.can_not_edit_ly).isShown());
        return a;
    }

    static ActivityController<SignCustomerActivity> sign(String applyId) {
        // setup() creates, starts and resumes the activity. The controller is returned so that a
        // test can later pause, stop and restart it.
        return Robolectric.buildActivity(SignCustomerActivity.class, new Intent().putExtra("applyId", applyId)).setup();
    }

    /** Taps a row of the list popup that the view's row opens. */
    static void choose(Activity a, int id, int row) {
        View v = a.findViewById(id);
        (v.getId() == R.id.area_row ? v : (View) v.getParent()).performClick();
        ListView list = popup().getContentView().findViewById(R.id.common_list);
        // Tapping a popup entry is what changes the form's selection and its derived fees.
        shadowOf(list).performItemClick(row);
    }

    static String submit(Activity a) {
        View grid = a.findViewById(R.id.photo_grid_view);
        ViewGroup form = (ViewGroup) grid.getParent();
        // The submit control is found by position, as the sibling right after the photo grid.
        // Reordering that layout changes what this clicks.
        return toastOrDialog(() -> form.getChildAt(form.indexOfChild(grid) + 1).performClick());
    }

    static String toastOrDialog(Runnable r) {
        // The dialog shown before the action is kept, so that a stale dialog does not count as a
        // response.
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        r.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != before);
        // A null return means a new dialog appeared and no toast was shown, which is the success
        // path.
        return ShadowToast.getTextOfLatestToast();
    }

    static void fill(Activity a, String room, String area, String price) {
        type(a, R.id.room_number, room);
        type(a, R.id.area, area);
        type(a, R.id.sign_price, price);
        ((View) a.findViewById(R.id.sign_date).getParent()).performClick();
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertTrue(calendar.getBooleanExtra("type", false));
        // The test answers the calendar itself, with result code 210 and the date the form should
        // display.
        shadowOf(a).receiveResult(calendar, 210, new Intent().putExtra("date", "2026-12-10"));
    }

    @Test
    public void signANewDealWithAPhotoFromTheDetail() throws Exception {
        signIn("13800138000");
        HouseCustomerFollowActivity detail = start(HouseCustomerFollowActivity.class,
                new Intent().putExtra("houseId", "AP1004").putExtra("roletype", "ProjectSale"));
        waitUntil(() -> text(detail, R.id.cus_name_tv).length() > 0);
        detail.findViewById(R.id.sign_btn).performClick();
        Intent in = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignCustomerActivity.class.getName(), in.getComponent().getClassName());

        ActivityController<SignCustomerActivity> c = Robolectric.buildActivity(SignCustomerActivity.class, in).setup();
        SignCustomerActivity a = loaded(c);
        // These fields come prefilled from the customer the detail screen passed along.
        assertEquals("碧海湾花园", text(a, R.id.house_name));
        assertEquals("A户型 三室两厅 89㎡", text(a, R.id.house_type));
        assertEquals("本地", text(a, R.id.area_sel));
        assertEquals("杨帆", text(a, R.id.owner_name));

        // House type entry 1 is type B, which brings that type's add-on fee.
        choose(a, R.id.house_type, 1);
        assertEquals("B户型 四室两厅 128㎡", text(a, R.id.house_type));
        assertEquals("8000", text(a, R.id.fee_add));
        // Switching the source to entry 1 loads type B's rate and add-on fee for that source.
        choose(a, R.id.area_row, 1);
        assertEquals("全国", text(a, R.id.area_sel));
        assertEquals("3.2", text(a, R.id.fee_proportion));
        assertEquals("10000", text(a, R.id.fee_add));
        fill(a, "8栋1201", "128.3", "1000000");
        // The total is price times the rate plus the add-on: 1000000 × 3.2% = 32000, plus 10000,
        // gives 42000.
        assertEquals("42000", text(a, R.id.all_fee));
        assertEquals("2026-12-10", text(a, R.id.sign_date));
        // Payment option 2 is what the server later stores as paymentMethod.
        shadowOf((GridView) a.findViewById(R.id.grid_view)).performItemClick(2);

        // the add tile opens the picker; its result comes back as the screen restarts
        GridView photos = a.findViewById(R.id.photo_grid_view);
        // With no photos yet, position 0 is the add tile, and it opens the image picker with a
        // limit of 5.
        shadowOf(photos).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(5, Bimp.maxSel);
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A real JPEG is written so that the form can decode it after the restart.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a pick that can no longer be read is dropped; the other one still loads
        Bimp.drrTemp.add(new File(jpg.getParent(), "IMG_GONE.jpg").getPath());
        Bimp.drrTemp.add(jpg.getPath());
        // Pausing, stopping and restarting stands for leaving to the picker and coming back. The
        // sleep and the idle let background decoding finish before the result arrives.
        c.pause().stop().restart();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).receiveResult(picker.intent, 100, null);
        c.resume();
        // Only the readable file decodes, so one bitmap remains. The grid then shows the photo
        // plus the add tile.
        waitUntil(() -> Bimp.bmp.size() == 1);
        waitUntil(() -> photos.getAdapter().getCount() == 2);
        // a new photo is not one of the server pictures the preview shows
        shadowOf(photos).performItemClick(0);
        // Every started intent is drained, and none of them may target the preview.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertFalse(PicturePreviewActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        // A null return means success came as a dialog rather than as an error toast.
        assertNull(submit(a));
        Dialog ok = ShadowDialog.getLatestDialog();
        assertEquals("签约成功", ((android.widget.TextView) ok.findViewById(R.id.content)).getText().toString());
        ok.findViewById(R.id.ok).performClick();
        // the dialog's dismiss listener finishes the form
        waitUntil(a::isFinishing);

        JSONObject deal = server.customer("AP1004").getJSONObject("deal");
        // H12 is type B, and channel type 1 goes with the source chosen at entry 1.
        assertEquals("H12", deal.getString("houseTypeId"));
        assertEquals("1", deal.getString("channelType"));
        assertEquals("42000", deal.getString("commissionPrice"));
        assertEquals("公积金贷款", deal.getString("paymentMethod"));
        assertEquals("2026-12-10", deal.getString("signTime"));
        String pic = deal.getString("dealPic");
        // The stored picture path is non-empty and has no '#', and it is fetched back from the
        // server.
        assertFalse(pic.isEmpty() || pic.contains("#"));
        try (InputStream img = new URL(server.url() + pic).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded file is the JPEG
            // itself.
            assertEquals(0xFF, img.read());
            assertEquals(0xD8, img.read());
        }
    }

    @Test
    public void aFrozenDealIsReadOnlyAndItsPicturesOpen() throws Exception {
        signIn("13800138000");
        SignCustomerActivity a = loaded(sign("AP1003"));
        assertFalse(a.findViewById(R.id.can_edit_ly).isShown());
        assertEquals("5栋2601", text(a, R.id.room_number_tv));
        assertEquals("6980000元", text(a, R.id.sign_price_tv));
        // The read-only deal lists two fee rows and two attached pictures.
        assertEquals(2, ((ListView) a.findViewById(R.id.all_fee_list_view)).getAdapter().getCount());
        GridView pictures = a.findViewById(R.id.accessory_grid_view);
        assertEquals(2, pictures.getAdapter().getCount());
        shadowOf(pictures).performItemClick(1);
        Intent preview = shadowOf(a).getNextStartedActivity();
        // The preview is told to hide deletion, and its title gives the tapped picture's place: 2
        // of 2.
        assertTrue(preview.getBooleanExtra("no_del", false));
        PicturePreviewActivity p = start(PicturePreviewActivity.class, preview);
        assertEquals("2/2", text(p, R.id.topbar_title));
        assertFalse(p.findViewById(R.id.topbar_text_btn).isShown());
    }

    /**
     * Restarts the backend on a seed copy where AP1017 (翡翠山庄: no source row) may sign, AP1002's deal is type B
     * and AP1037 may sign in a project without house types (大理洱海小镇).
     */
    private void editedSeed() throws Exception {
        JSONObject seed = seed();
        JSONArray cs = seed.getJSONArray("customers");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            if (c.getString("applyId").equals("AP1017")) {
                c.put("visited", true);
            } else if (c.getString("applyId").equals("AP1002")) {
                c.getJSONObject("deal").put("houseTypeId", "H12").put("houseTypeName", "B户型 四室两厅 128㎡");
            } else if (c.getString("applyId").equals("AP1037")) {
                c.put("visited", true);
            }
        }
        // This relies on the project at index 4 of the seed being the one AP1037 belongs to.
        seed.getJSONArray("projects").getJSONObject(4).put("houseTypes", new JSONArray());
        // The restart must come before signIn and the forms below, which read the altered data.
        restartOn(seed);
    }

    @Test
    public void totalsChecksSourcesAndPictures() throws Exception {
        editedSeed();
        signIn("13800138000");
        // a deal without the source row: the checks, the total, then it submits
        SignCustomerActivity a = loaded(sign("AP1017"));
        // Without a source row, the rate comes from the house type alone.
        assertFalse(a.findViewById(R.id.area_row).isShown());
        // An empty form is refused with a toast and is not sent.
        assertEquals("请填写完整资料后再提交", submit(a));
        fill(a, "2栋301", "88.5", "1000000");
        assertEquals("1.5", text(a, R.id.fee_proportion));
        // 1000000 × 1.5% = 15000, and the total of 35000 implies an add-on of 20000.
        assertEquals("35000", text(a, R.id.all_fee));
        type(a, R.id.fee_add, "1234.567");
        // Input past two decimals is cut, not rounded, and the total rounds: 15000 + 1234.56 =
        // 16234.56, shown as 16235.
        assertEquals("1234.56", text(a, R.id.fee_add));
        assertEquals("16235", text(a, R.id.all_fee));
        type(a, R.id.fee_proportion, "");
        // Without a rate there is no total, rather than a total of zero.
        assertEquals("", text(a, R.id.all_fee));
        // At 2.5%: 25000 + 1234.56 = 26234.56, which is the 26235 stored below.
        type(a, R.id.fee_proportion, "2.5");
        type(a, R.id.phone_number, "186****9382");
        shadowOf((GridView) a.findViewById(R.id.grid_view)).performItemClick(0);
        // A masked phone number is refused until it is typed out in full.
        assertEquals("请补全手机号码后提交", submit(a));
        type(a, R.id.phone_number, "18673419382");
        assertNull(submit(a));
        // Channel type 0 is stored when the deal has no source row.
        assertEquals("0", server.customer("AP1017").getJSONObject("deal").getString("channelType"));
        assertEquals("26235", server.customer("AP1017").getJSONObject("deal").getString("commissionPrice"));

        // a project without house types: the form still fills in, with no source rates to choose
        SignCustomerActivity none = loaded(sign("AP1037"));
        assertEquals("梁永刚", text(none, R.id.owner_name));
        PopupWindow before = popup();
        none.findViewById(R.id.area_row).performClick();
        // With no house types there are no source rates, so the tap shows no new popup.
        assertTrue(popup() == before || !popup().isShowing());

        // a saved deal of type B: switching the source fills type B's rates
        SignCustomerActivity b = loaded(sign("AP1002"));
        // The saved deal's type B is restored and used for the rate lookup.
        assertEquals("B户型 四室两厅 128㎡", text(b, R.id.house_type));
        choose(b, R.id.area_row, 1);
        assertEquals("3.2", text(b, R.id.fee_proportion));
        assertEquals("10000", text(b, R.id.fee_add));

        // its picture opens in the preview; deleting the only one leaves just the add tile
        GridView photos = b.findViewById(R.id.photo_grid_view);
        // One saved picture plus the add tile.
        assertEquals(2, photos.getAdapter().getCount());
        shadowOf(photos).performItemClick(0);
        ShadowActivity.IntentForResult preview = shadowOf(b).getNextStartedActivityForResult();
        // Request code 510 is the code under which the preview's deletion result returns.
        assertEquals(510, preview.requestCode);
        PicturePreviewActivity p = start(PicturePreviewActivity.class, preview.intent);
        // The preview's top bar button deletes the picture and closes the preview.
        p.findViewById(R.id.topbar_text_btn).performClick();
        assertTrue(p.isFinishing());
        shadowOf(b).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Fed back, the result empties picList, and only the add tile remains.
        assertEquals(1, photos.getAdapter().getCount());
        assertTrue(b.picList.isEmpty());
    }
}
