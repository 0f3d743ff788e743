/*
 * Full-width popup that lists the names of SelectItem entries and highlights the row at the
 * adapter's select index in red. A tap on a row is passed to the caller's listener and then closes
 * the popup, while any touch that reaches the root view closes it as well. setList and
 * setDefualtSelect update the popup's own fields and the adapter's fields, then ask the list to
 * refresh.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * 自定义Select List Popview
 */

public class SelectListPopView extends PopupWindow {

    View view;
    ListView lv_select;
    List<SelectItem> list = null;
    int defualtSelect = 0;//默认选中项
    AdapterView.OnItemClickListener onItemClickListener = null;
    SelectItemAdapter adapter = null;
    private Context context;

    public SelectListPopView(Context context, List<SelectItem> list1, int defualtSelect1, AdapterView.OnItemClickListener onItemClickListener1){
        this.context = context;
        this.list = list1;
        this.defualtSelect = defualtSelect1;
        this.onItemClickListener = onItemClickListener1;
        // Inflated without a parent, so the popup's size comes from setWidth and setHeight below
        // rather than the layout root.
        this.view = LayoutInflater.from(context).inflate(R.layout.popview_list_select, null);
        this.lv_select = view.findViewById(R.id.lv_select);
        this.setContentView(view);

        // The adapter keeps the list and selection passed here. Later setList and setDefualtSelect
        // calls pass their values on to it.
        adapter = new SelectItemAdapter(context, list, defualtSelect);
        lv_select.setAdapter(adapter);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background is needed for outside touches to dismiss a PopupWindow on older
        // Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take key events, so the back key closes it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        this.setAnimationStyle(R.style.AnimBottom);
        // Any touch that reaches the root view dismisses the popup; returning false lets the event
        // continue.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (SelectListPopView.this != null && SelectListPopView.this.isShowing()) {
                    SelectListPopView.this.dismiss();
                }
                return false;
            }
        });


        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap neither reports nor closes the popup.
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);

                    if (SelectListPopView.this != null && SelectListPopView.this.isShowing()) {
                        SelectListPopView.this.dismiss();
                    }
                }
            }


        });
    }



    /**
     * A null list is allowed; getCount then returns 0 and the list shows nothing.
     */
    public void setList(List<SelectItem> list1){
        this.list = list1;
        adapter.list = list1;
        adapter.notifyDataSetChanged();
    }

    /**
     * An index outside the list, e.g. -1, highlights no row.
     */
    public void setDefualtSelect(int defualtSelect1){
        this.defualtSelect = defualtSelect1;
        adapter.select = defualtSelect1;
        adapter.notifyDataSetChanged();
    }   



    /**
     * Cached in each row's tag so reused rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView tv_name = null;
    }

    /**
     * The adapter shows only name; id is kept for callers reading the item back.
     */
    public static class SelectItem {
        public SelectItem(String id, String name){
            this.id = id;
            this.name = name;
        }

        public String id;
        public String name;

    }


    public static class SelectItemAdapter extends BaseAdapter {
        private Context mContext = null;
        List<SelectItem> list = null;
        int select = 0;
        public SelectItemAdapter(Context mContext1, List<SelectItem> list1, int select){
            this.select = select;
            this.mContext = mContext1;
            this.list = list1;
        }

        @Override
        public int getCount() {
            // Null list means an empty list view rather than an exception.
            if(list == null){
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null.
            if(list == null || position < 0 || position >= list.size()) {
                return null;
            }
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so the id in onItemClick equals the position,
            // not SelectItem.id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            // Recycled rows reuse their holder instead of inflating again.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popview_select, null);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(list.get(position).name);
            // Both branches set a background because recycled rows keep their old one; otherwise a
            // reused highlighted row would stay red.
            if(position == select){
                holder.tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
            }else {
                holder.tv_name.setBackgroundResource(R.drawable.item_backgroud_selector);
            }

            return convertView;
        }
    }
}
