package com.meltavex.mobile.android.log4tester;

public final class BuildConfig {
}
