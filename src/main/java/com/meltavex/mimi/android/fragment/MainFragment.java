/*
 * Hosts three tab sections, a FeedFragment, a FeedTypedFragment and a CircleFragment, kept by
 * index in mFragments. switchFragment shows one at a time by hiding the current section and adding
 * or showing the new one in R.id.realTabContent, so a section stays alive once it has been added.
 * currentIndex remembers the shown index and starts at -1, so the first switch in onCreateView is
 * not treated as a repeat.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.FeedTypedFragment;
import com.meltavex.mimi.android.fragment.feed.RefreshAbleFragment;

import java.util.ArrayList;

public class MainFragment extends Fragment {
	private View rootView;
    private Fragment feedFragment;
	private Fragment typedFragment;
	private Fragment circleFragment;
	private ActionBar mActionBar;
	private FragmentManager mFragmentManager;
	private ArrayList mFragments;
    private int currentIndex = -1;

	/**
	 * Returns false only when there is no fragment manager or no section list; every entry must be
	 * a RefreshAbleFragment, or the casts throw. Example: with currentIndex 0, switchFragment(2,
	 * true) hides the feed, adds the circle section with need_refresh true on first use, refreshes
	 * it and stops its refresh.
	 */
	public final boolean switchFragment(int currIndex, boolean needRefresh) {
		if(currIndex == currentIndex) {
			if(mFragmentManager == null || mFragments == null) {
				return true;
			}
			// Choosing the tab already shown refreshes it only when asked.
			if(needRefresh) {
				((RefreshAbleFragment)mFragments.get(currIndex)).refresh();
			}
			return true;
		}
		if (mFragmentManager == null) {
			mFragmentManager = getChildFragmentManager();
		}

		if (mFragmentManager == null || mFragments == null) {
			return false;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		Fragment currFragment, newFragment;
		if(currentIndex >= 0 && currentIndex < mFragments.size()) {
			currFragment = (Fragment) mFragments.get(currentIndex);
		} else {
			currFragment = null;
		}
		if(currIndex >= 0 && currIndex < mFragments.size()) {
			newFragment = (Fragment) mFragments.get(currIndex);
		} else {
			newFragment = null;
		}
		// Updated even when the index is out of range and nothing is shown.
		currentIndex = currIndex;
		if (currFragment != newFragment && newFragment != null) {
			// Arguments are set only before the first add; a section already added keeps its old
			// ones and is just shown again.
			if (!newFragment.isAdded()) {
				Bundle b = new Bundle();
				b.putBoolean("need_refresh", needRefresh);
				newFragment.setArguments(b);
				if (currFragment != null) {
					ft.hide(currFragment);
				}
				ft.add(R.id.realTabContent, newFragment).show(newFragment)
						.commitAllowingStateLoss();
			} else {
				if (currFragment != null) {
					ft.hide(currFragment);
				}
				ft.show(newFragment).commitAllowingStateLoss();
			}
			RefreshAbleFragment fragment = ((RefreshAbleFragment)newFragment);
			if(needRefresh) {
				fragment.refresh();
			}
			// stopRefresh runs after every real switch, right after refresh when one was asked
			// for.
			fragment.stopRefresh();
		} else {
			new StringBuilder("currFragment is null or same as old, don't switch, currFragment:")
					.append(newFragment);
		}

		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setIcon(R.drawable.left_menu_logo);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tabs, null);

		feedFragment = new FeedFragment();
		typedFragment = new FeedTypedFragment();
		circleFragment = new CircleFragment();
		mFragments = new ArrayList(3);
		
		mFragments.add(feedFragment);
		mFragments.add(typedFragment);
		mFragments.add(circleFragment);
	
		// switchFragment falls back to getChildFragmentManager only when this is still null.
		mFragmentManager = getActivity().getSupportFragmentManager();
		switchFragment(0, false);
		// Gives the sections just created the current menu visibility; before this point the loop
		// had no list to walk.
		setMenuVisibility(isMenuVisible());
		
		
		return rootView;
	}

	/**
	 * The sections sit in the activity's fragment manager, so the pager's menu visibility is passed
	 * on to them: their menu shows on this tab only.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		for (int i = 0; mFragments != null && i < mFragments.size(); i++) {
			((Fragment) mFragments.get(i)).setMenuVisibility(menuVisible);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
