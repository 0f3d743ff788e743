/*
 * Shows photos in a three-column grid of square cells and lets the user tick or untick them,
 * limited by a count of nine shared with Bimp.drr and by maxNum. getView inflates or reuses a
 * cell, asks BitmapCache to load the thumbnail, and hands the result to the shared callback, which
 * draws it only if the cell still shows the same path. Each click flips ImageItem.isSelected,
 * adjusts selectTotal and the path map, and reports the new count through TextCallback.
 * getCheckPicture later reads the selection back from the isSelected flags in dataList.
 */
package brivario.project.rentalhouse.app.activity.selectPhoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 功能：图片适配器
 *
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Cell width and height in pixels, computed once in the constructor; height is set equal to
	 * width so cells are square.
	 */
	int width = 0;
	int height = 0;
	//图片集合
	List<ImageItem> dataList;
	Activity act;
	private int maxNum;  //最多可保存的图片数量
	private int selectNum; //已选择的图片数量
	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	BitmapCache cache;
	//图片和地址的集合
	Map<String, String> map = new HashMap<String, String>();
	//设置选中的图片张数
	private int selectTotal = 0;

	/**
	 * Receives the running count of images ticked in this adapter after each tick or untick, so
	 * the host screen can update its label.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> dataList,
							int maxNum, int selectNum) {
		this.act = act;
		this.dataList = dataList;
		this.maxNum = maxNum;
		this.selectNum = selectNum;
		cache = new BitmapCache();
		// Three columns share the screen width after subtracting density times 32; density is cast
		// to int before multiplying, so 2.75 counts as 2. With a 1080-pixel screen and density 3:
		// (1080 - 96) / 3 = 328.
		width = (Config.getScreenWidth() - (int) Config.density * 8 * 4) / 3;
		height = width;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	/**
	 * Shared by every cell: the bitmap is set only when the first extra parameter matches the path
	 * stored in the view's tag, so a late result for a recycled cell that now shows another image
	 * is logged and dropped.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
							  Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	//获得集合中元素个数
	@Override
	public int getCount() {
		// A null list yields an empty grid instead of an exception.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Holder holder;
		if (view == null) {
			holder = new Holder();
			//实例化图片item布局
			view = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) view.findViewById(R.id.iv_photo);
			holder.selected = (ImageView) view
					.findViewById(R.id.iv_photo_select);
			//设置item大小
			view.setLayoutParams(new AbsListView.LayoutParams(width, height));
			holder.iv.setLayoutParams(new RelativeLayout.LayoutParams(width,
					height));
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		final ImageItem item = dataList.get(position);
		// The tag must be set before displayBmp so the callback can compare against the path this
		// cell now shows.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath,
				callback);

		// A recycled cell still shows the mark for its previous position, so the mark is reset
		// from this item every time.
		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.select_icon);
		} else
			holder.selected.setImageResource(R.drawable.unselect_icon);


		//item图片点击事件
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mPath = dataList.get(position).imagePath;
				//如果选的数量小于9张
				if (Bimp.drr.size() + selectTotal < 9) {
					//未选中的图片在达到上限时不能再选
					if (item.isSelected == false && 0 != maxNum
							&& selectNum + selectTotal >= maxNum) {
						Tools.Toast_S("房间最多保存"+9+"张图片");
						return;
					}
					//切换选中状态
					item.isSelected = !item.isSelected;

					if (item.isSelected) {
						//当前为选中状态
						selectTotal++;
						holder.selected
								.setImageResource(R.drawable.select_icon);
						//刷新主页数据
						if (textcallback != null) {
							textcallback.onListen(selectTotal);

						}
						// Key and value are both the image path, so adding the same path again
						// leaves one entry.
						map.put(mPath, mPath);
					} else if (item.isSelected == false) {
						//当前为未选中状态
						holder.selected
								.setImageResource(R.drawable.unselect_icon);
						selectTotal--;
						//刷新主页数据
						if (textcallback != null) {
							textcallback.onListen(selectTotal);

						}
						map.remove(mPath);

					}

				//如果选的数量不小于9张
				} else if (Bimp.drr.size() + selectTotal >= 9) {
					if (item.isSelected) {
						//取消选中
						item.isSelected = !item.isSelected;
						//当前为未选中状态
						holder.selected
								.setImageResource(R.drawable.unselect_icon);
						selectTotal--;
						//刷新主页数据
						if (textcallback != null) {
							textcallback.onListen(selectTotal);

						}
						map.remove(mPath);

					} else {
						Tools.Toast_S("最多选择9张图片");
					}

				}
			}
		});
		return view;
	}

	/**
	 * 返回选中的图片
	 *
	 * @return
	 */
	public List<String> getCheckPicture() {
		List<String> picList = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			ImageItem item = dataList.get(i);
			//是否选中
			if (item.isSelected) {
				picList.add(item.imagePath);
			}
		}
		return picList;
	}

	/**
	 * Kept on the cell view through setTag so a reused cell skips findViewById.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;
	}
}
