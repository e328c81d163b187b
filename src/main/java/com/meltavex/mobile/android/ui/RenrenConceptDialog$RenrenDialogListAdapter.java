/*
 * List adapter for the dialog's choices, with one row per entry in items, built from the dialog's
 * inflater. Rows whose position is in selectedItems get the selected background and text colour.
 * Rows are identified by position alone, since getItem returns null and getItemId returns the
 * index.
 */
package com.meltavex.mobile.android.ui;

import com.meltavex.mobile.renren_framework.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Set;

class RenrenConceptDialog$RenrenDialogListAdapter extends BaseAdapter
{
  private RenrenConceptDialog dialog;
  private CharSequence[] items;
  private Set<Integer> selectedItems;

  RenrenConceptDialog$RenrenDialogListAdapter(RenrenConceptDialog dialog, CharSequence[] items, Set<Integer> selectedItems)
  {
    this.dialog = dialog;
    this.items = items;
    this.selectedItems = selectedItems;
  }

  @Override
  public int getCount()
  {
    return this.items.length;
  }

  @Override
  public Object getItem(int paramInt)
  {
    return null;
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A fresh row is inflated on every call rather than reusing paramView. The layout's root must
    // be a TextView for the casts below.
    paramView = this.dialog.layoutInflater.inflate(R.layout.concept_dialog_list_item, null);
    ((TextView)paramView).setText(this.items[paramInt]);
    // Membership is checked on the boxed position; with selectedItems {2}, only row 2 is
    // highlighted and the others keep the layout's look.
    if ((this.selectedItems.size() > 0) && (this.selectedItems.contains(paramInt)))
    {
      ((TextView)paramView).setBackgroundResource(R.drawable.dialog_item_selected_bg);
      ((TextView)paramView).setTextColor(this.dialog.context.getResources().getColorStateList(R.color.dialog_item_selected_text));
    }
    return paramView;
  }
}
