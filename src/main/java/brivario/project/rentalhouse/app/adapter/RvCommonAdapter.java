/*
 * Base RecyclerView adapter over a list: subclasses implement convert to fill a BaseRvViewHolder,
 * and each bind records the position, calls convert and then attaches a row click handler. One
 * layout serves all rows unless the layout id is -1. Row taps reach the listener given to
 * setOnItemClickListener, which is read at tap time and so can be set after binding.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RvCommonAdapter<T> extends RecyclerView.Adapter<BaseRvViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mOnItemClickListener;

    public RvCommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a layout id of -1 the view type is used as the layout resource, so subclasses must
        // return layout ids from getItemViewType.
        int layoutId = mLayoutId == -1 ? viewType : mLayoutId;
        return BaseRvViewHolder.get(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.updatePosition(position);
        convert(holder, mDatas.get(position));
        setListener(holder, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    public T getData(int position) {
        // Positions at or past the end give null; a negative position goes to the list and throws.
        if (position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    public abstract void convert(BaseRvViewHolder holder, T data);

    protected boolean isEnabled(int viewType) {
        return true;
    }

    protected void setListener(final BaseRvViewHolder viewHolder, int viewType) {
        // Subclasses override isEnabled to return false for view types that should not take row
        // clicks.
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            int position = viewHolder.getPosition();
                            mOnItemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                }
        );
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BaseRvViewHolder holder, int position);
    }
}
