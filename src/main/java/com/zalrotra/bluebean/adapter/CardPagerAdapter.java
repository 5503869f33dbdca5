/*
 * Exposes a list of fragments as pager pages, with getItem and getCount reading that list
 * directly. The constructor makes the adapter both the pager's adapter and one of its page-change
 * listeners. Each of the three page callbacks is then forwarded to the optional extra listener.
 */
package com.zalrotra.bluebean.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Pager of my business cards (one CardFragment per card). It sets itself as the pager's adapter and
 * hands the pager's page changes to an OnExtraPageChangeListener.
 */
public class CardPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	public interface OnExtraPageChangeListener {
		void onExtraPageSelected(int position);

		void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onExtraPageScrollStateChanged(int state);
	}

	/**
	 * Kept by reference and never copied, so getCount reflects the list's current size.
	 */
	private List<? extends Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public CardPagerAdapter(FragmentManager fm, ViewPager viewPager, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		viewPager.setAdapter(this);
		// Added, not replaced; building a second adapter on the same pager leaves this one still
		// listening.
		viewPager.addOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		this.onExtraPageChangeListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Events that arrive before setOnExtraPageChangeListener is called, or while the listener is
	 * null, are dropped.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}
}
