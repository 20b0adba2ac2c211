/*
 * Base screen for a paged, pull-to-refresh list. Subclasses supply the layout, the adapter, a
 * first-load hook and the request in ajaxReq, while this class wires the XListView and keeps page,
 * rows, total and loadType for the request to read. onCreate sets the layout, finds the
 * ViewAnimator and the list, and binds the adapter before calling onActivityStart, so those views
 * exist by then. Pulling down resets to page 1, and pulling up advances a page only while fewer
 * items are loaded than total. The switcher's children show loading, content, error, network
 * error, empty filter and a custom error view.
 */
package com.telretra.sojourn.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.telretra.sojourn.BaseQueryActivity;
import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.xs.view.base.xlistview.XListView;

/**
 * Description : RefershListActivity
 */
public abstract class RefershListActivity extends BaseQueryActivity implements XListView.IXListViewListener {
    /**
     * 请求页码
     */
    public int page = 1;
    /**
     * 请求数据条数
     */
    public int rows = 20;
    /**
     * 数据总数
     */
    public int total = -1;

    public static final String TAG = "RefershListActivity";
    public final int LOAD_REFRESH = 0;
    public final int LOAD_MORE = 1;
    /**
     * Set just before each ajaxReq call, so the request and its handler can tell a page-1 reload
     * from a next page.
     */
    public int loadType = LOAD_REFRESH;
    private QuickAdapter mAdapter;
    private XListView mListView;
    public ViewAnimator switcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setRootLayout());
        aty = this;
        switcher = (ViewAnimator) aq.id(R.id.profileSwitcher).getView();
        mListView = (XListView) aq.id(R.id.xListView).getView();
        initListView();
        onActivityStart();
    }


    /**
     * Every lookup resets the Resources to a default Configuration, which keeps the font scale at
     * 1 whatever the system setting is.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onRestart() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }

    public abstract int setRootLayout();

    public void setmAdapter(QuickAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public QuickAdapter getmAdapter() {
        if (mAdapter == null) {
            // Built lazily through the subclass's setAdapter, which is first called with null; if
            // it returns null, it is asked again on the next call.
            mAdapter = this.setAdapter(mAdapter);
        }
        return mAdapter;
    }


    public XListView getmListView() {
        return mListView;
    }

    private void initListView() {
        mListView.setAdapter(getmAdapter());
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    public abstract void onActivityStart();

    public abstract void ajaxReq();

    public abstract QuickAdapter setAdapter(QuickAdapter adapter);


    @Override
    public void onRefresh() {
        page = 1;
        loadType = LOAD_REFRESH;
        ajaxReq();
    }

    @Override
    public void onLoadMore() {
        // With rows at 20 and total at 45, having 40 items loaded requests page 3, while having 45
        // shows the no-more-data footer. total stays at -1 until it is set, so no further page
        // loads until then.
        if (mAdapter.getCount() < total) {
            page++;
            loadType = LOAD_MORE;
            ajaxReq();
        } else {
            mListView.stopLoadMore();
            mListView.setFooterText("没有数据了");
        }
    }

    public void showLoading() {
        switcher.setDisplayedChild(0);
    }

    public void showContent() {
        switcher.setDisplayedChild(1);
    }

    public void showError() {
        switcher.setDisplayedChild(2);
    }

    public void showError(View view) {
        if (view == null) {
            showError();
            return;
        }
        ViewGroup viewGroup = ((ViewGroup) aq.id(R.id.error_view).getView());
        viewGroup.addView(view);
        switcher.setDisplayedChild(5);
    }

    public void showNeterror() {
        switcher.setDisplayedChild(3);
        // Retrying on the network-error page reloads from page 1.
        aq.id(R.id.load_net_error).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
    }

    public void showFilterDataEmpty() {
        switcher.setDisplayedChild(4);
    }

    public void checkRoleType() {
        boolean isTeamLeader = GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader");
        boolean isPropertySalerLeader = GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy");
        // Only the teamLeader or xmzy roles trigger the first load; any other user gets the error
        // page.
        if (isTeamLeader || isPropertySalerLeader) {
            this.showLoading();
            this.onRefresh();
        } else {
            showError();
        }
    }

    @Override
    protected void callbackNetworkError(String url) {
        super.callbackNetworkError(url);
        this.showNeterror();
    }
}
