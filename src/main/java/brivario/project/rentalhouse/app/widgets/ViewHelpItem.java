/*
 * Renders one help category: a header with an icon and a title, and a list of its sub-topics. The
 * list starts collapsed to the first two and expands to all of them when the header is tapped.
 * setHelp splits the sub-topics into tops and mores. A header tap rebuilds the adapter's helps
 * list from those two lists and flips the category's expanded flag. Tapping a row opens
 * DetailActivity for that topic. setHelp must run before any header tap, because the click handler
 * reads parent.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Help;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;

public class ViewHelpItem extends RelativeLayout {
    private Help parent;
    private LinearLayout ll_left;
    private ImageView iv_icon,iv_arrow;
    private TextView tv_title;
    private RecyclerView rv_helps;
    private Context context;

    private List<Help> tops=new ArrayList<>();
    private List<Help> mores=new ArrayList<>();
    /**
     * The list handed to the adapter; every change clears and refills it in place, so the adapter
     * sees each change.
     */
    private List<Help> helps;
    private CommonAdapter adapter;

    public ViewHelpItem(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public ViewHelpItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.view_help_item,this,true);
        ll_left=findViewById(R.id.ll_left);
        iv_icon=findViewById(R.id.iv_icon);
        tv_title=findViewById(R.id.tv_title);
        iv_arrow=findViewById(R.id.iv_arrow);
        rv_helps=findViewById(R.id.rv_helps);

        helps=new ArrayList<>();
        adapter=new CommonAdapter<Help>(context,helps,R.layout.item_help) {
            @Override
            public void convert(BaseViewHolder holder, Help help) {
                holder.setText(R.id.tv_title,help.getTitle());
            }
        };

        rv_helps.setLayoutManager(new LinearLayoutManager(context));
        rv_helps.setAdapter(adapter);
        rv_helps.setNestedScrollingEnabled(false);

        ll_left.setOnClickListener((v)->{
            helps.clear();
            helps.addAll(tops);

            // Reads the flag before it is flipped below. If collapsed, the rest are added and the
            // arrow turns up; if expanded, only the first two remain and the arrow turns down.
            if(!this.parent.isExpend()){
                helps.addAll(mores);
                AnimatorUtils.rotateArrow(iv_arrow, AnimatorUtils.AnimationUp);
            }else{
                AnimatorUtils.rotateArrow(iv_arrow, AnimatorUtils.AnimationDown);
            }

            adapter.notifyDataSetChanged();
            // Flipped after the rebuild, so the next tap takes the other branch.
            this.parent.setExpend(!this.parent.isExpend());
        });

        adapter.setOnItemClickListener((v, holder, pos)->{
            Help help=helps.get(pos);

            Intent intent=new Intent(context,DetailActivity.class);
            // The id extra is the debug or release host prefix, chosen by Config.isDebug, followed
            // by the help id.
            intent.putExtra("id", (Config.isDebug? CustomServiceActivity.HOSTHELPVIEW_DEBUG: CustomServiceActivity.HOSTHELPVIEW_RELEASE)+help.getHelpId());
            intent.putExtra("title",help.getTitle());
            context.startActivity(intent);
        });
    }

    public void setHelp(Help help){
        this.parent=help;

        List<Help> temps=help.getSubHelp();

        // For example, five sub-topics put indexes 0 and 1 in tops and indexes 2 to 4 in mores.
        // Two or fewer all go to tops and mores stays empty, so expanding adds nothing.
        if(temps.size()>2){
            for (int i = 0; i < temps.size(); i++) {
                if(i<2){
                    tops.add(temps.get(i));
                }else{
                    mores.add(temps.get(i));
                }
            }
        }else{
            tops.addAll(temps);
        }

        helps.addAll(tops);

        // A hot category shows the hot drawable as the icon's background and leaves the title text
        // unchanged.
        if(help.getHot()==0){
            ImageUtils.display(iv_icon,help.getIconUrl(),null);//显示图片
            tv_title.setText(help.getTitle());
        }else{
            iv_icon.setBackgroundResource(R.drawable.ic_help_hot);
        }

        adapter.notifyDataSetChanged();
    }
}
