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

  @Override
  public int getCount()
  {
    return ((Object[]) null).length;
  }

  @Override
  public Object getItem(int paramInt)
  {
    return null;
  }

  @Override
  public long getItemId(int paramInt)
  {
    // Item ids are the row positions.
    return paramInt;
  }

  @SuppressWarnings("unchecked")
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // The passed-in view is overwritten, so rows are inflated fresh on every call and never
    // recycled.
    paramView = this.dialog.layoutInflater.inflate(R.layout.concept_dialog_list_item, null);
    ((TextView)paramView).setText(null);
    // Rows whose position is in the set get the highlighted background and text color; the size
    // check skips the lookup for an empty set.
    if ((((Set<Integer>) null).size() > 0) && (((Set<Integer>) null).contains(paramInt)))
    {
      ((TextView)paramView).setBackgroundResource(R.drawable.dialog_item_selected_bg);
      ((TextView)paramView).setTextColor(this.dialog.context.getResources().getColorStateList(R.color.dialog_item_selected_text));
    }
    return paramView;
  }
}
