/*
 * Holds child filters in a list, and addStateListener registers each child, in list order, with
 * the given filter graph.
 */
package com.sina.modularmedia.filterbase;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter made of several child filters
 * 
 */
public class CompositeFilter extends MediaFilter {
	/**
	 * The order of this list sets the order in which children are added to the graph.
	 */
	protected List<MediaFilter> filters = new ArrayList<MediaFilter>();

	public void addStateListener(FilterGraph fg) {
		for (MediaFilter f : filters) {
			fg.addFilter(f);
		}
	}

}
