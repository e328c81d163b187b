package com.meltavex.mimi.android.locate;
