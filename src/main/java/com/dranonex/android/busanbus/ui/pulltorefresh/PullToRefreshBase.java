package com.dranonex.android.busanbus.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.android.busanbus.utils.PixelUtil;

/**
 * 위쪽의 작은 상태 글자와 그 아래 새로고침 대상 View. setRefreshing() 이나, 맨 위에서
 * 아래로 당기는 동작이 OnRefreshListener 를 부르고, onRefreshComplete() 로 대기 상태로 돌아간다.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            updateHeader();
        }
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mPullDistance;
    private OnRefreshListener<T> mListener;
    private CharSequence mLastUpdatedLabel;
    private boolean mRefreshing;
    private float mPullStartY = Float.NaN;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 레이아웃의 padding 은 새로고침 대상 View 에도 적용되므로 여기서는 뺀다.
        setPadding(0, 0, 0, 0);
        mPullDistance = PixelUtil.dpToPx(48, getResources());
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int padding = PixelUtil.dpToPx(4, getResources());
        mHeader.setPadding(padding, padding, padding, padding);
        addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        updateHeader();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // 당기기를 시작할 수 있는 상태(맨 위)인지
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void setRefreshing() {
        mRefreshing = true;
        updateHeader();
        if (mListener != null) mListener.onRefresh(this);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        updateHeader();
    }

    private void updateHeader() {
        String state = mRefreshing ? "새로고침 중..." : "아래로 당기면 새로고침";
        mHeader.setText(mLastUpdatedLabel == null ? state : state + " (" + mLastUpdatedLabel + ")");
    }

    // 맨 위에서 누른 손가락이 일정 거리 이상 아래로 움직이면 새로고침.
    // 목록이 스크롤을 시작하면 onInterceptTouchEvent 가 더 불리지 않으므로 dispatchTouchEvent 에서 본다.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPullStartY = isReadyForPull() ? ev.getY() : Float.NaN;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mPullStartY > mPullDistance) {
            mPullStartY = Float.NaN;
            setRefreshing();
        }
        // 빈 목록처럼 아무도 받지 않는 터치도 당기기를 위해 끝까지 받는다.
        return handled || !Float.isNaN(mPullStartY);
    }
}
