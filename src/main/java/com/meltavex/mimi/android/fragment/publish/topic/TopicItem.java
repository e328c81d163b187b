package com.meltavex.mimi.android.fragment.publish.topic;

import java.io.Serializable;

/**
 * Serializable value for one topic: id, image URL, use count kept as text, name, and a checked
 * flag.
 */
public class TopicItem implements Serializable
{
    private long id;
    private String imageUrl;
    /**
     * Kept as a String, so the adapter shows it as given, with no number formatting.
     */
    private String count;
    private boolean checked;
    private String name;
    
    public TopicItem(final long id, final String imageUrl, final String count, final String name) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.count = count;
        this.name = name;
        // New items always start unchecked, and only setChecked changes that.
        this.checked = false;
    }
    
    /**
     * Written by the checkbox click handler and read by getChildView on each bind.
     */
    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }
    
    public final boolean isChecked() {
        return this.checked;
    }
    
    public final String getImageUrl() {
        return this.imageUrl;
    }
    
    public final String getCount() {
        return this.count;
    }
    
    public final long getId() {
        return this.id;
    }
    
    public final String getName() {
        return this.name;
    }
    
    @Override
    public String toString() {
        return "TopicItem{id=" + this.id + ", imgurl='" + this.imageUrl + '\'' + ", number=" + this.count + ", name='" + this.name + '\'' + '}';
    }
}
