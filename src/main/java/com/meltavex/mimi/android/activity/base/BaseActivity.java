package com.meltavex.mimi.android.activity.base;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's plain activities.
 */
public class BaseActivity extends ActionBarActivity {
}
