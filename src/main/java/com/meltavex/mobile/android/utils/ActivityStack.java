/*
 * Keeps a list of the activities that have been created and not yet destroyed, plus a count of the
 * activities that are started. Both are updated through the application's lifecycle callbacks.
 * Every method that touches this state is synchronized on the instance. AppInfo.isInBackground
 * reads the started count.
 */
package com.meltavex.mobile.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tracks the app's living activities through the lifecycle callbacks that AppInfo.init registers.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
	/** Replaced by AppInfo.init, so each Application starts with an empty stack. */
	static ActivityStack instance = new ActivityStack();
	/**
	 * Holds activities in order of creation, from onCreate to onDestroy.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Goes up on start and down on stop; 0 means no activity is started.
	 */
	private int started;

	public static ActivityStack getInstance() {
		return instance;
	}

	public synchronized int getSize() {
		return activities.size();
	}

	synchronized int getStartedCount() {
		return started;
	}

	/** Finishes every living activity. */
	public synchronized void clear() {
		// Iterates over a copy, so removals from the list cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// The list is emptied at once, so getSize returns 0 before the activities' own onDestroy
		// runs; their later remove calls find nothing to remove.
		activities.clear();
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityStarted(Activity activity) {
		started++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public synchronized void onActivityStopped(Activity activity) {
		started--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}
}
