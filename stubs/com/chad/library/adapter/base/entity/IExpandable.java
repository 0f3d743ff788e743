// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a row that owns sub rows
// which the adapter inserts below it when it is expanded.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the row; a smaller level is nearer the top. */
    int getLevel();
}
