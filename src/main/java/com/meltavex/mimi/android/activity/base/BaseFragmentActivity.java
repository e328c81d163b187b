package com.meltavex.mimi.android.activity.base;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the activities that host fragments and use the support action bar.
 */
public class BaseFragmentActivity extends ActionBarActivity {
}
