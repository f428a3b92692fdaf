// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout: only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final TextView header;
    private final TextView footer;
    private final int edge;
    private final int touchSlop;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore, loadmoreSet, overScrollDrag = true, noMoreData;
    private int state = IDLE;
    private int drag; // 1 pulling down, -1 pulling up
    private int offset;
    private float downY, lastY;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edge = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        footer = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer.setGravity(Gravity.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    // turns load-more on unless setEnableLoadmore(false) came first
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        if (!loadmoreSet) {
            enableLoadmore = true;
        }
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        loadmoreSet = true;
    }

    public void setEnableOverScrollDrag(boolean enable) {
        overScrollDrag = enable;
    }

    public void finishRefresh() {
        if (state == REFRESHING) {
            finish();
        }
    }

    public void finishLoadmore() {
        if (state == LOADING) {
            finish();
        }
    }

    public void finishLoadmoreWithNoMoreData() {
        noMoreData = true;
        finishLoadmore();
    }

    @Override
    public void resetNoMoreData() {
        noMoreData = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header);
        addView(footer);
        moveTo(0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        content.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        header.measure(w, MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY));
        footer.measure(w, MeasureSpec.makeMeasureSpec(edge, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        content.layout(0, 0, r - l, b - t);
        header.layout(0, -edge, r - l, 0);
        footer.layout(0, b - t, r - l, b - t + edge);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            drag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY());
        }
        return drag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                drag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY());
                if (drag != 0) {
                    int to = offset + (int) ((ev.getY() - lastY) / 2);
                    moveTo(drag > 0 ? Math.max(0, Math.min(to, 3 * edge)) : Math.min(0, Math.max(to, -3 * edge)));
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(float y) {
        float dy = y - downY;
        if (drag != 0 || state != IDLE || Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            drag = 1;
        } else if (dy < 0 && !content.canScrollVertically(1) && (canLoadmore() || overScrollDrag)) {
            drag = -1;
        }
        lastY = y;
    }

    private void release() {
        if (drag > 0 && offset >= edge && refreshListener != null) {
            state = REFRESHING;
            header.setText("正在刷新...");
            animateTo(edge);
            refreshListener.onRefresh(this);
        } else if (drag < 0 && offset <= -edge && canLoadmore()) {
            state = LOADING;
            footer.setText("正在加载...");
            animateTo(-edge);
            loadmoreListener.onLoadmore(this);
        } else if (drag != 0) {
            animateTo(0);
        }
        drag = 0;
    }

    private boolean canLoadmore() {
        return enableLoadmore && !noMoreData && loadmoreListener != null;
    }

    private void finish() {
        state = IDLE;
        animateTo(0);
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(250);
        animator.addUpdateListener(anim -> moveTo((Integer) anim.getAnimatedValue()));
        animator.start();
    }

    private void moveTo(int y) {
        offset = y;
        scrollTo(0, -y);
        if (state == IDLE) {
            header.setText(y >= edge ? "释放立即刷新" : "下拉刷新");
            footer.setText(noMoreData ? "没有更多数据了" : y <= -edge && canLoadmore() ? "释放立即加载" : "上拉加载更多");
        }
    }
}
