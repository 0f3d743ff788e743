/*
 * RecyclerView holder that wraps one inflated row and lets adapters set its child views by id
 * through chained calls. getView finds a child once with findViewById and caches it in mViews.
 * Every setter goes through getView and returns this, so calls chain like
 * setText(...).setVisible(...). get inflates a layout into a new holder; CommonAdapter calls it
 * from onCreateViewHolder and binds rows through these setters in convert. Each setter casts the
 * found view to the widget type it needs, so the id must point to a view of that type.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cache from view id to child view, filled on demand by getView and kept for the holder's
     * lifetime, so rebinding a recycled row skips the tree search.
     */
    private SparseArray<View> mViews;
    private Context mContext;
    private View mConvertView;

    public static final int TYPE_GROUP = 0;

    public static final int TYPE_CONTENT = 1;

    public static final int TYPE_CONTENT2 = 2;

    public static final int TYPE_CONTENT3 = 3;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.mConvertView = itemView;
        mViews = new SparseArray<View>();
    }

    public static BaseViewHolder createViewHolder(Context context,
                                                  View itemView) {
        return new BaseViewHolder(context, itemView);
    }

    public static BaseViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(context, itemView);
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails where the result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public BaseViewHolder setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(int viewId, int resId) {
        TextView view = getView(viewId);
        // Looks the string up through the stored context, so that context's resources decide the
        // text.
        view.setText(mContext.getResources().getString(resId));
        return this;
    }

    public BaseViewHolder setHint(int viewId, String hint) {
        TextView view = getView(viewId);
        view.setHint(hint);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setImageUrl(int viewId, String url, ImageOptions options) {
        ImageView view = getView(viewId);
        // Loading is handed to ImageUtils.display with the given xUtils options.
        ImageUtils.display(view, url, options);
        return this;
    }

    /**
     * Same body as setTextColorRes: the argument goes through CommonUtils.getColor, so a resource
     * id is expected, not a color value.
     */
    public BaseViewHolder setTextColor(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        view.setTextColor(CommonUtils.getColor(textColorRes));
        return this;
    }

    /**
     * @param textColorRes color.xml文件中的id
     */
    public BaseViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        view.setTextColor(CommonUtils.getColor(textColorRes));
        return this;
    }

    public BaseViewHolder setAlpha(int viewId, float value) {
        // View.setAlpha arrived in API 11. On older versions, an AlphaAnimation from value to
        // value with zero duration and fillAfter true holds the view at that opacity.
        if (Build.VERSION.SDK_INT >= 11) {
            getView(viewId).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hiding uses GONE, so the view gives up its space in the layout instead of leaving a
        // blank.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder linkify(int viewId) {
        TextView view = getView(viewId);
        // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
        // into links.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public BaseViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // Adds subpixel positioning to the existing paint flags without clearing the others.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public BaseViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public BaseViewHolder setProgress(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 100, asking for progress 150 and max 200 in the reverse order would leave
        // progress at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public BaseViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }

    public BaseViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    public BaseViewHolder setRating(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        // Max goes first for the same clamping reason as in setProgress.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public BaseViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    public BaseViewHolder setTag(int viewId, int key, Object tag) {
        View view = getView(viewId);
        // Android requires this key to be a resource id.
        view.setTag(key, tag);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, such as a CheckBox, or the cast throws
        // ClassCastException.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * 关于事件的
     */
    public BaseViewHolder setEnable(int viewId, boolean value) {
        View view = getView(viewId);
        view.setEnabled(value);
        return this;
    }

    public BaseViewHolder setSelect(int viewId , boolean select){
        View view = getView(viewId);
        view.setSelected(select);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * Row click of the RecyclerView adapters built on CommonAdapter.
     */
    public interface OnRecyclerItemClickListener extends CommonAdapter.OnItemClickListener {
    }
}
