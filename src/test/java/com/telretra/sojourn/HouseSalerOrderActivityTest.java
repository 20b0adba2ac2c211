package com.telretra.sojourn;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review a report and assign a sales clerk (HouseSalerOrderActivity). */
public class HouseSalerOrderActivityTest extends SalesFollowUpScreens {

    /** As the project customer's detail opens it (houseFollow, request 102). */
    private static HouseSalerOrderActivity open(String applyId, String name) {
        HouseSalerOrderActivity o = start(HouseSalerOrderActivity.class,
                new Intent().putExtra("id", applyId).putExtra("roletypeNum", "2"));
        waitUntil(() -> name.equals(text(o, R.id.cus_name_tv)));
        return o;
    }

    private static GridView clerks(HouseSalerOrderActivity o) {
        return o.findViewById(R.id.saler_list);
    }

    private static void tapClerk(HouseSalerOrderActivity o, int position) {
        GridView g = clerks(o);
        g.performItemClick(row(g, position), position, position);
    }

    /** Whether the grid shows the clerk at position as the chosen one. */
    private static boolean chosen(HouseSalerOrderActivity o, int position) {
        TextView cell = (TextView) row(clerks(o), position).findViewById(R.id.public_btn);
        return cell.getCurrentTextColor() == o.getResources().getColor(R.color.orange);
    }

    @Test
    public void passTheReportAssignAClerkAndTheServerKeepsIt() throws Exception {
        signIn("13800138000");
        // calls and texts without the report (not come, or not to be had) do nothing
        pointAt("http://localhost:1");
        HouseSalerOrderActivity early = start(HouseSalerOrderActivity.class,
                new Intent().putExtra("id", "AP1005").putExtra("roletypeNum", "2"));
        click(early, R.id.phone_imgbtn);
        click(early, R.id.cus_from_name_tv);
        press(early, "短信");
        assertNull(shadowOf(early).getNextStartedActivity());
        pointAt(server.url());
        HouseSalerOrderActivity o = open("AP1005", "赵丽");
        assertEquals("未报备", text(o, R.id.status_tv));
        assertEquals("未分配售楼员", text(o, R.id.saler_man_tv));
        assertEquals(View.GONE, o.findViewById(R.id.status_ly).getVisibility());
        GridView g = clerks(o);
        assertEquals(3, g.getAdapter().getCount());
        assertEquals("李娜", text(row(g, 0), R.id.public_btn));
        assertEquals("赵敏", text(row(g, 1), R.id.public_btn));
        assertFalse(chosen(o, 0) || chosen(o, 1) || chosen(o, 2));

        o.findViewById(R.id.result_ok).performClick();
        tapClerk(o, 1);
        assertTrue(chosen(o, 1));
        o.findViewById(R.id.level_important).performClick();
        type(o, R.id.customerFollow_tv, "报备信息已核实");
        // a submit that can't reach the server can be sent again
        pointAt("http://localhost:1");
        assertEquals("网络请求超时，请稍后再试", toastAfter(() -> click(o, R.id.btn_submit)));
        pointAt(server.url());
        click(o, R.id.btn_submit);
        // 赵丽 has no labels: the required ones come next, then the screen ends with the result
        Intent toLabels = startedForResult(o, LeadToSelectCustomerLabelsActivity.class, 110);
        assertEquals("C1005", toLabels.getStringExtra("customerId"));
        assertEquals(0, toLabels.getIntExtra("type", -1));
        LeadToSelectCustomerLabelsActivity l = start(LeadToSelectCustomerLabelsActivity.class, toLabels);
        click(l, R.id.topbar_goback_btn);
        returnTo(o, toLabels, l);
        assertEquals(-1, shadowOf(o).getResultCode());
        Intent result = shadowOf(o).getResultIntent();
        assertEquals("AP1005", result.getStringExtra("id"));
        assertEquals("报备通过", result.getStringExtra("status"));
        assertEquals("赵敏", result.getStringExtra("man"));

        JSONObject c = server.customer("AP1005");
        assertEquals("1", c.getString("recordStatus"));
        assertEquals("S12", c.getString("salesId"));
        assertEquals("b", c.getString("level"));

        // opened again: the report is decided and 赵敏 is the chosen clerk
        HouseSalerOrderActivity again = open("AP1005", "赵丽");
        assertEquals("报备通过", text(again, R.id.status_tv));
        assertEquals("赵敏", text(again, R.id.saler_man_tv));
        assertEquals(View.GONE, again.findViewById(R.id.result_nook).getVisibility());
        assertTrue(chosen(again, 1));
    }

    @Test
    public void refusedChangesRejectionUnassignAndTheEndedCustomer() throws Exception {
        signIn("13800138000");
        HouseSalerOrderActivity o = open("AP1006", "孙浩");
        assertEquals("你没有修改任何选项", toastAfter(() -> click(o, R.id.btn_submit)));

        // a clerk for a report not yet passed: refused, and the button works again
        tapClerk(o, 0);
        assertEquals("报备通过后才能分配售楼员", toastAfter(() -> click(o, R.id.btn_submit)));
        assertEquals("", server.customer("AP1006").getString("salesId"));
        // rejecting hides the clerks and keeps none
        o.findViewById(R.id.result_nook).performClick();
        assertEquals(View.GONE, o.findViewById(R.id.feipei_ll).getVisibility());
        click(o, R.id.btn_submit);
        startedForResult(o, LeadToSelectCustomerLabelsActivity.class, 110);
        assertEquals("0", server.customer("AP1006").getString("recordStatus"));
        assertEquals("", server.customer("AP1006").getString("salesId"));

        // tapping the chosen clerk again takes the customer off him
        HouseSalerOrderActivity p = open("AP1004", "杨帆");
        assertTrue(chosen(p, 1));
        tapClerk(p, 1);
        assertFalse(chosen(p, 1));
        click(p, R.id.btn_submit);
        waitUntil(p::isFinishing);
        JSONObject c = server.customer("AP1004");
        assertEquals("", c.getString("salesId"));
        JSONArray f = c.getJSONArray("follows");
        assertEquals("取消分配售楼员", f.getJSONObject(f.length() - 1).getString("content"));

        // an ended customer can't be submitted
        HouseSalerOrderActivity ended = open("AP1010", "冯涛");
        assertEquals("终止", text(ended, R.id.status_tv));
        assertFalse(ended.findViewById(R.id.btn_submit).isClickable());
    }
}
