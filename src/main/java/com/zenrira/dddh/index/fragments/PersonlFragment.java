/*
 * Shows six child fragments as swipeable pages under a sliding tab strip. onCreateView inflates
 * the layout and fills the annotated views through xUtils. It then gives the pager its adapter,
 * links the tab strip to the pager and styles the tabs. dm must be set before setTabsValue runs,
 * because its dp and sp sizes are converted with those metrics. The adapter stores each page
 * fragment in this class's fm fields, so later getItem calls for a position return the same
 * instance.
 */
package com.zenrira.dddh.index.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.BaseFragment;

import java.lang.reflect.Field;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonlFragment extends BaseFragment {

	/**
	 * Screen metrics that setTabsValue uses to turn dp and sp into pixels. It stays null until
	 * onCreateView sets it.
	 */
	private DisplayMetrics dm;
	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	private FirstIndexFragment fm1;
	private SecondIndexFragment fm2;
	private ThirdIndexFragment fm3;
	private FourIndexFragment fm4;
	private FiveIndexFragment fm5;
	private SixndexFragment fm6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personl, container,
				false);
		// pager and tabs are null until this injection fills them from the inflated view, so every
		// use of them must come after it.
		x.view().inject(this, view);

		setOverflowShowingAlways();
		dm = getResources().getDisplayMetrics();
		// The child fragment manager keeps the page fragments nested inside this fragment.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

		// The pager already has its adapter here, so the strip can read the page count and the
		// titles from it.
		tabs.setViewPager(pager);
		setTabsValue();

		return view;
	}

	// Forces the overflow menu to show even on devices with a hardware menu key.
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Converts 1dp to pixels and truncates the result. For example, a density of 2.0 gives 2
		// px and a density of 1.5 gives 1 px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// sp is scaled by scaledDensity, so 14sp at 1.5 becomes 21 px.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.bg_color));
		tabs.setSelectedTextColor(getResources().getColor(R.color.bg_color));
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order of these titles sets the tab labels, and getItem maps the same indexes to
		 * fragments. The six entries match cases 0 to 5.
		 */
		private final String[] titles = { "热度", "距离", "酒量", "颜值", "新秀", "空闲" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				if (fm1 == null) {
					fm1 = new FirstIndexFragment();
				}
				return fm1;
			case 1:
				if (fm2 == null) {
					fm2 = new SecondIndexFragment();
				}
				return fm2;
			case 2:
				if (fm3 == null) {
					fm3 = new ThirdIndexFragment();
				}
				return fm3;
			case 3:
				if (fm4 == null) {
					fm4 = new FourIndexFragment();
				}
				return fm4;
			case 4:
				if (fm5 == null) {
					fm5 = new FiveIndexFragment();
				}
				return fm5;
			case 5:
				if (fm6 == null) {
					fm6 = new SixndexFragment();
				}
				return fm6;
			default:
				break;
			}
			return null;
		}
	}
}
