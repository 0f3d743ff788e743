// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves in
// the 2.x shape the app is written against: a row that tells its adapter which layout it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type of this row; BaseMultiItemQuickAdapter maps it to a layout (addItemType). */
    int getItemType();
}
