/*
 * Wraps one inflated RecyclerView row: get builds a holder from a layout id, and updatePosition
 * records the position it was last bound at.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder of RvCommonAdapter: the inflated row and the position it was last bound at.
 */
public class BaseRvViewHolder extends RecyclerView.ViewHolder {
    private final View mConvertView;
    private int mPosition;

    public BaseRvViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static BaseRvViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Inflates with the parent so the row gets its layout params, but without attaching, since
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseRvViewHolder(itemView);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public void updatePosition(int position) {
        mPosition = position;
    }
}
