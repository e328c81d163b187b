/*
 * Dialog whose package-visible fields hold the search field, button listeners, binder, inflater
 * and context. Its separate click handlers and list adapter read these fields directly, at click
 * or bind time.
 */
package com.meltavex.mobile.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class RenrenConceptDialog extends Dialog {
	SearchEditText searchEditText;
	View.OnClickListener positiveListener;
	View.OnClickListener negativeListener;
	RenrenConceptDialog$BinderOnClickListener positiveBinderListener;
	RenrenConceptDialog$BinderOnClickListener negativeBinderListener;
	LayoutInflater layoutInflater;
	Context context;

	RenrenConceptDialog$Binder binder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(null);
	}

	protected RenrenConceptDialog() {
		super(null);
	}

}
