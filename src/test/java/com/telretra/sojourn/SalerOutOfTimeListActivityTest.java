package com.telretra.sojourn;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telretra.sojourn.xs.view.base.xlistview.XListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tab 3, the overdue customers; the search screen ChooseCutomerList. */
public class SalerOutOfTimeListActivityTest extends SalesFollowUpScreens {

    private static XListView list(SalerOutOfTimeListActivity a) {
        return a.getmListView();
    }

    /** Rows of the list without its two headers and footer. */
    private static int count(SalerOutOfTimeListActivity a) {
        return a.getmAdapter().getCount();
    }

    private Intent searchIntent;

    /** The search screen as the list opens it. */
    private ChooseCutomerList search(SalerOutOfTimeListActivity a) {
        click(a, R.id.topbar_tools);
        searchIntent = startedForResult(a, ChooseCutomerList.class, 210);
        ChooseCutomerList s = start(ChooseCutomerList.class, searchIntent);
        waitUntil(() -> s.getmAdapter().getCount() > 0);
        return s;
    }

    /** What the search screen returned, handed to the list. */
    private void back(SalerOutOfTimeListActivity a, ChooseCutomerList s) {
        returnTo(a, searchIntent, s);
    }

    @Test
    public void overdueCustomersPagedSortedAndFiltered() throws Exception {
        signIn("13800138000");
        SalerOutOfTimeListActivity a = start(SalerOutOfTimeListActivity.class);
        waitUntil(() -> count(a) == 10);
        assertEquals("共10批客", text(row(list(a), 1), R.id.head_view_tv));
        View first = row(list(a), 2);
        assertEquals("董超", text(first, R.id.saler_name_tv));
        assertEquals("43天", text(first, R.id.outtime_tv));

        // pages of 4: the footer loads the next page until all 10 are there
        a.rows = 4;
        a.onRefresh();
        waitUntil(() -> count(a) == 4);
        TextView footer = (TextView) list(a).findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals("还有6条数据", footer.getText().toString());
        list(a).findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> count(a) == 8);
        list(a).findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> count(a) == 10);
        assertEquals("没有了", footer.getText().toString());

        // the other way round: the shortest overdue first
        View head = row(list(a), 1);
        head.findViewById(R.id.daoxuLin).performClick();
        waitUntil(() -> count(a) == 4);
        assertEquals("  正序", text(head, R.id.orderList));
        assertEquals("张强", text(row(list(a), 2), R.id.saler_name_tv));
        assertEquals("8天", text(row(list(a), 2), R.id.outtime_tv));

        // keyword
        ChooseCutomerList s = search(a);
        type(s, R.id.edit_keyword, "吴");
        click(s, R.id.btn_search);
        back(a, s);
        waitUntil(() -> count(a) == 1);
        assertEquals("吴超", text(row(list(a), 2), R.id.saler_name_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_option).getVisibility());
        assertEquals("吴", text(a, R.id.search_keyword));
        assertEquals("共1批", text(a, R.id.search_total));

        // project: the keyword comes back to the search screen; clear it and tap 翡翠山庄
        ChooseCutomerList s2 = search(a);
        assertEquals("吴", text(s2, R.id.edit_keyword));
        type(s2, R.id.edit_keyword, "");
        ListView projects = s2.getmListView();
        int p2 = projects.getHeaderViewsCount() + 1;
        assertEquals("翡翠山庄", text(row(projects, p2), R.id.search_house_name_tv));
        assertEquals("累计5批用户", text(row(projects, p2), R.id.search_house_details_tv));
        projects.performItemClick(row(projects, p2), p2, 0);
        back(a, s2);
        waitUntil(() -> count(a) == 4 && "翡翠山庄".equals(text(a, R.id.search_keyword)));
        assertEquals("共5批", text(a, R.id.search_total));
        assertEquals("翡翠山庄", text(row(list(a), 5), R.id.saler_area_tv));
    }

    /** A clerk has no "my follow" header: the first project row is the first tap target. */
    @Test
    public void clerkPicksAProject() throws Exception {
        signIn("13900139000");
        SalerOutOfTimeListActivity a = start(SalerOutOfTimeListActivity.class);
        waitUntil(() -> count(a) == 2);
        ChooseCutomerList s = search(a);
        ListView projects = s.getmListView();
        assertEquals(1, projects.getHeaderViewsCount());
        assertEquals("碧海湾花园", text(row(projects, 1), R.id.search_house_name_tv));
        projects.performItemClick(row(projects, 1), 1, 0);
        back(a, s);
        waitUntil(() -> "碧海湾花园".equals(text(a, R.id.search_keyword)));
        assertEquals("P1", shadowOf(s).getResultIntent().getStringExtra("selectedId"));
    }

    /** A team leader who is also a clerk: "my follow" narrows to what he followed himself; his project's rows open the project detail. */
    @Test
    public void myFollowAndTheRowsOfBothRoles() throws Exception {
        signIn("13600136000");
        SalerOutOfTimeListActivity a = start(SalerOutOfTimeListActivity.class);
        waitUntil(() -> count(a) == 4);
        assertEquals("付超", text(row(list(a), 2), R.id.saler_name_tv));
        list(a).performItemClick(row(list(a), 2), 2, 0);
        Intent i = startedForResult(a, HouseCustomerFollowActivity.class, 101);
        assertEquals("AP1028", i.getStringExtra("houseId"));
        // 段海燕 of 碧海湾花园, where he is only the clerk
        int p = 2;
        while (!"段海燕".equals(text(row(list(a), p), R.id.saler_name_tv))) {
            p++;
        }
        list(a).performItemClick(row(list(a), p), p, 0);
        startedForResult(a, HouseSalersFollowActivity.class, 101);

        ChooseCutomerList s = search(a);
        ListView projects = s.getmListView();
        assertEquals(2, projects.getHeaderViewsCount());
        assertEquals("碧海湾花园", text(row(projects, 2), R.id.search_house_name_tv));
        row(projects, 1).performClick();
        back(a, s);
        waitUntil(() -> count(a) == 0);
        assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("isMyfollow", 0));
        assertEquals("共0批客", text(row(list(a), 1), R.id.head_view_tv));
    }
}
