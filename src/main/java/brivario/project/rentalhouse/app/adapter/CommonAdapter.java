/*
 * Generic ListView adapter base. It keeps the list, context and layout ids, and answers count and
 * item lookups from the list. In getView it gets a holder from BaseViewHolder.get and passes it,
 * with the row's item, to the subclass's conver hook.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter{
	
	protected List<T> mList;
	protected Context mContext;
	protected int mLayoutId;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	protected int oprLayoutId;
	
	public CommonAdapter(Context context, List<T> list,int layoutId){
		this.mContext = context;
		this.mList = list;
		this.mLayoutId = layoutId;
	}
	
	public CommonAdapter(Context context, List<T> list,int layoutId,int oprLId){
		this.mContext = context;
		this.mList = list;
		this.mLayoutId = layoutId;
		this.oprLayoutId = oprLId;
	}
	
	@Override
	public int getCount() {
		if(mList ==null){
			return 0;
		}
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		if(mList ==null){
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		BaseViewHolder holder = BaseViewHolder.get(mContext, converView, parent,mLayoutId,oprLayoutId, position);
		// Unlike getItem, this reads mList directly, so it relies on getCount having returned 0
		// for a null list.
		conver(holder ,mList.get(position) , position);
		return holder.getConverView();
	}
	
	public abstract void conver(BaseViewHolder holder,T t,int position);
}
