/*
 * Supplies a ListView as the refreshable view and decides when a pull may start; the three setters
 * only forward to that ListView.
 */
package com.dranonex.android.busanbus.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 를 감싼 PullToRefreshBase. 상태 글자는 ListView 밖에 있어 adapter 의 position 은 그대로다.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 레이아웃의 ListView 속성(divider 등)은 받고, id 는 감싼 View 에만 둔다.
        ListView listView = new ListView(context, attrs);
        // The same attrs carry the layout's android:id, so without this the inner ListView would
        // share that id with the wrapper.
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // A pull may start on an empty list, which has no child, or when item 0 is visible with
        // its top at or below the top padding. A list scrolled by even one pixel returns false.
        return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
