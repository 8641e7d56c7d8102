/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (not served by any registry here): its
 * labels are the list's header and footer rows, so the list's first item is at position 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addLabels(View header, View footer) {
        getRefreshableView().addHeaderView(wrap(header), null, false);
        getRefreshableView().addFooterView(wrap(footer), null, false);
    }

    private View wrap(View label) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(label);
        return frame;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // the labels' rows have no height while hidden, and a layout may leave them out
        return list.getChildCount() == 0 || list.getFirstVisiblePosition() <= 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return last < 0 || list.getLastVisiblePosition() >= list.getCount() - 2 && list.getChildAt(last).getBottom() <= list.getHeight();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
