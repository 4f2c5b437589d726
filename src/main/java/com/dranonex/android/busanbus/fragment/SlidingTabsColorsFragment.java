package com.dranonex.android.busanbus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.ui.layout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows four pages in a ViewPager with a tab strip. The order of mTabs fixes page positions:
 * favorites is page 0, lines is page 1, stops is page 2 and transfer is page 3; onPageSelected
 * relies on pages 0 and 2.
 */
public class SlidingTabsColorsFragment extends Fragment {

    static final String LOG_TAG = "SlidingTabsColorsFragment";
    public SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    /*
     * 4개의 Fragment를 Tab 형태로 표시하기 위한 Tab명, Indicator 색상, Divider 색상 저장
     */
    private List<PagerItem> mTabs = new ArrayList<>();

    public SlidingTabsColorsFragment() {
    }

    // App ViewPager View 구성
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these adds sets the tab order. The indicator is opaque light blue, and a
        // divider color of 0 is fully transparent in ARGB.
        mTabs.add(new PagerItem(
                "즐겨찾기", // Title
                Color.argb(255, 227, 242, 253), // Indicator color
                0 // Divider color
        ));
        mTabs.add(new PagerItem(
                "노선",
                Color.argb(255, 227, 242, 253),
                0
        ));
        mTabs.add(new PagerItem(
                "정류장",
                Color.argb(255, 227, 242, 253),
                0
        ));
        mTabs.add(new PagerItem(
                "환승",
                Color.argb(255, 227, 242, 253),
                0
        ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_fragment, container, false);
    }

    // 외부에서 처리한 결과 값을 전달 받고 Fragment에 따라 적용 시켜 주기 위한 함수
    public void sendResult(int requestCode, int resultCode, Intent data) {

        // 정류장 화면에서 요청한 결과인 경우 정류장 Fragment로 음성 결과 전달
        if (AppString.ACTIVITY_STOP == requestCode) {
            // The stop tab is found by its title. Its fragment must already exist, because
            // getFragment returns null until the pager has created that page.
            for (int loopint = 0; loopint < mTabs.size(); loopint++) {
                if (mTabs.get(loopint).getmTitle().equals("정류장")) {
                    ((BusStopFragment) mTabs.get(loopint).getFragment()).sendVoiceResult(resultCode, data);
                }
            }
        }

        // 환승 화면에서 요청한 정류장 선택 결과는 환승 Fragment로 전달
        if (AppString.ACTIVITY_TRANS == requestCode) {
            for (int loopint = 0; loopint < mTabs.size(); loopint++) {
                if (mTabs.get(loopint).getmTitle().equals("환승")) {
                    ((BusTransFragment) mTabs.get(loopint).getFragment()).onReceivedResult(resultCode, data);
                }
            }
        }
    }

    // 각 Fragment의 화면 Refresh
    public void refresh() {
        for (int loopint = 0; loopint < mTabs.size(); loopint++) {
            // 아직 생성되지 않은 Fragment는 Null 이므로 건너뜀
            if (mTabs.get(loopint).getFragment() != null) {
                // onResume is called directly as a reload hook. This is not a lifecycle
                // transition.
                mTabs.get(loopint).getFragment().onResume();
            }
        }
    }

    // 생성된 각 Fragment의 List 초기화
    public void reset() {
        // Every created page fragment must extend BaseFragment, or this cast throws
        // ClassCastException.
        for (int loopint = 0; loopint < mTabs.size(); loopint++) {
            // 아직 생성되지 않은 Fragment는 Null 이므로 건너뜀
            if (mTabs.get(loopint).getFragment() != null) {
                ((BaseFragment) mTabs.get(loopint).getFragment()).listViewReset();
            }
        }
    }

    // ViewPager 어댑터 및 Tab 설정
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager makes the page fragments belong to this fragment, not to the
        // activity.
        mViewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager()));

        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            // 밑줄 색상 반환
            @Override
            public int getIndicatorColor(int position) {
                // position indexes mTabs directly, so the number of tabs must equal mTabs.size(),
                // which getCount supplies.
                return mTabs.get(position).getmIndicatorColor();
            }

            // 나눔선 색상 반환
            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getmDividerColor();
            }
        });

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 변경된후 ViewPager의 pageposition을 받아와서 필요 한 정보 처리
            @Override
            public void onPageSelected(int position) {

                // 이동 page가 즐겨 찾기인 경우 Fragment 정보 Refresh
                if (position == 0) {
                    if (mTabs.get(0).getFragment() != null) {
                        mTabs.get(0).getFragment().onResume();
                    }
                // 이동 page가 정류장이고 주변 표시로 설정 된 경우에만 refresh 실행
                } else if (position == 2) {
                    if (mTabs.get(2).getFragment() != null) {
                        // Only the stop page in "around" mode reloads on selection. Other list
                        // modes keep their content.
                        if (((BusStopFragment) mTabs.get(2).getFragment()).mNowlistView == "around") {
                            mTabs.get(2).getFragment().onResume();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                return;
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    // tab 갯수 설정 및 Fragment 자료 생성
    class SamplePagerAdapter extends FragmentPagerAdapter {

        SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem only when its fragment manager holds no fragment for that
            // page; a restored page comes back through instantiateItem alone.
            return mTabs.get(position).createFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The instance is kept in PagerItem so that refresh, reset and sendResult can reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTabs.get(position).mFragment = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return SlidingTabsColorsFragment.this.mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getmTitle();
        }
    }

    // Tab 명칭 및 색상 설정 및 Fragment 생성 처리
    static class PagerItem {
        /**
         * This stays null until the pager creates or restores this tab's page.
         */
        private Fragment mFragment;
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        PagerItem(CharSequence title, int indicatorColor, int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        Fragment getFragment() {
            return mFragment;
        }

        Fragment createFragment() {

            // == compares references. A match depends on the title being the same literal passed
            // in onCreate. A title that matches none of the four leaves mFragment unchanged, so
            // it returns null on a first call.
            if (mTitle == "즐겨찾기") {
                mFragment = FavoriteFragment.newInstance();
            } else if (mTitle == "노선") {
                mFragment = BusLineFragment.newInstance();
            } else if (mTitle == "정류장") {
                mFragment = BusStopFragment.newInstance();
            } else if (mTitle == "환승") {
                mFragment = BusTransFragment.newInstance();
            }
            return mFragment;
        }

        CharSequence getmTitle() {
            return mTitle;
        }

        int getmIndicatorColor() {
            return mIndicatorColor;
        }

        int getmDividerColor() {
            return mDividerColor;
        }
    }
}
