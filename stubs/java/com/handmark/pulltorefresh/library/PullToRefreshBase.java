/*
 * Stand-in for Android-PullToRefresh (not served by any registry here): a container around one
 * refreshable view. Dragging down while that view is at its top, or up while it is at its end
 * (in Mode.BOTH), past a threshold calls the listener; a label at the start or the end shows the
 * state until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Only two modes exist here; the library also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private CharSequence lastUpdatedLabel = "";
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(context);
        footer = label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addLabels(header, footer);
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 16, 0, 16);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the start and end labels where they show, e.g. as a list's first and last rows. */
    protected abstract void addLabels(View header, View footer);

    /** Whether the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only OnRefreshListener2 is taken here; the library also accepts the one-method
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
            }
        };
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && listener != null) {
            float dy = event.getY() - downY;
            dragging = dy > touchSlop && isReadyForPullStart() || dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        TextView label = dy > 0 ? header : footer;
        // The release point is a sixth of this view's height, where the library measures the pull
        // against its loading layout.
        boolean far = Math.abs(dy) > getHeight() / 6;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The label just appears as text; the library instead moves the whole view
                    // with the finger and shows an animated loading layout.
                    label.setVisibility(VISIBLE);
                    label.setText((far ? "松开刷新" : dy > 0 ? "下拉刷新" : "上拉加载") + "\n" + lastUpdatedLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && far) {
                    refreshing = true;
                    label.setText(dy > 0 ? "正在刷新..." : "正在加载...");
                    if (dy > 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
