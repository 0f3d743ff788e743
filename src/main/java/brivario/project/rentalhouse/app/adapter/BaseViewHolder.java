package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivario.project.rentalhouse.app.widgets.SwipeItemLayout;

/**
 * ListView row holder used by CommonAdapter. The row view is inflated once and keeps the holder as
 * its tag; child views are looked up once per id. With an operation layout (oprLayoutId != 0) the
 * row is a SwipeItemLayout holding the content and the slide-out buttons.
 */
public class BaseViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int oprLayoutId, int position) {
        this.mViews = new SparseArray<>();
        View content = LayoutInflater.from(context).inflate(layoutId, parent, false);
        if (oprLayoutId != 0) {
            View operation = LayoutInflater.from(context).inflate(oprLayoutId, parent, false);
            mConvertView = new SwipeItemLayout(content, operation, null, null);
        } else {
            mConvertView = content;
        }
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView when there is one, otherwise inflates a new row.
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent,
                                     int layoutId, int oprLayoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            return new BaseViewHolder(context, parent, layoutId, oprLayoutId, position);
        }
        return (BaseViewHolder) convertView.getTag();
    }

    public View getConverView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
