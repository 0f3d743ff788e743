/*
 * Shows a tree of EntityBase nodes as one flat list, expanding and collapsing groups in place and
 * keeping group check marks in step with their children. A node id of 0 marks a group row.
 * Expanding inserts a node's descendants right after it, and hiding removes the same number of
 * rows; both use targeted notify calls and then send an optional scroll request. The check methods
 * toggle flags on rows and then recompute the parent's flag from its children, some of them
 * skipping rows that are not enabled. A row's view type is its node id, which picks its layout
 * through addItemType.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

/**
 * *****************************************************************
 * 支持列表嵌套的Adapter
 * 使用说明：
 * 1:数据对应于{@link EntityBase}
 * 2:创建adater传入的数据是tree结构的数据
 *
 *******************************************************************
 */
public class ExpendAdapter<T extends EntityBase> extends BaseMultiSelectAdapter {

    //用于判断是否支持嵌套列表
    private boolean isCanExpend;
    /**
     * Same list as mDatas in the base classes; expand and hide edit it directly.
     */
    private List<T> mData = null;
    private OnScrollToListener onScrollToListener;

    public ExpendAdapter(Context context, List datas) {
        // A layout id of -1 makes CommonAdapter choose layouts by view type, so subclasses must
        // register one per node id with addItemType.
        super(context,datas,-1);
        mData = datas;
    }

    @Override
    public int getItemViewType(int position) {
        EntityBase data = getmData().get(position);
        // A null entry falls back to its position as the view type.
        return data != null ? data.getNodeId() : position;
    }

    public void onExpandOrHide(EntityBase data, int position){
        if(data.isExpend()){
            onHideChildren(position);
        }else{
            onExpandChildren(position);
        }
    }

    public void onExpandAll(){
        // Walks from the end so that rows inserted after position i do not shift the indexes still
        // to visit.
        for(int i=mData.size()-1;i>=0;i--){
            onExpandChildren(i);
        }
    }

    /**
     * 展开item
     */
    public void onExpandChildren(int position) {
        T data = mData.get(position);
        if(!isHasChildren(data))return;
        List<T> list = getAllChildren(data);
        mData.get(position).setExpend(true);
        mData.addAll(position + 1, list);
        // The last inserted row sits at position+list.size(); for example, a group at 2 with 3
        // descendants fills rows 3 to 5, and row 5 is flagged as the last child.
        mData.get(position+list.size()).setLastChild(true);
        notifyItemChanged(position);
        // The group row is redrawn for its expanded state, then the new rows are announced as
        // inserted starting right below it.
        notifyItemRangeInserted(position + 1, list.size());
        if(onScrollToListener!=null){
           onScrollToListener.scrollTo(position+1);
        }

    }

    protected void onHideChildren(int position) {
        T data = getmData().get(position);
        if(!isHasChildren(data))return;
        List<T> list = getAllChildren(data);
        // The count comes from the same flattening that expand uses, so it matches what was
        // inserted as long as the tree has not changed since.
        int deleteNum = list.size();
        mData.get(position).setExpend(false);
        for (int i = 0; i < deleteNum; i++) {
            // Removes at the same index each time, because each removal shifts the next child into
            // position+1.
            mData.remove(position + 1);
        }
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, deleteNum);
        if(onScrollToListener!=null){
            onScrollToListener.scrollTo(position);
        }
    }

    /**
     * 获取节点子item
     */
    private List<T> getAllChildren(EntityBase entityBase) {
        List<T> childens = entityBase.getChildren();
        List<T> list = new ArrayList<>();
        // Flattens two levels: each child is followed by that child's direct children, and deeper
        // levels are not added. For example, children A and B, where A has A1 and A2, give A, A1,
        // A2, B.
        for (int i = 0; i < childens.size(); ++i) {
            T item = childens.get(i);
            list.add(item);
            if (isHasChildren(item))
                list.addAll((List<T>) item.getChildren());
        }
        return list;
    }

    public T findParentItem(int position){
        T item = null;
        // Walks upward to the nearest row with node id 0. A group row returns itself, and if no
        // group is found the row at index 0 is returned.
        for(int i=position;i>=0;i--){
            item = (T) mDatas.get(i);
            if(item.getNodeId()==0)break;
        }
        return item;
    }

    public T findParentItem(EntityBase data){
        T item = null;
        // Scans group rows for one whose relation equals data's; without a match, the last row in
        // the list is returned.
        for(int i=0;i<mDatas.size();i++){
            item = (T) mDatas.get(i);
            if(item.getNodeId()==0){
               if(item.getRelation().equals(data.getRelation()))break;
            }
        }
        return item;
    }

    private boolean isHasChildren(EntityBase data){
        if(data==null)return false;
        // Null or empty children mean a leaf.
        List<EntityBase>  childrend = data.getChildren();
        return(childrend!=null&&childrend.size()>0);
    }

    public void setCanExpend(boolean canExpend){
        isCanExpend = canExpend;
    }

    public void checkGroup(EntityBase parent){
        // The parent flips first, and every direct child copies its new state.
        parent.setChecked(!parent.isChecked());
        List<T> children = parent.getChildren();
        for(EntityBase child : children){
            child.setChecked(parent.isChecked());
        }
        notifyDataSetChanged();
    }

    public void checkGroupOutEnable(EntityBase parent){
        // The target state is the opposite of the parent's. Disabled children keep their state,
        // and the parent is recomputed afterwards rather than flipped.
        boolean value = !parent.isChecked();
        List<T> children = parent.getChildren();
        for(EntityBase child : children){
            if(child.isEnable()) child.setChecked(value);
        }
        parent.setChecked(isCheckGroupWithEnable(parent));
        notifyDataSetChanged();
    }

    public boolean isCheckGroup(EntityBase parent){
        // Empty children count as all checked.
        boolean checkAll = true;
        List<T> children = parent.getChildren();
        for(EntityBase child : children){
            if(!child.isChecked()){
                checkAll = false;
                break;
            }
        }
        return checkAll;
    }

    public boolean isCheckGroupWithEnable(EntityBase parent){
        // Returns true only when at least one child is enabled and every enabled child is checked.
        // Disabled children are ignored, so a group with none enabled gives false.
        boolean checkAll = false;
        List<T> children = parent.getChildren();
        for(EntityBase child : children){
            if(child.isEnable()){
                checkAll = true;
                if(!child.isChecked()){
                    checkAll = false;
                    break;
                }
            }
        }
        return checkAll;
    }

    public boolean isEnableGroup(EntityBase parent){
        boolean enable = false;
        List<T> children = parent.getChildren();
        for(EntityBase child : children){
            if(child.isEnable()){
                enable = true;
                break;
            }
        }
        return enable;
    }

    public void checkContent(int position){
        EntityBase data = mData.get(position);
        data.setChecked(!data.isChecked());
        // The parent is set to checked exactly when all its direct children are checked.
        EntityBase parent = findParentItem(position);
        List<T> children = parent.getChildren();
        if(children!=null&&children.size()>0){
            boolean isAll = true;
            for(EntityBase child : children){
                if(!child.isChecked()){
                    isAll = false;
                    break;
                }
            }
            parent.setChecked(isAll);
        }
        notifyDataSetChanged();
    }

    public void checkContentOutEnable(int position){
        EntityBase data = mData.get(position);
        // Disabled rows cannot be toggled.
        if(!data.isEnable())return;
        data.setChecked(!data.isChecked());
        EntityBase parent = findParentItem(position);
        List<T> children = parent.getChildren();
        if(children!=null&&children.size()>0){
            boolean isAll = true;
            for(EntityBase child : children){
                // Unchecked disabled children do not stop the parent from being checked.
                if(!child.isChecked()&&child.isEnable()){
                    isAll = false;
                    break;
                }
            }
            parent.setChecked(isAll);
        }
        notifyDataSetChanged();
    }

    public void setOnScrollToListener(OnScrollToListener onScrollToListener){
        this.onScrollToListener = onScrollToListener;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {

    }

    public List<T> getmData() {
        return mData;
    }

    /**
     * Lets the host scroll the list after expand (to the first child) or after hide (to the group
     * row).
     */
    public interface OnScrollToListener{
        void scrollTo(int position);
    }

}
