/*
 * Click handler for the dialog's positive button: it hides the keyboard for the search field and
 * dismisses the dialog. It then calls the plain positive listener, and calls the binder listener
 * only when a binder is also set.
 */
package com.meltavex.mobile.android.ui;

import android.view.View;

import com.meltavex.mobile.android.utils.AppMethods;

class RenrenConceptDialog$1 implements View.OnClickListener {
    private RenrenConceptDialog dialog;

    RenrenConceptDialog$1(RenrenConceptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View paramView)
    {
      AppMethods.hideSoftInput(this.dialog.searchEditText);
      this.dialog.dismiss();
      if (this.dialog.positiveListener != null)
        this.dialog.positiveListener.onClick(paramView);
      if ((this.dialog.positiveBinderListener != null) && (this.dialog.binder != null))
        this.dialog.positiveBinderListener.onConfirmed();
    }
}
