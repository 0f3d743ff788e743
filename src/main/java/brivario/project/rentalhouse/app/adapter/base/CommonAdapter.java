/*
 * Generic RecyclerView adapter over a list of T that creates rows as BaseViewHolder and leaves
 * binding to convert in subclasses. A layout id of -1 switches to per-type layouts, registered
 * with addItemType and chosen by getItemViewType. On every bind, convert fills the row, then
 * setListener reattaches a row click that forwards to mOnItemClickListener when one is set.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * Held by reference, so changes made by subclasses or callers show after a notify call.
     */
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mOnItemClickListener;
    private SparseIntArray layouts;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mLayoutId;
        // -1 marks a multi-type adapter, whose layout comes from the layouts map by view type.
        if(layoutId == -1){
            layoutId = getLayoutId(viewType);
        }
        return BaseViewHolder.get(mContext, parent, layoutId);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
        // The listener is reattached on each bind, so a recycled holder does not keep the previous
        // item's handler.
        setListener(holder,getItemViewType(position));
    }

    public int getLayoutId(int viewType) {
        // SparseIntArray returns 0 for a type with no registered layout.
        return layouts.get(viewType);
    }

    protected void addItemType(int type,@LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemCount() {
        if(mDatas!=null){
            return mDatas.size();
        }else{
            return 0;
        }

    }

    public T getData(int position) {
        // A position at or past the end gives null instead of throwing.
        if(position<mDatas.size()){
            return mDatas.get(position);
        }
        return null;
    }

    public List<T> getmDatas(){
        return mDatas;
    }

    public boolean isLast(int position){
        // For example, with 5 items only position 4 is last.
        return mDatas.size()==position+1;
    }

    public abstract void convert(BaseViewHolder h, T t);

    /**
     * Subclasses return false for a view type to leave its rows without a click listener.
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    protected void setListener(BaseViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after later inserts or removals.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BaseViewHolder holder, int position);
    }
}
