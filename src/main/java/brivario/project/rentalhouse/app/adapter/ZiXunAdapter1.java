/*
 * Binds each ZiXunListBean group to one recycled row with three alternative areas: an up-title
 * area with its own nested list, a down-title area with a nested list, and a single zixun card. At
 * most one area is shown, chosen from the types of the group's entries. Entry 0 fills the zixun
 * card and the down-title header. The group's full entry list is given to fresh
 * ZiXunChildrenAdapter instances for the nested lists. Every click opens DetailActivity with the
 * chosen entry's web URL as the "id" extra.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;
import brivario.project.rentalhouse.app.widgets.dialog.ListViewNoScorll;

public class ZiXunAdapter1 extends SuperBaseAdapter<ZiXunListBean> implements AdapterView.OnItemClickListener {
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Both fields are replaced by new instances during binding, so each refers only to the adapter
     * built for the most recently bound row.
     */
    private ZiXunChildrenAdapter adapter;
    private ZiXunChildrenAdapter up_adapter;


    public ZiXunAdapter1(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    /**
     * Entry i of group position is looked up when the click happens, not at bind time. Its web URL
     * goes in as "id" together with title, description and image URL.
     */
    public void setFirstImageClick(View view, final int position, final int i) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = getItem(position).getList().get(i).getWebURL();
                String title = getItem(position).getList().get(i).getTitle();
                String description = getItem(position).getList().get(i).getDescription();
                String imageUrl = getItem(position).getList().get(i).getImageURL();

                Intent intent = new Intent(ctx, DetailActivity.class);
                // The activity is started from the application context, which is not an Activity,
                // so a new-task flag is needed to launch it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("imageUrl", imageUrl);
                ctx.getApplicationContext().startActivity(intent);
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1;


        // New rows inflate the layout and cache every child view in a ViewHolder1 tag; recycled
        // rows reuse that tag.
        if (convertView == null) {
            inflater = LayoutInflater.from(ctx);
            holder1 = new ViewHolder1();
            convertView = inflater.inflate(R.layout.zixun_item_downtitle_style, parent, false);
            holder1.up_img = (ImageView) convertView.findViewById(R.id.zixun_item_uptitle_title_img);
            holder1.up_tv = (TextView) convertView.findViewById(R.id.zixun_item_uptitle_title_tv);
            holder1.upListView = (ListViewNoScorll) convertView.findViewById(R.id.zixun_item_uptitle_noscorll_lv);//带大图标题的item中子item
            holder1.upTitleLayout = (LinearLayout) convertView.findViewById(R.id.zixun_item_uptitle_title_layout);//带大图标题item的主页面，该结构是包括顶部有大图item主页面与底部没有大图item主页面
            holder1.uptitle_children_layout = (RelativeLayout) convertView.findViewById(R.id.zixun_item_uptitle_childern_layout);//带大图标题item的子item

            holder1.dotitleImageview = (ImageView) convertView.findViewById(R.id.zixun_item_downtitle_title_img);
            holder1.dotitleTv = (TextView) convertView.findViewById(R.id.zixun_item_downtitle_title_tv);
            holder1.downtilteListview = (ListViewNoScorll) convertView.findViewById(R.id.zixun_item_downtitle_noscorll_lv);//不带大图item标题子item
            holder1.downtitle_children_layout = (RelativeLayout) convertView.findViewById(R.id.zixun_item_downtitle_childern_layout);
            holder1.downTitleLayout = (LinearLayout) convertView.findViewById(R.id.zixun_item_downtitle_title_layout); //没有大图item主页面

            holder1.zixunLayout = (LinearLayout) convertView.findViewById(R.id.zixun_layout);
            holder1.ZiXunTv = (TextView) convertView.findViewById(R.id.zixun_tv);
            holder1.TimeTv = (TextView) convertView.findViewById(R.id.zixun_time);
            holder1.ZiXunTitle = (TextView) convertView.findViewById(R.id.zixun_descirption);
            holder1.ZiXunimageView = (ImageView) convertView.findViewById(R.id.zixun_img);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }

        // Every bind starts with all three areas hidden, so an empty group shows none of them.
        holder1.upTitleLayout.setVisibility(View.GONE);
        holder1.zixunLayout.setVisibility(View.GONE);
        holder1.downTitleLayout.setVisibility(View.GONE);
        // A group with no entries skips all binding, leaving the row with every area hidden.
        if (getItem(position).getList().size() != 0) {
            ZiXunBean ziXunBean = getItem(position).getList().get(0);
            int size = getItem(position).getList().size();
            // uptype is non-null only when the group has at least two entries, and it reads entry
            // 0, the same entry as ziXunBean.
            ZiXunBean uptype = null;
            if (size > 1) {
                uptype = getItem(position).getList().get(0);
            }
            // Entry 0 type 1 shows the down-title area and type 3 shows the zixun area. Type 2
            // shows the up-title area only when there are two or more entries. Any other case
            // leaves all three areas hidden.
            if (ziXunBean.getType() == 1) {
                holder1.upTitleLayout.setVisibility(View.GONE);
                holder1.zixunLayout.setVisibility(View.GONE);
                holder1.downTitleLayout.setVisibility(View.VISIBLE);
            } else if (getItem(position).getList().get(0).getType() == 3) {
                holder1.upTitleLayout.setVisibility(View.GONE);
                holder1.zixunLayout.setVisibility(View.VISIBLE);
                holder1.downTitleLayout.setVisibility(View.GONE);
            } else {
                if (uptype != null) {
                    if (ziXunBean.getType() == 2 || uptype.getType() == 2) {
                        holder1.upTitleLayout.setVisibility(View.VISIBLE);
                        holder1.zixunLayout.setVisibility(View.GONE);
                        holder1.downTitleLayout.setVisibility(View.GONE);
                    }
                }
            }
            // The zixun card and the down-title child layout both open entry 0. Their texts and
            // images are filled whichever area is visible.
            setFirstImageClick(holder1.zixunLayout, position, 0);
            setFirstImageClick(holder1.downtitle_children_layout, position, 0);
            holder1.TimeTv.setText(getItem(position).getList().get(0).getPublishDate());
            x.image().bind(holder1.ZiXunimageView, getItem(position).getList().get(0).imageURL);
            holder1.ZiXunTitle.setText(getItem(position).getList().get(0).getDescription());
            holder1.ZiXunTv.setText(getItem(position).getList().get(0).getTitle());

            holder1.dotitleTv.setText(getItem(position).getList().get(0).getTitle());
            x.image().bind(holder1.dotitleImageview, getItem(position).getList().get(0).getImageURL());
            // A new child adapter is built on every bind, so a recycled row never keeps the
            // previous group's nested list.
            adapter = new ZiXunChildrenAdapter(ctx);
            holder1.downtilteListview.setAdapter(adapter);

            // The whole entry list, including entry 0, is passed with a starting index of 0.
            ArrayList<ZiXunBean> data = getItem(position).list;
            adapter.addData(data, 0);
            holder1.downtilteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // Nested row i opens entry i + 1, so row 0 opens entry 1.
                    String webUrl = getItem(position).getList().get(i + 1).getWebURL();
                    Intent intent = new Intent(ctx, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", webUrl);
                    ctx.getApplicationContext().startActivity(intent);
                }
            });

            // Index of the entry whose title heads the up-title area; it stays 0 when no entry has
            // type 1.
            int upTitle = 0;
            // The up-title list is built only when the group has two or more entries and entry 0
            // or entry 1 has type 2. This checks entry 1, while the visibility check above looks
            // only at entry 0.
            if (getItem(position).getList().size() > 1) {
                if (getItem(position).getList().get(1) != null) {
                    if (getItem(position).getList().get(0).getType() == 2 || getItem(position).getList().get(1).getType() == 2) {
                        up_adapter = new ZiXunChildrenAdapter(ctx);
                        holder1.upListView.setAdapter(up_adapter);

                        // Every type-1 entry overwrites the title and calls addData again. upTitle
                        // ends as the last type-1 index, or 0 if there is none. The image comes
                        // from the same entry as the title.
                        for (int i = 0; i < getItem(position).getList().size(); i++) {
                            if (getItem(position).getList().get(i).getType() == 1) {
                                holder1.up_tv.setText(getItem(position).getList().get(i).getTitle());
                                x.image().bind(holder1.up_img, getItem(position).getList().get(i).getImageURL());
                                up_adapter.addData(data, i);
                                upTitle = i;
                            }
                        }
                        // Tapping the up-title header opens the entry at upTitle, the last type-1
                        // entry or entry 0.
                        setFirstImageClick(holder1.uptitle_children_layout, position, upTitle);
                        // A final copy is needed so the anonymous click listener can capture the
                        // index.
                        final int finalUpTitle = upTitle;
                        holder1.upListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                                // Rows at or after upTitle open entry i + 1. Rows before it open
                                // entry i directly.
                                if (finalUpTitle <= i) {
                                    String webUrl = getItem(position).getList().get(i + 1).getWebURL();
                                    Intent intent = new Intent(ctx, DetailActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("id", webUrl);
                                    ctx.getApplicationContext().startActivity(intent);
                                } else {
                                    String webUrl = getItem(position).getList().get(i).getWebURL();
                                    Intent intent = new Intent(ctx, DetailActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("id", webUrl);
                                    ctx.getApplicationContext().startActivity(intent);
                                }

                            }
                        });
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the views of the three areas so recycled rows avoid repeated findViewById calls.
     */
    class ViewHolder1 {
        ImageView up_img;
        TextView up_tv;
        ListViewNoScorll upListView;
        LinearLayout upTitleLayout;
        RelativeLayout uptitle_children_layout;

        ImageView dotitleImageview;
        TextView dotitleTv;
        ListViewNoScorll downtilteListview;
        RelativeLayout downtitle_children_layout;
        LinearLayout downTitleLayout;

        LinearLayout zixunLayout;
        TextView ZiXunTv;
        TextView TimeTv;
        TextView ZiXunTitle;
        ImageView ZiXunimageView;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getId();
    }


    /**
     * Scans every entry, and a later type-2 or type-3 entry overwrites the result. Types [3, 2]
     * give 2, types [2, 3] give 3, and an empty list or one without those types gives 1.
     */
    public int getLayoutType(ArrayList<ZiXunBean> data) {
        int layoutType = 1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 2) {
                layoutType = 2;
            }
            if (data.get(i).getType() == 3) {
                layoutType = 3;
            }
        }
        return layoutType;
    }
}
