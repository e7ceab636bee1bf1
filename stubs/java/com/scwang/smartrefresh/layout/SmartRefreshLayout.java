/*
 * Imitates only pull-to-refresh and load-more, using plain ProgressBar spinners. The library draws
 * its own header and footer views and offers many setters, such as enabling or disabling refresh
 * and load-more, or starting an automatic refresh. None of these exist here.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one scrolling content view. Pulling the content down while it is at its top, past a
 * threshold, starts a refresh ({@link OnRefreshListener}) until {@link #finishRefresh()}; pulling
 * it up at its bottom, or scrolling it to its bottom, starts a load-more
 * ({@link OnLoadMoreListener}, when one is set) until {@link #finishLoadMore()}. A spinner shows in
 * the gap the content leaves.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private final int mIndicatorSize;
    private final int mHoldDistance;
    private final int mTriggerDistance;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mState = STATE_IDLE;
    private boolean mPullingDown;
    private float mDownY;
    private float mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorSize = Math.round(32 * density);
        mHoldDistance = Math.round(56 * density);
        mTriggerDistance = Math.round(72 * density);
        mHeader = createIndicator(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mFooter = createIndicator(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar createIndicator(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(View.INVISIBLE);
        addView(bar, new LayoutParams(mIndicatorSize, mIndicatorSize, gravity));
        return bar;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        View content = getContent();
        if (content != null) {
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> autoLoadMore());
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_IDLE;
            animateOffsetTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_IDLE;
            animateOffsetTo(0);
        }
        return this;
    }

    /**
     * The wrapped content: the first child that is not one of the spinners.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    /**
     * Pulling down here needs a refresh listener. In the library, refresh is enabled by default
     * even when no listener is set.
     */
    private boolean canPullDown() {
        View content = getContent();
        return mRefreshListener != null && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContent();
        return mLoadMoreListener != null && content != null && !content.canScrollVertically(1);
    }

    /**
     * Starts a drag when a move goes past the touch slop in a direction the content cannot
     * scroll any further.
     */
    private boolean startDragIfPulled(float y) {
        if (mState != STATE_IDLE) {
            return false;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && canPullDown()) {
            mPullingDown = true;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mPullingDown = false;
        } else {
            return false;
        }
        cancelAnimation();
        mState = STATE_DRAGGING;
        mDownY = y + (mPullingDown ? mTouchSlop : -mTouchSlop);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return mState == STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_DRAGGING && !startDragIfPulled(ev.getY())) {
                    return true;
                }
                float dy = (ev.getY() - mDownY) * DRAG_RATE;
                setOffset(mPullingDown ? Math.max(0, dy) : Math.min(0, dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_DRAGGING) {
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void release() {
        if (Math.abs(mOffset) < mTriggerDistance) {
            mState = STATE_IDLE;
            animateOffsetTo(0);
        } else if (mPullingDown) {
            startRefresh();
        } else {
            startLoadMore();
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        animateOffsetTo(mHoldDistance);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        animateOffsetTo(-mHoldDistance);
        mLoadMoreListener.onLoadMore(this);
    }

    /**
     * Loads more without a pull once the content has been scrolled to its bottom.
     */
    private void autoLoadMore() {
        View content = getContent();
        if (mState == STATE_IDLE && mLoadMoreListener != null && content != null
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    /**
     * Moves the content by {@code offset} (down when positive) and shows the matching spinner
     * centred in the gap.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        mHeader.setTranslationY((offset - mIndicatorSize) / 2);
        mFooter.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
        mFooter.setTranslationY((offset + mIndicatorSize) / 2);
    }

    private void animateOffsetTo(float target) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
