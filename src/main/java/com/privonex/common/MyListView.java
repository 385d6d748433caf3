/*
 * The constructor adds a non-selectable header, whose container height is the revealed pull
 * distance, and a footer that loads more on a pull or a click. onTouchEvent turns drags at the top
 * into header height and drags at the bottom into a footer pull amount, both damped by
 * OFFSET_RADIO. On release it calls startRefresh or startLoadMore, which notify the
 * IXListViewListener. The caller ends each phase with stopRefresh or stopLoadMore and uses
 * setmIsFooterLoaded for the last-page hint. Load more stays off until setPullLoadEnable(true).
 */
package com.privonex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privonex.R;

/**
 * 下拉刷新、上拉加载更多的ListView. 位置0固定是下拉刷新的头部(所以数据从位置1开始),
 * 最后是"查看更多"的底部; 头部和底部都不会触发onItemClick.
 */
public class MyListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by header and footer: normal, ready to trigger on release, and loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * 拉动的阻尼: 手指移动的距离除以它
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * 在底部上拉超过这个距离(px)后松开, 加载更多
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListViewListener;
    /**
     * -1 means no gesture is being tracked; it is set on the first event and reset on up or
     * cancel.
     */
    private float mLastY = -1;

    // 头部: mHeaderContainer的高度就是露出来的高度, 超过mHeaderContent的高度松开即刷新
    private View mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * True from startRefresh until stopRefresh. While set, dragging leaves the header hint alone
     * and a release keeps the header open.
     */
    private boolean mPullRefreshing;

    // 底部
    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Last-page flag, cleared again by startRefresh.
     */
    private boolean mIsFooterLoaded;
    /**
     * Damped upward pull at the bottom; it never goes below 0 and is reset on every release.
     */
    private float mFooterPull;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, headerView, false);
        // Height 0 hides the header until a pull enlarges it through setHeaderHeight.
        headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderContainer
                .findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer
                .findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        // false makes the header unselectable, so it sends no item clicks, yet it still occupies
        // position 0.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // Tapping the footer goes through startLoadMore, so the same guards as a pull apply.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Load more starts disabled, which also hides the footer content.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * 是否显示底部并允许加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Disabling clears a running load flag, so a late stopLoadMore then does nothing.
            mPullLoading = false;
        }
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        setFooterState(STATE_NORMAL);
    }

    /**
     * true: 已经是最后一页, 底部显示提示; 下拉刷新后恢复
     */
    public void setmIsFooterLoaded(boolean loaded) {
        mIsFooterLoaded = loaded;
        // While a load runs its spinner stays up; the new hint appears once it stops.
        if (!mPullLoading) {
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; afterwards the header collapses to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles a move that arrives without a tracked down, so its first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header applies while position 0 is visible and the header is open or the finger
            // moves down. Example: a 90 px downward move adds 90/1.8 = 50 px.
            if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                // 在顶部下拉, 拉出头部
                setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                if (!mPullRefreshing) {
                    setHeaderState(getHeaderHeight() > mHeaderContent.getHeight()
                            ? STATE_READY : STATE_NORMAL);
                }
                // Keeps the list pinned to the top while the header grows.
                setSelection(0);
            } else if (mEnablePullLoad && !mPullLoading
                    && getLastVisiblePosition() == getCount() - 1
                    && (mFooterPull > 0 || deltaY < 0)) {
                // 在底部上拉
                mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
                // Example: an upward move of 108 px adds 60 to mFooterPull, passing the 50
                // threshold, so the hint switches to ready.
                setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (getHeaderHeight() > 0) {
                // A refresh starts only when the header was pulled beyond the full height of its
                // content.
                if (!mPullRefreshing && getHeaderHeight() > mHeaderContent.getHeight()) {
                    startRefresh();
                }
                // 刷新中停在头部的高度, 否则收起
                setHeaderHeight(mPullRefreshing ? mHeaderContent.getHeight() : 0);
            }
            // Releasing past 50 loads more, though startLoadMore still refuses when disabled or
            // already loading.
            if (mFooterPull > PULL_LOAD_MORE_DELTA) {
                startLoadMore();
            } else if (!mPullLoading) {
                setFooterState(STATE_NORMAL);
            }
            mFooterPull = 0;
            break;
        default:
            break;
        }
        // The event always reaches ListView too, so normal scrolling and clicks continue.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // A refresh clears the last-page hint, and the footer shows its normal text unless a load
        // is running.
        mIsFooterLoaded = false;
        setHeaderState(STATE_LOADING);
        if (!mPullLoading) {
            setFooterState(STATE_NORMAL);
        }
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards both the pull and the footer click against a disabled footer or a load already
        // running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative heights clamp to 0, so an upward drag closes the header without going below
        // zero.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        // 箭头朝下: 继续下拉; 朝上: 松开刷新
        mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_LOADING) {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        if (state == STATE_READY) {
            mFooterHint.setText(R.string.xlistview_footer_hint_ready);
        } else if (mIsFooterLoaded) {
            mFooterHint.setText("已经是最后一页");
        } else {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
