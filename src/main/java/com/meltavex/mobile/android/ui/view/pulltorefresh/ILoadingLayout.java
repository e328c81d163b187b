package com.meltavex.mobile.android.ui.view.pulltorefresh;

public interface ILoadingLayout {
    /**
     * 设置标签
     * @param label
     */
    public void setLabel(CharSequence label);
}
