package com.meltavex.mobile.android.ui.view.pulltorefresh;

public interface ILoadingLayout {
    /**
     * 设置标签
     * @param label
     */
    public void setLabel(CharSequence label);

    /**
     * 设置上次更新时间的标签
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label);
}
