package com.meltavex.mobile.android.img.recycling.drawable;

import java.util.Set;

public interface IRecyclingDrawable
{
    String getUri();

    void setUri(String uri);

    boolean isValid();

    Set getDrawables();
}
