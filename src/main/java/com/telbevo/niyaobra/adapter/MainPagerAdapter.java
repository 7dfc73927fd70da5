/*
 * Serves a fixed fragment array to a ViewPager, the page position being the array index, so the
 * array's length and order set the pages.
 */
package com.telbevo.niyaobra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main pages, one fragment each, in the order given.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private final Fragment[] fragments;

	public MainPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
