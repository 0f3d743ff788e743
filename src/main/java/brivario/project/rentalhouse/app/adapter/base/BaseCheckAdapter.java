/*
 * Keeps a check flag on each EntityBase row of a BaseQuickAdapter list and offers single or
 * multiple selection over it. checkSingle toggles a row in the multi mode set by setMulti, or
 * moves the one checked row in single mode. getCheck, getChecks and isCheckAll read the flags
 * back, and setCheckAll writes them all. convert draws nothing, so row rendering is left to a
 * subclass.
 */
package brivario.project.rentalhouse.app.adapter.base;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

public class BaseCheckAdapter<T extends EntityBase> extends BaseQuickAdapter<EntityBase, com.chad.library.adapter.base.BaseViewHolder> {

    private List<T> data;
    private boolean isMulti;

    /**
     * The same list object is handed to the base adapter and kept here, so flags changed through
     * this field show in the rows that are drawn.
     */
    public BaseCheckAdapter(int layoutId,List data) {
        super(layoutId ,data);
        this.data = data;
    }


    public void checkSingle(int position){
        EntityBase entityBase = data.get(position);
        if(entityBase==null)return;
        if(isMulti){
            entityBase.setChecked(!entityBase.isChecked());
        }else{
            // In single mode, tapping the row that is already checked does nothing, so one row
            // stays selected.
            if(entityBase.isChecked())return;
            for(EntityBase entity : data){
                entity.setChecked(false);
            }
            entityBase.setChecked(true);
        }
        notifyDataSetChanged();
    }

    public EntityBase getCheck(){
        // When no row is checked the caller gets a fresh EntityBase, not null.
        EntityBase checkedData = new EntityBase();
        for(T entity : data){
            if(entity.isChecked()){
                checkedData = entity;
                break;
            }
        }
        return checkedData;
    }

    public List<EntityBase> getChecks(){
        List<EntityBase> checkedData = new ArrayList<>();
        for(T entity : data){
            if(entity.isChecked()){
                checkedData.add(entity);
            }
        }
        return checkedData;
    }

    /**
     * Only the flags change and the list is not redrawn here, so the caller must refresh it.
     */
    public void setCheckAll(boolean checked){
        for(EntityBase data : data){
            data.setChecked(checked);
        }
    }

    public boolean isCheckAll(){
        // An empty list counts as all checked.
        boolean check = true;
        for(EntityBase data : data){
            if(!data.isChecked())check = false;
        }
        return check;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder baseViewHolder, EntityBase entityBase) {

    }
}
