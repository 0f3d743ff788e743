/*
 * Renders each HelpBean as a single title row, reusing recycled row views through a ViewHolder
 * kept in the view's tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.HelpBean;

public class HelpAdapter extends SuperBaseAdapter<HelpBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the list does not apply the layout params of the item
            // layout's root.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custumer_item_style,null);
            viewHolder.Title_Tv = (TextView) convertView.findViewById(R.id.custumer_item_title_tv);
            convertView.setTag(viewHolder);
        }else{
            // A recycled view already carries its holder, so findViewById runs only once per
            // inflated row.
            viewHolder =  (ViewHolder) convertView.getTag();
        }
        HelpBean helpBean = getItem(position);
        viewHolder.Title_Tv.setText(helpBean.getTitle());

        return convertView;
    }

    class ViewHolder{
        TextView Title_Tv;
    }
}
