/*
 * Shows customer photos in square grid cells and switches between an upload-status mode and a
 * delete mode, where each cell carries a select mark. The list passed in is kept and changed in
 * place by addPicture and removePicture. A parallel boolean array records which positions are
 * checked. Every method that changes the list size builds a new array, which clears all
 * selections. Callers toggle cells with setChecked, read the count with getCheckNum and collect
 * checked items with getCheckPicture; addPicture does not redraw, so callers must call
 * notifyDataSetChanged afterwards.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.ImageUtils;

public class CustomerPhotoAdapter extends BaseAdapter {
    private Context mContext = null;
    List<Picture> list = null;
    boolean deleteModel = false;
    /**
     * Cell size is static, so every instance shares it and the most recent constructor call sets
     * it for all of them.
     */
    public static int width;
    public static int height;
    /**
     * Running count of checked cells, moved by setChecked and reset to zero whenever the selection
     * array is rebuilt.
     */
    int checkNum = 0;
    /**
     * One flag per list position, where index i matches list.get(i); the constructors allocate it
     * only for a non-empty list.
     */
    private boolean[] checkedArray;

    public CustomerPhotoAdapter(Context mContext, List<Picture> list) {
        this.mContext = mContext;
        this.list = list;
        // A third of the screen width per cell, e.g. a 1080-pixel-wide screen gives 360 by 360
        // cells.
        height = width = Config.getScreenWidth() / 3;
        if (list != null && list.size() > 0)
            checkedArray = new boolean[list.size()];
    }

    public CustomerPhotoAdapter(Context mContext, List<Picture> list, int viewHigh) {
        this.mContext = mContext;
        this.list = list;
        // Subtracts viewHigh before dividing, e.g. (1080 - 60) / 3 gives 340-pixel cells.
        height = width = (Config.getScreenWidth() - viewHigh) / 3;
        if (list != null && list.size() > 0)
            checkedArray = new boolean[list.size()];
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_photo, null);
            viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.iv_photo_select = (ImageView) convertView.findViewById(R.id.iv_photo_select);

            viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            viewHolder.tv_progress_text = (TextView) convertView.findViewById(R.id.tv_progress_text);
            // Sizes are applied only when a cell is first inflated; recycled cells keep the size
            // they were given then.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            viewHolder.iv_photo.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.picture = list.get(position);
        // Prefers the remote URL and falls back to the local path when the URL is empty.
        String url=TextUtils.isEmpty(viewHolder.picture.getWxutUrl())?viewHolder.picture.getPath():viewHolder.picture.getWxutUrl();

        ImageUtils.setNormalGlideImage(mContext,url,viewHolder.iv_photo,R.drawable.ic_pic_add_def);
        if (deleteModel) {
            viewHolder.iv_photo_select.setVisibility(View.VISIBLE);
            viewHolder.tv_progress.setVisibility(View.GONE);
            viewHolder.tv_progress_text.setVisibility(View.GONE);
            // Indexed by position, so the array must match the current list size.
            if (checkedArray[position])
                viewHolder.iv_photo_select.setImageResource(R.drawable.select_icon);
            else
                viewHolder.iv_photo_select.setImageResource(R.drawable.unselect_icon);
        } else {
            viewHolder.iv_photo_select.setVisibility(View.GONE);
            // upLoadStatus: 0 finished, 1 uploading, 2 failed, 3 waiting
            if (viewHolder.picture.upLoadStatus == 0) {
                viewHolder.tv_progress.setVisibility(View.GONE);
                viewHolder.tv_progress_text.setVisibility(View.GONE);
            } else if (viewHolder.picture.upLoadStatus == 1) {
                viewHolder.tv_progress.setVisibility(View.VISIBLE);
                viewHolder.tv_progress_text.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tv_progress.getLayoutParams();
                // The overlay height is the progress share of the cell height, e.g. 40 in a
                // 360-pixel cell gives 144 pixels; anchoring it to the bottom makes it grow
                // upward.
                params.height = height * viewHolder.picture.progress / 100;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.tv_progress.setLayoutParams(params);
                viewHolder.tv_progress_text.setText("当前进度" + viewHolder.picture.progress + "%");
            } else if (viewHolder.picture.upLoadStatus == 2) {
                viewHolder.tv_progress.setVisibility(View.GONE);
                viewHolder.tv_progress_text.setVisibility(View.VISIBLE);
                viewHolder.tv_progress_text.setText("上传失败\n点击重新上传");
            }else if (viewHolder.picture.upLoadStatus == 3) {
                viewHolder.tv_progress.setVisibility(View.GONE);
                viewHolder.tv_progress_text.setVisibility(View.VISIBLE);
                viewHolder.tv_progress_text.setText("等待上传");
            }
        }
        return convertView;
    }

    /**
     * Entering or leaving delete mode discards every selection and redraws the grid.
     */
    public void setDeleteModel(boolean isDelete) {
        checkedArray = new boolean[list.size()];
        deleteModel = isDelete;
        checkNum = 0;
        CustomerPhotoAdapter.this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView iv_photo_select = null;
        public ImageView iv_photo = null;
        public TextView tv_progress_text = null;
        public TextView tv_progress = null;
        public Picture picture;
    }

    public void addPicture(Picture picture) {
        // New pictures go to the front and shift existing positions, so the old flags would point
        // at the wrong items and are replaced.
        list.add(0, picture);
        checkedArray = new boolean[list.size()];
    }

    public void addPicture(List<Picture> list) {
        if (list == null) return;
        // Inserts the whole batch at the front, keeping its order.
        this.list.addAll(0, list);
        checkedArray = new boolean[this.list.size()];
    }

    public void removePicture(List<Picture> picture) {
        if (picture == null) return;
        // Drops every element of the adapter list that equals one in the given list.
        list.removeAll(picture);
        checkedArray = new boolean[list.size()];
        checkNum = 0;
        CustomerPhotoAdapter.this.notifyDataSetChanged();
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setChecked(boolean isChecked, int position) {
        // The count moves by one on every call whatever the previous flag was, so it stays correct
        // only when each call actually flips the flag.
        checkedArray[position] = isChecked;
        if (isChecked)
            checkNum++;
        else
            checkNum--;
    }

    public boolean getChecked(int position) {
        return checkedArray[position];
    }

    public List<Picture> getCheckPicture() {
        List<Picture> listPicture = new ArrayList<>();
        // Walks the flags in position order, so the result keeps the grid order.
        for (int i = 0; i < checkedArray.length; i++) {
            if (checkedArray[i])
                listPicture.add(list.get(i));
        }
        return listPicture;
    }
}
