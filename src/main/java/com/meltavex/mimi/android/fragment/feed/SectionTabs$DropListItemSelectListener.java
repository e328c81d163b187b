/*
 * Lets a listener veto a drop-down pick: SectionTabs.selectTab applies the pick only when this
 * returns true.
 */
package com.meltavex.mimi.android.fragment.feed;

public interface SectionTabs$DropListItemSelectListener {
    boolean onItemSelect(int index, boolean isChecked);
}
