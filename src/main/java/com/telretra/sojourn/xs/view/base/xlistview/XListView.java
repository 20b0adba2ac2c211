/*
 * A ListView whose header grows as the user drags down at the top of the list, and whose footer
 * asks for more rows. onTouchEvent turns each move into a change of the header's layout height,
 * scaled down by PULL_RATIO. On release it either starts a refresh or collapses the header.
 * startRefresh and startLoadMore set the state flags, show a spinner and call the listener. The
 * view stays busy until the caller calls stopRefresh or stopLoadMore. onScroll records whether the
 * last row is visible, and onScrollStateChanged acts on that once scrolling stops.
 */
package com.telretra.sojourn.xs.view.base.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telretra.sojourn.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The header is always the list's first header view (exactly one, even with refresh off), so
 * callers that add their own header subtract both from item positions.
 * The footer loads more when clicked or when the list comes to rest at its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh is called when a pull is released past the threshold. onLoadMore is called on a
     * footer click or when scrolling stops at the end of the list. A second call is held back
     * while the first is still marked running.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 拖动距离与头部高度之比 */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    /**
     * Raw Y of the last touch event, or -1 when no drag is being tracked; each move's delta is
     * measured from here.
     */
    private float mLastY = -1;

    private final View mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final ProgressBar mHeaderProgress;
    /** 松手即刷新的头部高度 */
    private final int mRefreshHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * While true, setHeaderHeight leaves the hint at the refreshing text, and a release snaps the
     * header to mRefreshHeight instead of 0.
     */
    private boolean mRefreshing = false;

    private final View mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = false;
    private boolean mLoadingMore = false;
    /** 最后一行（页脚）是否可见 */
    private boolean mAtEnd = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // The content's declared height is the pull distance that arms a refresh. The outer header
        // view is then collapsed to 0, so nothing shows until it is pulled.
        mRefreshHeight = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footerView, null, false);

        // The list is its own scroll listener. A later setOnScrollListener call on this view would
        // replace it, and loading at the end of the list would stop.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mLoadingMore = false;
        mFooterProgress.setVisibility(View.INVISIBLE);
        if (enable) {
            mFooterHint.setText("查看更多");
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.INVISIBLE);
        mHeaderHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            mFooterProgress.setVisibility(View.INVISIBLE);
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void setFooterText(String text) {
        mFooterHint.setText(text);
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Negative heights clamp to 0. With mRefreshHeight 60, a height of 61 shows the release
        // hint, and 60 or less shows the pull hint.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
        if (!mRefreshing) {
            mHeaderHint.setText(lp.height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        mHeaderProgress.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mFooterHint.setText("正在加载...");
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Rows may take the down event, so the first event seen here starts the drag.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastY moves with each event, so deltaY is the step since the previous event,
                // not since the drag began.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // This applies only when the header row is the first visible one and the header is
                // already open or the finger moves down. So an upward drag shrinks an open header
                // before the list scrolls.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // A 36 px move adds 36 / 1.8 = 20 px of header height.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    setSelection(0);
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && !mRefreshing && getHeaderHeight() > mRefreshHeight) {
                        startRefresh();
                    }
                    // While refreshing, the header settles at the threshold height with the
                    // spinner showing, even if it was pulled past it; otherwise it collapses to 0.
                    setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动停在底部（页脚可见）且有数据时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mAtEnd
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // getCount includes the header and footer rows, so an empty list gives 2 and nothing
            // is loaded.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, rows 8 to 12 visible out of 13 gives 8 + 5 >= 13, so the last row, the
        // footer, is on screen.
        mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
