package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter holding a list of T. Subclasses draw the rows in getView; the list is changed
 * through setData, addData (to the end) and addHeadData (to the front), each of which redraws.
 */
public abstract class SuperBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList = new ArrayList<>();

    public SuperBaseAdapter() {
    }

    public SuperBaseAdapter(Context context) {
        this.mContext = context;
    }

    /** Replaces the rows. */
    public void setData(List<T> data) {
        mList.clear();
        if (data != null) mList.addAll(data);
        notifyDataSetChanged();
    }

    /** Appends rows after the current ones. */
    public void addData(List<T> data) {
        if (data != null) mList.addAll(data);
        notifyDataSetChanged();
    }

    /** Puts rows before the current ones, keeping their order. */
    public void addHeadData(List<T> data) {
        if (data != null) mList.addAll(0, data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
