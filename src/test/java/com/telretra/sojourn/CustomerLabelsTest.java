/*
 * Drives the customer-label screens against the test server. One is the tagging screen, opened
 * from a sales detail (request 10, type 1) or with only applyId and customerId. The other is the
 * required-labels screen, which lists only the labels still missing. Helpers read chip texts from
 * a label group, find one chip by its exact text and read the stored "tags" array, so each test
 * checks both what the screen shows and what the server kept. A failed save is forced by pointing
 * requests at an unreachable address, then pointing them back at the server.
 */
package com.telretra.sojourn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.xs.view.base.widget.WheelView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tag a customer (SelectCustomerLabelsActivity, request 10); the required labels after a follow-up (LeadToSelectCustomerLabelsActivity, request 110). */
public class CustomerLabelsTest extends SalesFollowUpScreens {

    /**
     * Collects each child's text in child order; every child is cast to TextView, so any other
     * kind of child throws ClassCastException.
     */
    private static List<String> texts(View group) {
        List<String> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The chip showing s in a label group. */
    private static View chip(View group, String s) {
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (((TextView) g.getChildAt(i)).getText().toString().equals(s)) {
                return g.getChildAt(i);
            }
        }
        // Reached only when no child text equals s exactly; summary chips must be named with their
        // trailing "  ×", e.g. "学区  ×".
        throw new AssertionError("no chip " + s + " in " + texts(group));
    }

    /** The row of one label on the tagging screen. */
    private static View label(SelectCustomerLabelsActivity a, int i) {
        // In these tests row 0 is 购房目的, row 1 is 关注因素 and row 3 is the region row that opens a
        // popup instead of chips.
        return ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildAt(i);
    }

    private static SelectCustomerLabelsActivity tagging(Intent i) {
        SelectCustomerLabelsActivity a = start(SelectCustomerLabelsActivity.class, i);
        // The screen counts as loaded once all four label rows exist, since label() indexes up to
        // 3.
        waitUntil(() -> ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildCount() == 4);
        return a;
    }

    private List<String> tags(String applyId) throws Exception {
        JSONArray t = server.customer(applyId).getJSONArray("tags");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.length(); i++) {
            out.add(t.getString(i));
        }
        return out;
    }

    @Test
    public void clerkChangesTheLabelsAndTheyComeBack() throws Exception {
        signIn("13900139000");
        HouseSalersFollowActivity d = start(HouseSalersFollowActivity.class,
                new Intent().putExtra("houseId", "AP1002").putExtra("roletype", "HouseSale"));
        waitUntil(() -> "陈静".equals(text(d, R.id.cus_name_tv)));
        // The detail joins tags with 、 and shows the region bare: stored "客户来源区域:广东省#深圳市#南山区"
        // reads "广东省深圳市南山区".
        assertEquals("改善、地段、学区、广东省深圳市南山区", text(d, R.id.labels_tv));
        ((View) d.findViewById(R.id.label_tips).getParent()).performClick();
        Intent toLabels = startedForResult(d, SelectCustomerLabelsActivity.class, 10);
        assertEquals(1, toLabels.getIntExtra("type", 0));
        SelectCustomerLabelsActivity a = tagging(toLabels);
        // Summary chips end in two spaces and ×; the region chip keeps its prefix but drops the #
        // separators.
        assertEquals("[改善  ×, 地段  ×, 学区  ×, 客户来源区域:广东省深圳市南山区  ×]", texts(a.findViewById(R.id.selected_label_view)).toString());

        // 购房目的 takes one: a second pick is refused until the first is let go
        View purpose = label(a, 0).findViewById(R.id.multi_group_view);
        // 改善 is already picked, so 投资 is refused with the limit toast; unpicking 改善 first lets 投资
        // through.
        assertEquals("购房目的最多可以选择1个", toastAfter(() -> chip(purpose, "投资").performClick()));
        chip(purpose, "改善").performClick();
        chip(purpose, "投资").performClick();
        // remove 学区 from the summary, then open 关注因素 and add 交通
        chip(a.findViewById(R.id.selected_label_view), "学区  ×").performClick();
        // Removing 学区 from the summary also clears it from row 1's collapsed label line.
        assertEquals("[地段]", texts(label(a, 1).findViewById(R.id.label_linearlayout)).toString());
        label(a, 1).findViewById(R.id.item_ly).performClick();
        assertEquals(View.VISIBLE, label(a, 1).findViewById(R.id.multi_group_view).getVisibility());
        chip(label(a, 1).findViewById(R.id.multi_group_view), "交通").performClick();
        // 投资 leads and 交通 sits before the region, so the summary follows row order, not pick
        // order.
        assertEquals("[投资  ×, 地段  ×, 交通  ×, 客户来源区域:广东省深圳市南山区  ×]", texts(a.findViewById(R.id.selected_label_view)).toString());

        assertEquals("保存成功", toastAfter(() -> byText(a, "保存").performClick()));
        // The saved region joins province, city and district with #.
        assertEquals("[投资, 地段, 交通, 客户来源区域:广东省#深圳市#南山区]", tags("AP1002").toString());
        returnTo(d, toLabels, a);
        waitUntil(() -> "投资、地段、交通、广东省深圳市南山区".equals(text(d, R.id.labels_tv)));

        // Reopening with the same intent shows the selection loaded back from the server.
        SelectCustomerLabelsActivity again = tagging(toLabels);
        assertEquals("[投资  ×, 地段  ×, 交通  ×, 客户来源区域:广东省深圳市南山区  ×]", texts(again.findViewById(R.id.selected_label_view)).toString());
    }

    @Test
    public void commissionerPicksARegion() throws Exception {
        signIn("13800138000");
        // as the project customer's detail opens it: no type, the commissioner's endpoints
        SelectCustomerLabelsActivity a = tagging(new Intent().putExtra("applyId", "AP1005").putExtra("customerId", "C1005"));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.selected_label_view)).getChildCount());
        label(a, 3).findViewById(R.id.item_ly).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("客户来源区域", ((TextView) pop.getContentView().findViewById(R.id.title_tv)).getText().toString());
        ((WheelView) pop.getContentView().findViewById(R.id.id_province)).setCurrentItem(1);
        pop.getContentView().findViewById(R.id.postive_btn).performClick();
        assertEquals("[客户来源区域:浙江省杭州市西湖区  ×]", texts(a.findViewById(R.id.selected_label_view)).toString());
        assertEquals("保存成功", toastAfter(() -> byText(a, "保存").performClick()));
        assertEquals("[客户来源区域:浙江省#杭州市#西湖区]", tags("AP1005").toString());
    }

    /**
     * Waits until the list has exactly rows entries, one for each required label the customer
     * still lacks.
     */
    private static ListView required(String applyId, String customerId, int type, int rows) {
        LeadToSelectCustomerLabelsActivity l = start(LeadToSelectCustomerLabelsActivity.class, new Intent()
                .putExtra("applyId", applyId).putExtra("customerId", customerId).putExtra("type", type));
        ListView list = l.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static void save(ListView list) {
        LeadToSelectCustomerLabelsActivity l = (LeadToSelectCustomerLabelsActivity) list.getContext();
        assertEquals("保存成功", toastAfter(() -> byText(l, "保存").performClick()));
        assertTrue(l.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(l).getResultCode());
    }

    /** After a follow-up that answered isChooseAll 0: only the required labels still missing, added to those the customer has. */
    @Test
    public void requiredLabelsAfterAFollowUp() throws Exception {
        signIn("13800138000");
        ListView list = required("AP1005", "C1005", 0, 2);
        View purpose = row(list, 0).findViewById(R.id.multi_group_view);
        assertEquals("购房目的", text(row(list, 0), R.id.title_tv));
        chip(purpose, "刚需").performClick();
        assertEquals("购房目的最多可以选择1个", toastAfter(() -> chip(purpose, "投资").performClick()));
        View row = row(list, 1);
        assertEquals("关注因素", text(row, R.id.title_tv));
        // Rows start collapsed; chips are reachable only after tapping item_ly.
        assertEquals(View.GONE, row.findViewById(R.id.multi_group_view).getVisibility());
        row.findViewById(R.id.item_ly).performClick();
        View open = row(list, 1).findViewById(R.id.multi_group_view);
        assertEquals(View.VISIBLE, open.getVisibility());
        chip(open, "价格").performClick();
        chip(open, "配套").performClick();
        // a save that can't reach the server, then 配套 let go: the next save sends only what is picked
        pointAt("http://localhost:1");
        // Port 1 refuses the connection; the screen stays open with its picks intact.
        assertEquals("网络请求超时，请稍后再试", toastAfter(() -> byText((Activity) list.getContext(), "保存").performClick()));
        pointAt(server.url());
        // Tapping a picked chip unpicks it, so 刚需 and 价格 are all the second save sends.
        chip(open, "配套").performClick();
        save(list);
        assertEquals("[刚需, 价格]", tags("AP1005").toString());

        // the clerk's customer 刘洋 has 刚需 already: only 关注因素 is asked for, on the sales endpoints
        signIn("13900139000");
        // Type 1 is the sales flow; a single row because 刘洋 already has a purpose label.
        ListView clerk = required("AP1001", "C1001", 1, 1);
        row(clerk, 0).findViewById(R.id.item_ly).performClick();
        chip(row(clerk, 0).findViewById(R.id.multi_group_view), "学区").performClick();
        save(clerk);
        assertEquals("[刚需, 学区]", tags("AP1001").toString());
    }
}
