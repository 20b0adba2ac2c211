/*
 * Turns a downward drag that starts with the list at its top into a growing header and, on release
 * past the header content's height, into a refresh request. Paging state lives in mHasMore,
 * mLoadingMore and mRefreshing, which fetchMore checks so that no second request starts while one
 * is pending. The screen must call setOnPullDownListener before any load, since neither a refresh
 * nor fetchMore starts without a listener, and the page size decides whether more pages exist.
 */
package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telretra.sojourn.R;

/**
 * Vertical layout of a pull-to-refresh header (child 0) above its own ListView (child 1).
 * The header sits outside the list, so list positions are adapter positions; a view added at
 * index 1 (the screens' fail/empty views) covers the list until it is removed again.
 * The list's footer fetches the next page when clicked, or, with auto fetch on, when the list
 * comes to rest at its end. The screen reports each load with notifyDidLoad/Refresh/More
 * (row count, or -1 for an error); a page shorter than pageSize ends the paging.
 */
public class PullDownView extends LinearLayout {

    /**
     * Only the notify methods clear mRefreshing and mLoadingMore, so each onRefresh or onMore has
     * to be answered by one of them or the view stays busy and starts no further request.
     */
    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    private final View mHeaderView;
    private final TextView mHeaderHint;
    private final ProgressBar mHeaderProgress;
    /**
     * Pull height needed to trigger a refresh, and the height the header keeps while refreshing;
     * taken from the fixed layout height of the header content.
     */
    private final int mRefreshHeight;
    private final ListView mListView;
    private final View mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    private final int mTouchSlop;

    private OnPullDownListener mListener;
    private int mPageSize;
    private boolean mAutoFetchMore = false;
    /** 距末行多少行时自动加载 */
    private int mAutoFetchIndex = 0;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private boolean mHasMore = false;
    private float mDownY;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mRefreshHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // The header starts at height 0 and only grows through setHeaderHeight.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mListView = new ListView(context);
        mListView.setCacheColorHint(0);
        View footerView = inflater.inflate(R.layout.xlistview_footer, mListView, false);
        mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setVisibility(View.GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchMore();
            }
        });
        // Added as not selectable, so the footer row itself fires no item click; taps are handled
        // by the click listener on its content.
        mListView.addFooterView(footerView, null, false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean nearEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetching waits for the list to come to rest, so a fling past the end asks once
                // instead of on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && nearEnd && mAutoFetchMore) {
                    fetchMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer row too: with 20 rows and index 3, the list is
                // near its end once first + visible reaches 21 - 3 = 18.
                nearEnd = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - mAutoFetchIndex;
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setOnPullDownListener(OnPullDownListener listener, int pageSize) {
        mListener = listener;
        mPageSize = pageSize;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * @param index rows before the end at which the next page is fetched (0 = the last row)
     */
    public void enableAutoFetchMore(boolean enable, int index) {
        mAutoFetchMore = enable;
        mAutoFetchIndex = Math.max(0, index);
    }

    public void notifyDidLoad(int count) {
        stopRefresh();
        onPageLoaded(count);
    }

    public void notifyDidRefresh(int count) {
        stopRefresh();
        onPageLoaded(count);
    }

    public void notifyDidMore(int count) {
        mLoadingMore = false;
        mFooterProgress.setVisibility(View.INVISIBLE);
        if (count < 0) {
            // 失败后点击页脚重新加载这一页
            mHasMore = true;
            mFooterHint.setText("加载失败，点击重试");
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            // A short page ends paging: with pageSize 20, a page of 20 rows keeps the load-more
            // hint and a page of 7 shows the all-loaded hint. The count > 0 test keeps an empty
            // page from counting as full while pageSize is still 0.
            mHasMore = count >= mPageSize && count > 0;
            mFooterHint.setText(mHasMore ? "点击加载更多" : "已全部加载");
            mFooterContent.setVisibility(View.VISIBLE);
        }
    }

    private void onPageLoaded(int count) {
        mLoadingMore = false;
        mFooterProgress.setVisibility(View.INVISIBLE);
        mHasMore = count >= mPageSize && count > 0;
        // An empty or failed load (0 or -1) hides the footer entirely instead of showing a hint.
        if (count <= 0) {
            mFooterContent.setVisibility(View.GONE);
        } else {
            mFooterHint.setText(mHasMore ? "点击加载更多" : "已全部加载");
            mFooterContent.setVisibility(View.VISIBLE);
        }
    }

    private void fetchMore() {
        // Refuses a request while one is pending, during a refresh, after the last page, or before
        // a listener is set.
        if (!mHasMore || mLoadingMore || mRefreshing || mListener == null) {
            return;
        }
        mLoadingMore = true;
        mFooterHint.setText("正在加载...");
        mFooterProgress.setVisibility(View.VISIBLE);
        mListener.onMore();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // A drag upward past the starting point gives a negative height, which is clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
        if (!mRefreshing) {
            mHeaderHint.setText(lp.height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void stopRefresh() {
        // mRefreshing is cleared before the collapse so that setHeaderHeight resets the hint to
        // the pull hint for the next pull.
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.INVISIBLE);
        setHeaderHeight(0);
    }

    private boolean isListAtTop() {
        // An empty list counts as at the top; otherwise the first row must be position 0, with its
        // top not above the list's top padding.
        if (mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is stored here because the list usually consumes ACTION_DOWN, so
        // onTouchEvent would not see it; once a MOVE is intercepted, the following events go to
        // onTouchEvent, which measures from this same mDownY.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 列表在顶部时向下拖动由本控件处理
            return !mRefreshing && mListView.getVisibility() == View.VISIBLE
                    && ev.getRawY() - mDownY > mTouchSlop && isListAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Reached when no child took the down event; returning true keeps the rest of the
            // gesture coming here.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing) {
                    // The header grows at 1/1.8 of the finger travel: a 180px drag gives a 100px
                    // header.
                    setHeaderHeight((int) ((ev.getRawY() - mDownY) / 1.8f));
                }
                return true;
            // Any other action, such as up or cancel: past mRefreshHeight it starts a refresh and
            // holds the header at that height until stopRefresh; otherwise the header collapses.
            default:
                if (!mRefreshing && mHeaderView.getLayoutParams().height > mRefreshHeight && mListener != null) {
                    mRefreshing = true;
                    mHeaderHint.setText("正在刷新...");
                    mHeaderProgress.setVisibility(View.VISIBLE);
                    setHeaderHeight(mRefreshHeight);
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                return true;
        }
    }
}
