/*
 * Starts screens directly with explicit intents and checks what each one loads, pages, searches
 * and hands back, for the phone number signed in at the time. The chooser helper clicks the top
 * bar tool, starts the project page from the intent the screen started for a result, and waits for
 * that page's rows. The back helper then feeds the project page's result into the calling screen,
 * so each search round calls chooser first and back second. The expected names, counts and totals
 * are those the test server returns for each signed-in account.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.telretra.sojourn.ProjectAgentActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the tree starts, started by the host with the extras they read. */
public class ScreensStartedByIntentTest extends AppTest {

    /**
     * The intent names only the class and carries no extras, so a screen runs on its defaults
     * unless the caller adds extras, as the gender test does with dataType.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Opens the project page from the top bar's tool, as the screen does, and waits for its list. */
    private static ChooseHouseActivity chooser(android.app.Activity a) {
        a.findViewById(R.id.topbar_tools).performClick();
        // The for-result entry is only peeked here, not removed; back later takes the same start
        // with getNextStartedActivity.
        ChooseHouseActivity c = start(ChooseHouseActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
        ListView list = c.findViewById(R.id.search_house_lv);
        // Rows must be laid out before a test reads or clicks list children by position.
        waitUntil(() -> list.getChildCount() > 0);
        return c;
    }

    private static void back(android.app.Activity a, android.app.Activity callee) {
        assertTrue(callee.isFinishing());
        // receiveResult looks this intent up among the screen's for-result starts, so the screen's
        // onActivityResult gets the request code the chooser was opened with.
        Intent req = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(req, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void theChannelManagersFollowListPagesAndSearches() throws Exception {
        signIn("13700137000");
        ProjectSaleserActivity a = start(ProjectSaleserActivity.class, intent(ProjectSaleserActivity.class));
        assertEquals("渠道经理跟进", text(a, R.id.topbar_title));
        // The first page holds 10 customers, and the footer offers to load more.
        waitUntil(() -> a.cusList.size() == 10);
        assertEquals("赵丽", a.cusList.get(0).customerName);
        assertEquals("点击加载更多", text(a, R.id.xlistview_footer_hint_textview));
        a.findViewById(R.id.xlistview_footer_content).performClick();
        // Each footer click adds the next page: 10, then 20, then 23. The last page is short, so
        // the footer switches to its all-loaded text.
        waitUntil(() -> a.cusList.size() == 20);
        a.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> a.cusList.size() == 23);
        assertEquals("已全部加载", text(a, R.id.xlistview_footer_hint_textview));
        // A pull-down reloads from page one, so the list falls back to 10 rows.
        pull(a.findViewById(R.id.pull_down_view));
        waitUntil(() -> a.cusList.size() == 10);
        // a keyword the user mistyped with a '%' finds nothing, it is no network error
        ChooseHouseActivity c = chooser(a);
        type(c, R.id.edit_keyword, "刘%");
        click(c, R.id.btn_search);
        back(a, c);
        // The search bar appears only once a keyword has come back from the chooser.
        waitUntil(() -> a.findViewById(R.id.search_option).getVisibility() == View.VISIBLE);
        assertEquals("刘%", text(a, R.id.search_keyword));
        assertEquals("共0批", text(a, R.id.search_total));
        assertTrue(a.cusList.isEmpty());
        assertNull(a.findViewById(R.id.loadFailRl));
        // A second search replaces the first, with one match.
        ChooseHouseActivity c2 = chooser(a);
        type(c2, R.id.edit_keyword, "刘");
        click(c2, R.id.btn_search);
        back(a, c2);
        waitUntil(() -> a.cusList.size() == 1);
        assertEquals("共1批", text(a, R.id.search_total));
        // a team leader without the channel manager role sees his projects' customers
        signIn("13600136000");
        // A fresh screen instance reads the newly signed-in account, not the earlier one's list.
        ProjectSaleserActivity leader = start(ProjectSaleserActivity.class, intent(ProjectSaleserActivity.class));
        waitUntil(() -> leader.cusList.size() == 7);
        assertEquals("徐宇", leader.cusList.get(0).customerName);
    }

    @Test
    public void theClerksFollowListKeepsTheChosenProject() throws Exception {
        signIn("13600136000");
        HouseSaleserActivity a = start(HouseSaleserActivity.class, intent(HouseSaleserActivity.class));
        assertEquals("售楼员跟进", text(a, R.id.topbar_title));
        ListView list = ((com.telretra.sojourn.xs.view.base.PullDownView) a.findViewById(R.id.pull_down_view)).getListView();
        // The adapter holds one item more than the customer rows, so 9 customers give a count of
        // 10.
        waitUntil(() -> list.getAdapter().getCount() == 9 + 1);
        ChooseHouseActivity c = chooser(a);
        assertEquals("滨江壹号", ((TextView) ((ListView) c.findViewById(R.id.search_house_lv)).getChildAt(1)
                .findViewById(R.id.search_house_name_tv)).getText().toString());
        ((ListView) c.findViewById(R.id.search_house_lv)).performItemClick(null, 1, 1);
        back(a, c);
        waitUntil(() -> list.getAdapter().getCount() == 5 + 1);
        assertEquals("滨江壹号", text(a, R.id.search_keyword));
        // the page opens on the chosen project, and a search keeps it
        ChooseHouseActivity c2 = chooser(a);
        // Reopened, the chooser marks the chosen project's row with its check image.
        assertEquals(View.VISIBLE, ((ListView) c2.findViewById(R.id.search_house_lv)).getChildAt(1)
                .findViewById(R.id.item_img).getVisibility());
        type(c2, R.id.edit_keyword, "1");
        click(c2, R.id.btn_search);
        // A keyword search still answers with the chosen project's id, so the keyword is combined
        // with the project rather than replacing it.
        assertEquals("P3", shadowOf(c2).getResultIntent().getStringExtra("selectedId"));
        back(a, c2);
        // The label then shows the keyword and the project name together.
        waitUntil(() -> "1  滨江壹号".equals(text(a, R.id.search_keyword)));
        waitUntil(() -> list.getAdapter().getCount() == 5 + 1);
        // a mistyped '%' finds nothing, it is no network error
        ChooseHouseActivity c3 = chooser(a);
        type(c3, R.id.edit_keyword, "1%");
        click(c3, R.id.btn_search);
        back(a, c3);
        // The zero total shows that the search completed, and the absent failure layout shows that
        // no error view replaced the list.
        waitUntil(() -> "共0批".equals(text(a, R.id.search_total)));
        assertNull(a.findViewById(R.id.loadFailRl));
    }

    @Test
    public void genderChoiceAndTheEmptySignDetail() throws Exception {
        signIn("13900139000");
        // The dataType extra selects the gender list and its title.
        ConditionRadioActivity g = start(ConditionRadioActivity.class, intent(ConditionRadioActivity.class).putExtra("dataType", "gender"));
        assertEquals("修改性别", text(g, R.id.topbar_title));
        ListView rows = g.findViewById(R.id.condition_radio_list);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("男", ((TextView) rows.getChildAt(0).findViewById(R.id.conditionRadionItemText)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.conditionRadionCheckedImg).getVisibility());
        // The second row starts checked, which marks the account's current value.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.conditionRadionCheckedImg).getVisibility());
        // Choosing a row finishes the screen at once with result code 2, the row's text and its
        // value.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(2, shadowOf(g).getResultCode());
        assertEquals("男", shadowOf(g).getResultIntent().getStringExtra("text"));
        assertEquals("0", shadowOf(g).getResultIntent().getStringExtra("value"));
        assertTrue(g.isFinishing());
        // Started with no extras, the sign detail screen stays open instead of finishing.
        ShowCustomerSignDetailActivity d = start(ShowCustomerSignDetailActivity.class, intent(ShowCustomerSignDetailActivity.class));
        assertFalse(d.isFinishing());
    }
}
