/*
 * Binds a mixed list of group header rows and rental-listing rows, choosing the layout for each
 * row by the item types registered in the constructor. Listing rows are filled from the ForRent's
 * house and room. The room's first picture is looked up on a background thread and posted back to
 * the UI thread. The edit and publish/delist buttons both forward to one ItemViewClick callback
 * set through addItemViewClick; until it is set, taps on them are ignored.
 */
package brivario.project.rentalhouse.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

public class ForRentAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * Must be an Activity at runtime, because the picture lookup casts it to post its result with
     * runOnUiThread.
     */
    private Context context;
    public ForRentAdapter(Context context, List data) {
        super(data);
        this.context=context;
        // Group headers and listing rows must report these two type constants, because convert
        // casts each item by its view type.
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_for_rent_group);
        addItemType(EntityBase.TYPE_FOR_RENT,R.layout.item_for_rent);
    }
    /**
     * Package-private and may be null; both button listeners check it before calling.
     */
    ItemViewClick itemViewClick;
    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                TextView text = helper.getView(R.id.tv_title);
                // Only the group whose description is "下架" (delisted) gets a 30dp-tall header; any
                // other group header is given zero height, so it takes no space.
                text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupInfo.getGroupDescription().equals("下架")?Tools.dip2px(context,30):0));
                // The label follows the expansion state: "隐藏最近下架" (hide recently delisted) when
                // expanded, "查看最近下架" (view recently delisted) when collapsed.
                text.setText(groupInfo.isExpanded()?"隐藏最近下架":"查看最近下架");
                break;
            case EntityBase.TYPE_FOR_RENT:
                ForRent forRent = (ForRent) item;
                House house = forRent.house;
                Room room = forRent.room;
                helper.setText(R.id.tv_house,house.getHouseName());
                helper.setText(R.id.tv_room_type, RoomUtils.getRoomType(room.getBedroom(),room.getLivingroom(),room.getToilets())+"-"+room.getArea()+"㎡");
                // rentType 0 shows as whole-unit rental "整租"; any other value shows as shared
                // rental "合租".
                helper.setText(R.id.tv_rent_type,forRent.getRentType()==0?"整租":"合租");
                helper.setText(R.id.tv_district,house.getCity()+"-"+house.getDistrict());
                helper.setText(R.id.publishTime,forRent.getPublishStr());
                helper.setText(R.id.tv_room_name,house.getHouseName()+"-"+room.getRoomName());
                changeMoneyStyle(helper.getView(R.id.tv_money),AppUtils.doble2Str2(room.getRent()));
                //图片
                ImageView ivRoom = helper.getView(R.id.iv_room);
                // A fresh token per bind marks which bind owns the ImageView. When the view is
                // recycled and rebound, the tag changes, so a slower earlier lookup finds a
                // different token and does not overwrite the new row's image.
                Object picToken = new Object();
                ivRoom.setTag(R.id.iv_room, picToken);
                new Thread(() -> {
                    // The database lookup runs off the UI thread. When the room has no picture,
                    // the URL stays empty and the empty_photo placeholder is passed as the
                    // fallback.
                    Picture pic = PictureDao.getFirstPicByForeignId(forRent.getRoomId());
                    String picUrl = "";
                    if(pic!=null){
                       picUrl =  pic.getWxutUrl();
                    }
                   String finalPicUrl = picUrl;
                    ((Activity)context).runOnUiThread(() -> {
                        if (ivRoom.getTag(R.id.iv_room) == picToken) {
                            ShowImageUtils.showImageViewToCircle(mContext, finalPicUrl, ivRoom, R.drawable.empty_photo,10);
                        }
                    });
                }).start();
                // status 0 labels the button "发布" (publish) and hides edit; status 1 labels it
                // "下架" (delist) and shows edit. The callback receives the clicked view, so it can
                // tell the two buttons apart by id.
                helper.setText(R.id.tv_cancel,forRent.getStatus()==0?"发布":"下架");
                helper.setVisible(R.id.tv_edit,forRent.getStatus()==1);
                helper.setOnClickListener(R.id.tv_edit, v -> {
                    if (itemViewClick!=null){
                        itemViewClick.viewOnclick(v,forRent);
                    }
                });
                helper.setOnClickListener(R.id.tv_cancel, v -> {
                    if (itemViewClick!=null){
                        itemViewClick.viewOnclick(v,forRent);
                    }
                });
                // Unpublished rows (status 0) are drawn at half opacity. The two buttons are not
                // in this list and keep their own alpha.
                helper.setAlpha(R.id.iv_room,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.tv_house,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.tv_room_type,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.tv_rent_type,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.tv_district,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.tv_money,forRent.getStatus()==0?0.5f:1);
                helper.setAlpha(R.id.publishTime,forRent.getStatus()==0?0.5f:1);
                break;
            default:
                break;
        }
    }
    //租金数字放大显示
    private void changeMoneyStyle(TextView tv,String str){
        String rent =  str+"元/月";
        SpannableString sp = new SpannableString(rent);
        sp.setSpan(new RelativeSizeSpan(1.2f),0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }
    public void addItemViewClick(ItemViewClick clickEvent){
        this.itemViewClick=clickEvent;
    }
    //条目按钮点击回调
    public interface ItemViewClick{
        public void viewOnclick(View view, ForRent tag);
    }
}
