/*
 * Holds one invitation-text row: its content, whether it is checked, and an id. Entries added from
 * the edit screen carry id -2.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

public class InviteTopicItem
{
    private int id;
    private String content;
    private boolean checked;
    
    /**
     * Rows built this way keep id 0 and start unchecked until setChecked is called.
     */
    public InviteTopicItem() {
    }
    
    public InviteTopicItem(final int id, final String content, final boolean checked) {
        this.id = -2;
        this.content = content;
        this.checked = true;
    }
    
    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }
    
    public final void setContent(final String content) {
        this.content = content;
    }
    
    public final boolean isChecked() {
        return this.checked;
    }
    
    public final String getContent() {
        return this.content;
    }
    
    public final int getId() {
        return this.id;
    }
    
    @Override
    public String toString() {
        // Used only for readable logging output.
        return "InviteTopicItem{id=" + this.id + ", content='" + this.content + '\'' + ", isCheck=" + this.checked + '}';
    }
}
