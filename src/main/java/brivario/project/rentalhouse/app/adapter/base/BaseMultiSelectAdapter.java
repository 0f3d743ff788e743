/*
 * Multi-select base over CommonAdapter whose rows are EntityBase objects, each carrying a checked
 * flag, an enable flag and a node id. checkSingle and checkAll flip flags and then ask the
 * RecyclerView to redraw. The other methods only read the flags and build new lists, so the
 * caller's list keeps its order. convert is empty here, which leaves drawing to subclasses.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

/**
 * *****************************************************************
 * 支持多选的adater
 * 使用说明：
 * 1: 数据对应于{@link EntityBase}，点击时切换其isChecked

 *******************************************************************
 */
public abstract class BaseMultiSelectAdapter<T> extends CommonAdapter<T> {

    private List<EntityBase> datas;

    /**
     * datas must hold EntityBase items, and the same list is kept both here and as mDatas in
     * CommonAdapter.
     */
    public BaseMultiSelectAdapter(Context context, List datas, int layoutId) {
        super(context,datas,layoutId);
        this.datas = datas;
    }

    public void checkSingle(int position){
        EntityBase data = datas.get(position);
        if(data==null)return;
        data.setChecked(!data.isChecked());
        // Only the touched row is rebound, not the whole list.
        notifyItemChanged(position);
    }

    public void checkAll(boolean checked){
        for(EntityBase data : datas){
            data.setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first unchecked row, and returns true for an empty list.
     */
    public boolean isSelectAll(){
        boolean isAllSleect = true;
        for(EntityBase data : datas){
            if(!data.isChecked()){
                isAllSleect = false;
                break;
            }
        }
        return isAllSleect;
    }

    /**
     * Returns true as soon as any one row is enabled, and false for an empty list.
     */
    public boolean isEnableAll(){
        boolean all = false;
        for(EntityBase data : datas){
            if(data.isEnable()){
                all = true;
                break;
            }
        }
        return all;
    }

    /**
     * Keeps only rows that are both checked and at the given node id; for example, node 0 gives
     * the checked rows whose node id is 0.
     */
    public List<EntityBase> getSelectsByNode(int node){
        List<EntityBase> selectDatas = new ArrayList<>();
        for(EntityBase data : datas){
            if(data.isChecked()&&data.getNodeId()==node){
                selectDatas.add(data);
            }
        }
        return selectDatas;
    }

    public List<EntityBase> getSelectsEnable(){
        List<EntityBase> selectDatas = new ArrayList<>();
        for(EntityBase data : datas){
            if(data.isChecked()&data.isEnable()){
                selectDatas.add(data);
            }
        }
        return selectDatas;
    }

    @Override
    public void convert(BaseViewHolder helper, T item) {

    }
}
