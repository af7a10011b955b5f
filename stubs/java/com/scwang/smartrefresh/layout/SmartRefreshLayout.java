// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
// registry we reach serves. A small working replacement: it holds its content view; a pull down
// while the content cannot scroll up calls onRefresh, a pull up while it cannot scroll down calls
// onLoadMore; finishRefresh/finishLoadMore end that state. No header or footer is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** Distance (dp) the finger must travel before a release counts as a pull. */
    private static final int TRIGGER_DP = 48;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetByCaller = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final float triggerDistance;
    private float downX;
    private float downY;
    /** 0 = not dragging, 1 = pulling down (refresh), -1 = pulling up (load more). */
    private int dragDirection = 0;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    /** The content: the layout's one child. */
    private View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreSetByCaller = true;
        enableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** As in the library, setting a listener turns load-more on unless the caller set it. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByCaller) {
            enableLoadMore = true;
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }

    /** True when the view, or any visible view inside it, can still scroll in that direction. */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canPullDown() {
        return enableRefresh && !refreshing && !loading && !canScroll(getContentView(), -1);
    }

    private boolean canPullUp() {
        return enableLoadMore && !loading && !refreshing && !canScroll(getContentView(), 1);
    }

    /** Decides from the distance moved since ACTION_DOWN whether this is a vertical pull. */
    private int pullDirection(float x, float y) {
        float dy = y - downY;
        if (Math.abs(dy) <= Math.abs(x - downX)) {
            return 0;
        }
        if (dy > touchSlop && canPullDown()) {
            return 1;
        }
        if (dy < -touchSlop && canPullUp()) {
            return -1;
        }
        return 0;
    }

    /**
     * The content asks this while it scrolls (a RecyclerView also asks on ACTION_DOWN while it is
     * still settling). The request still goes to the parents, but this layout keeps watching:
     * it only takes a vertical gesture in a direction the content cannot scroll.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = pullDirection(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    /**
     * Reached after onInterceptTouchEvent took the gesture, or when the content did not take
     * ACTION_DOWN. Releasing past the trigger distance calls the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                return enableRefresh || enableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = pullDirection(ev.getX(), ev.getY());
                }
                moveContent(dragDirection == 0 ? 0 : ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - downY;
                int direction = dragDirection;
                dragDirection = 0;
                moveContent(0);
                if (direction == 1 && dy >= triggerDistance && canPullDown()
                        && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (direction == -1 && -dy >= triggerDistance && canPullUp()
                        && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                moveContent(0);
                return true;
            default:
                return true;
        }
    }

    /** The only feedback while pulling: the content follows the finger at half the distance. */
    private void moveContent(float dy) {
        View content = getContentView();
        if (content != null) {
            float max = triggerDistance * 2;
            content.setTranslationY(Math.max(-max, Math.min(max, dy / 2)));
        }
    }
}
