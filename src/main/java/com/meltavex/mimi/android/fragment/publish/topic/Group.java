/*
 * Holds an integer id and a growing list of TopicItem entries, appended with addItem and read by
 * index.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import java.util.ArrayList;

public class Group
{
	private int id;
	private ArrayList items;

	public Group(int id) 
	{
	    super();
	    this.id = id;
	    items = new ArrayList();
	}
	
	public final TopicItem getItem(int idx) 
	{
	    // Null only when the group is empty; an index out of range on a non-empty group throws
	    // from ArrayList.
	    if (items.size() > 0) 
	    {
	        return (TopicItem) items.get(idx);
	    }
	    return null;
	}
	
	public final void addItem(TopicItem item) 
	{
	    items.add(item);
	}
	
	public final int getSize() 
	{
	    return items.size();
	}

	public final int getId()
	{
	    return id;
	}
}
