/*
 * Builds one bold, padded TextView tab per adapter page inside a TabStrip, then keeps the strip's
 * position and offset in step with the ViewPager through a page listener it registers. moveTo is
 * the one path that both updates what TabStrip.onDraw paints and scrolls the row to centre the
 * current tab. setViewPager reads the tab count and titles once, so the pager needs its adapter
 * first. Without a colorizer only the tab texts appear.
 */
package com.dranonex.android.busanbus.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranonex.android.busanbus.utils.PixelUtil;

/**
 * ViewPager 위의 Tab 제목 줄. Tab 을 누르면 그 page 로 이동하고, page 이동에 따라
 * 밑줄(indicator)을 옮기며 page 이벤트를 setOnPageChangeListener 로 받은 listener 에 넘긴다.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * A horizontal LinearLayout holding the tabs. moveTo writes its mPosition and mOffset, and
     * onDraw reads them.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * This is the last state passed to onPageScrollStateChanged. onPageSelected moves the
     * indicator only while it is idle and leaves swipes to onPageScrolled.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to this view's width. With weight 1 on every tab, any
        // spare width is shared equally among the tabs.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Earlier tabs are cleared so that calling this again rebuilds the row instead of
        // appending to it.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = PixelUtil.dpToPx(12, getResources());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener jumps to its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // Uses addOnPageChangeListener, so other listeners on the pager keep working. The external
        // listener gets each event after the strip has been updated.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                moveTo(position, positionOffset);
                if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // While a swipe or settle is running, onPageScrolled already moves the indicator
                // frame by frame; a selection that arrives while idle would otherwise never move
                // it.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) moveTo(position, 0);
                if (mListener != null) mListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                if (mListener != null) mListener.onPageScrollStateChanged(state);
            }
        });
        // Places the indicator on the page that is already current, since no page event fires for
        // it until the pager moves.
        moveTo(viewPager.getCurrentItem(), 0);
    }

    // 밑줄을 position 에서 다음 Tab 쪽으로 offset 만큼 옮기고, 그 Tab 이 가운데 보이도록 스크롤
    private void moveTo(int position, float offset) {
        mTabStrip.mPosition = position;
        mTabStrip.mOffset = offset;
        mTabStrip.invalidate();
        View tab = mTabStrip.getChildAt(position);
        // This is null when position has no tab, for example with an empty adapter; the state
        // above is still stored, and onDraw skips it.
        if (tab != null) {
            // For a 200px tab at left 400 in a 1000px view with offset 0.5, the target is 400 +
            // 100 + (200 - 1000) / 2 = 100. HorizontalScrollView clamps targets that fall out of
            // range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) + (tab.getWidth() - getWidth()) / 2, 0);
        }
    }

    private static class TabStrip extends LinearLayout {
        TabColorizer mColorizer;
        int mPosition;
        float mOffset;
        private final Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this no divider or indicator is
            // painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            if (mColorizer == null || mPosition >= count) return;
            int height = getHeight();
            int line = PixelUtil.dpToPx(1, getResources());
            // Tab 사이 나눔선
            for (int i = 0; i < count - 1; i++) {
                int x = getChildAt(i).getRight();
                mPaint.setColor(mColorizer.getDividerColor(i));
                // Each divider is 2 dp wide, centred on a tab's right edge, and spans the middle
                // half of the height.
                canvas.drawRect(x - line, height / 4, x + line, height * 3 / 4, mPaint);
            }
            // 선택된 Tab 밑줄 (스크롤 중에는 다음 Tab 쪽으로 이동)
            View tab = getChildAt(mPosition);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Interpolates toward the next tab. With offset 0.25, a tab spanning 0 to 100 and the
            // next spanning 100 to 300, the indicator runs from 25 to 150.
            if (mOffset > 0 && mPosition < count - 1) {
                View next = getChildAt(mPosition + 1);
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
            // The indicator is 3 dp tall along the bottom edge, and mid-swipe it keeps the colour
            // of the position it started from.
            canvas.drawRect(left, height - 3 * line, right, height, mPaint);
        }
    }
}
