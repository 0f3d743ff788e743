/*
 * Holds one filter option: a numeric id, a label, an optional drawable resource and whether it is
 * selected.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 筛选条件：编号、名称、图标和是否选中。
 */
public class FilterInfo extends EntityBase<FilterInfo> implements Serializable {
    private int filterId;
    private String filterName;
    /**
     * Boxed so that null can mean no icon. Any caller that unboxes it to an int must check for
     * null first.
     */
    private Integer drawableId;
    private boolean checked;

    public FilterInfo() {
    }

    /**
     * Leaves drawableId null and checked false, so the option starts with no icon and unselected.
     */
    public FilterInfo(int filterId, String filterName) {
        this.filterId = filterId;
        this.filterName = filterName;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public Integer getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
