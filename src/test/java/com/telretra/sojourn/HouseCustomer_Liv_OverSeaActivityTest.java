/*
 * Tests the living and overseas customer detail, started as the tab rows start it: the list
 * position (2 living, 3 overseas) goes in the "customerId" extra and the applyId in "houseId". It
 * covers the other-commissioner contact popup, number completion, SMS and the follow-up form,
 * which receives the same position. It also covers the reasons dialog for an unsignable customer,
 * a project with no second commissioner, a sales-role return and the no-permission view. It reuses
 * the project detail test's popup and number helpers through static imports.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.telretra.sojourn.HouseCustomerFollowActivityTest.clickIn;
import static com.telretra.sojourn.HouseCustomerFollowActivityTest.completeAndGoBack;
import static com.telretra.sojourn.HouseCustomerFollowActivityTest.popup;
import static com.telretra.sojourn.HouseCustomerFollowActivityTest.smsButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A living (旅居) or overseas (海外) customer's detail, opened as tab 1's 旅居 / 海外 rows open it. */
public class HouseCustomer_Liv_OverSeaActivityTest extends AppTest {

    static HouseCustomer_Liv_OverSeaActivity open(int listPosition, String applyId) {
        // customerId carries the int list position, not an id; the follow-up form later gets it
        // back as listPosition.
        Intent in = new Intent().putExtra("customerId", listPosition).putExtra("houseId", applyId).putExtra("roletype", "ProjectSale");
        HouseCustomer_Liv_OverSeaActivity a = start(HouseCustomer_Liv_OverSeaActivity.class, in);
        waitUntil(() -> text(a, R.id.cus_name_tv).length() > 0 || a.findViewById(R.id.no_power_ll).isShown());
        return a;
    }

    @Test
    public void livingCustomerContactsNumberAndFollowUp() throws Exception {
        signIn("13800138000");
        // Granting the call permission first lets call_submit start the tel: intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        HouseCustomer_Liv_OverSeaActivity a = open(2, "AP1034");
        assertEquals("高春梅", text(a, R.id.cus_name_tv));
        assertEquals("[三亚]三亚湾度假公寓", text(a, R.id.cus_area_tv));
        assertEquals(3, ((ListView) a.findViewById(R.id.customer_follow_list)).getAdapter().getCount());
        assertFalse(a.findViewById(R.id.setTimeLayout).isShown());

        // 联系项目专员: the project's other commissioner
        a.findViewById(R.id.phone_tv).performClick();
        assertEquals("联系项目专员：王强", ((android.widget.TextView) popup().getContentView().findViewById(R.id.contact_man)).getText().toString());
        clickIn(popup(), R.id.call_submit);
        // The contact popup dials the project's other commissioner, not the customer.
        assertEquals("tel:13700137000", shadowOf(a).getNextStartedActivity().getDataString());

        // complete the number, then text it
        a.findViewById(R.id.cus_phone_complete).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.content)).setText("5678");
        clickIn(popup(), R.id.ok);
        // 136 + 5678 + 3159 gives 13656783159.
        waitUntil(() -> text(a, R.id.cus_phone_tv).equals("13656783159"));
        assertEquals("13656783159", server.customer("AP1034").getString("customerTel"));
        smsButton(a).performClick();
        assertEquals("smsto:13656783159", shadowOf(a).getNextStartedActivity().getDataString());

        // 验客跟进 opens the living follow-up form; its result reloads the detail
        a.findViewById(R.id.house_tv).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HouseSalerResultActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(230, next.requestCode);
        // The list position set at open time is forwarded unchanged.
        assertEquals(2, next.intent.getIntExtra("listPosition", 0));
        assertEquals("AP1034", next.intent.getStringExtra("houseId"));
        // A 230 result makes the detail reload.
        shadowOf(a).receiveResult(next.intent, 230, null);

        a.findViewById(R.id.topbar_goback_btn).performClick();
        assertEquals(101, shadowOf(a).getResultCode());
        // The back result carries the completed number and the report status.
        assertEquals("13656783159", shadowOf(a).getResultIntent().getStringExtra("phoneNumber"));
        assertEquals("报备通过", shadowOf(a).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void overseasAndLivingEndpointsAndTheirGaps() throws Exception {
        signIn("13800138000");
        // 海外 (listPosition 3): the overseas detail; not signable yet → the server's reasons
        HouseCustomer_Liv_OverSeaActivity sea = open(3, "AP1038");
        assertEquals("[吉隆坡]吉隆坡城中城", text(sea, R.id.cus_area_tv));
        sea.findViewById(R.id.sign_btn).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Not signable yet: tapping sign shows a dialog listing the server's three reasons.
        assertEquals(3, reasons.getAdapter().getCount());
        // the follow-up form is told it is the overseas list
        sea.findViewById(R.id.house_tv).performClick();
        assertEquals(3, shadowOf(sea).getNextStartedActivity().getIntExtra("listPosition", 0));

        // a living project without another commissioner: nobody to call, the customer still is
        HouseCustomer_Liv_OverSeaActivity alone = open(2, "AP1036");
        PopupWindow before = popup();
        alone.findViewById(R.id.phone_tv).performClick();
        // With no other commissioner, either no new popup appears or the latest one is not
        // showing.
        assertTrue(popup() == before || !popup().isShowing());
        alone.findViewById(R.id.phone_imgbtn).performClick();
        // The customer's own number is still offered on the call button.
        assertEquals("15874841912", ((android.widget.TextView) popup().getContentView().findViewById(R.id.call_submit)).getText().toString());

        // opened for a clerk (HouseSale) on a customer without follow-ups: an edit still returns on back
        noFollows("AP1034");
        // Started directly because open() always passes ProjectSale.
        HouseCustomer_Liv_OverSeaActivity sale = start(HouseCustomer_Liv_OverSeaActivity.class, new Intent()
                .putExtra("customerId", 2).putExtra("houseId", "AP1034").putExtra("roletype", "HouseSale"));
        waitUntil(() -> text(sale, R.id.cus_name_tv).length() > 0);
        completeAndGoBack(sale, "5678", "13656783159");
        // The sales role returns 102, with latestFollow empty since no follow-ups exist.
        assertEquals(102, shadowOf(sale).getResultCode());
        assertEquals("", shadowOf(sale).getResultIntent().getStringExtra("latestFollow"));

        // an agent without the living role: the no-permission view
        signIn("13700137000");
        // 13700137000 lacks the living role, so only the no-permission view shows.
        HouseCustomer_Liv_OverSeaActivity none = open(2, "AP1034");
        assertTrue(none.findViewById(R.id.no_power_ll).isShown());
        assertFalse(none.findViewById(R.id.all_layout).isShown());
    }
}
