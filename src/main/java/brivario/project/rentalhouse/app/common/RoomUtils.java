/*
 * Static helpers that build and read the room editing and display views: selectable chips whose
 * checked state lives on the entity kept in each view's tag, free-form equipment rows, summary
 * text and the cover image. The create methods rebuild a FlexboxLayout from an entity list, and
 * the get methods later walk the same container's children to collect checked entities, so a
 * container must only hold views made for the entity type its getter casts to. roomOff takes a
 * room off the shelves on the server and then in the local database on a background thread,
 * reporting back through CallBack.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.EntityIntegerBase;
import brivario.project.rentalhouse.app.entity.EntityStrBase;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RoomUtils {
    /**
     * Inflates one chip and stores the entity as the view's tag, which the get methods read back.
     * Selected state mirrors isChecked, and when isClick is true each tap flips the entity's flag
     * and the view together, so the entity, not the view, holds the choice. With isClick false the
     * text is disabled and no listener is set, giving a read-only chip.
     */
    public static View createSingleItem(Context context,final EntityIntegerBase facility ,String text,boolean isClick){
        View faciItem = LayoutInflater.from(context).inflate(R.layout.item_text_select, null);
        final TextView textView = (TextView) faciItem.findViewById(R.id.tv_item_text);
        faciItem.setTag(facility);
        textView.setSelected(facility.isChecked());
        textView.setEnabled(isClick);
        textView.setText(text);
        if(isClick) {
            textView.setOnClickListener(view -> {
                facility.setChecked(!facility.isChecked());
                textView.setSelected(facility.isChecked());
            });
        }
        return faciItem ;
    }
    /**
     * Same behaviour as the EntityIntegerBase overload, for EntityStrBase entities.
     */
    public static View createSingleItem(Context context,final EntityStrBase facility ,String text,boolean isClick){
        View faciItem = LayoutInflater.from(context).inflate(R.layout.item_text_select, null);
        final TextView textView = (TextView) faciItem.findViewById(R.id.tv_item_text);
        faciItem.setTag(facility);
        textView.setEnabled(isClick);
        textView.setSelected(facility.isChecked());
        textView.setText(text);
        if(isClick) {
            textView.setOnClickListener(view -> {
                facility.setChecked(!facility.isChecked());
                textView.setSelected(facility.isChecked());
            });
        }
        return faciItem ;
    }
    /**
     * Returns checked entities in child order; every child's tag must be a non-null Facilities, or
     * the cast or the isChecked call throws. An empty container gives an empty list.
     */
    public static List<Facilities> getFacilities(FlexboxLayout view){
        List<Facilities> facilities = new ArrayList<>();
        for(int i = 0 , length = view.getChildCount(); i < length; i++){
            Facilities item = (Facilities) view.getChildAt(i).getTag();
            if(item.isChecked()){
                facilities.add(item);
            }
        }
        return  facilities;
    }
    /**
     * Same rule, with every child's tag a HighLights.
     */
    public static List<HighLights> getHighLightses(FlexboxLayout view){
        List<HighLights> highLights = new ArrayList<>();
        for(int i = 0 , length = view.getChildCount(); i < length; i++){
            HighLights item = (HighLights) view.getChildAt(i).getTag();
            if(item.isChecked()){
                highLights.add(item);
            }
        }
        return  highLights;
    }
    /**
     * Same rule, with every child's tag a Require.
     */
    public static List<Require> getRequires(FlexboxLayout view){
        List<Require> requires = new ArrayList<>();
        for(int i = 0 , length = view.getChildCount(); i < length; i++){
            Require item = (Require) view.getChildAt(i).getTag();
            if(item.isChecked()){
                requires.add(item);
            }
        }
        return  requires;
    }
    /**
     * Reads the key and value EditTexts of each row and keeps a row when either side is non-blank
     * after trimming. orderNum is the 1-based child position, so skipped rows leave gaps: if row 0
     * is blank and row 1 is filled, the single item gets orderNum 2.
     */
    public static List<RoomItem> getEquipments(LinearLayoutCompat view){
        List<RoomItem> roomItems = new ArrayList<>();
        for(int i = 0 , length = view.getChildCount(); i < length; i++){
            View item = view.getChildAt(i);
            EditText key = (EditText) item.findViewById(R.id.tv_item_key);
            EditText value = (EditText) item.findViewById(R.id.tv_item_value);
            String keyStr = key.getText().toString().trim();
            String valueStr = value.getText().toString().trim();
            if(!StringUtils.isEmpty(keyStr) || !StringUtils.isEmpty(valueStr)){
                RoomItem roomItem = new RoomItem();
                roomItem.setItemName(keyStr);
                roomItem.setItemValue(valueStr);
                roomItem.setOrderNum(i+1);
                roomItems.add(roomItem);
            }
        }
        return  roomItems;
    }
    public static String getRoomType(int bedroom, int livingroom, int toilets) {
        // E.g. 2, 1, 1 gives 2房1厅1卫.
        return bedroom +"房"+ livingroom +"厅"+toilets+"卫";
    }
    public  static void setDepict(Room room, TextView tvDepict) {
        String depict = "";
        // A bedroom count of 0 drops the whole layout part even when the living room or toilet
        // counts are set.
        if(room.getBedroom()!=0) {
            depict += getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets()) + " ";
        }
        // A rent of exactly 0 is treated as unset and left out.
        if(room.getRent()!=0){
            depict += AppUtils.doble2Str2(room.getRent()) + "元/月";
        }
        // The view is hidden only when both parts were skipped.
        if(StringUtils.isEmpty(depict)){
            tvDepict.setVisibility(View.GONE);
        } else{
            tvDepict.setVisibility(View.VISIBLE);
            tvDepict.setText(depict);
        }

    }
    public static String getRentCycle(int payCount,int depositMonths){
           // A depositMonths of 0 yields the custom-deposit wording; otherwise e.g. 3 and 1 give
           // 付3押1.
           return depositMonths==0?  "付"+payCount+"押金自定义" :"付"+payCount+"押"+depositMonths;

    }

    /**
     * Shows the picture count and the first picture, or the placeholder with a count of 0 when the
     * list is null or empty.
     */
    public static void createImages(ImageView ivRoomPic,TextView tvPicNumber, List<Picture> images) {
        if(images!=null&&images.size()>0){
            tvPicNumber.setText(images.size()+"张");
            ImageOptions options = new ImageOptions.Builder()
                    .setFailureDrawableId(R.drawable.ic_pic_add_def)
                    .setLoadingDrawableId(R.drawable.ic_pic_add_def)
                    .setSize(Config.getCustomer_detail_pic_width(), Config.getCustomer_detail_pic_height()).build();
            // The local path is preferred; the getWxutUrl value is used only when that path is
            // empty.
            String localUrl = images.get(0).getPath();
            if(StringUtils.isEmpty(localUrl)){
                localUrl = images.get(0).getWxutUrl();
            }
            ImageUtils.display(ivRoomPic,localUrl,options);
        }else{
            tvPicNumber.setText("0张");
            ivRoomPic.setImageResource(R.drawable.ic_pic_add_def);
        }
    }
    public static void createEquipments(Context context,FlexboxLayout flEquipment, List<RoomItem> equips,boolean isClick) {
      // Clearing first lets the method run again on the same container without duplicating items.
      flEquipment.removeAllViews();
        if(equips!=null&&equips.size()>0){
            flEquipment.setVisibility(View.VISIBLE);
            for(int i = 0 ; i < equips.size() ; i++){
                RoomItem roomItem = equips.get(i);
                String itemStr = roomItem.getItemName() ;
                // The value is appended after a bar only when non-empty.
                if(!StringUtils.isEmpty(roomItem.getItemValue())) {
                    itemStr += " | " + roomItem.getItemValue();
                }
                // The separator goes after every item but the last, e.g. WiFi with no value and AC
                // with value 2 give WiFi、 then AC | 2.
                itemStr += i==equips.size()-1?"":"、";
                final TextView textView = new TextView(context);
                textView.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                textView.setPadding(0,5,0,0);
                textView.setText(itemStr);
                flEquipment.addView(textView);
        }
        }else{
            flEquipment.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds the container with one chip per highlight, passing isClick on to each, or hides it
     * when the list is null or empty.
     */
    public static void createHighLights(Context context,FlexboxLayout tvHighLights, List<HighLights> highLights,boolean isClick){
        tvHighLights.removeAllViews();
        if(highLights!=null&& highLights.size()>0){
            tvHighLights.setVisibility(View.VISIBLE);
            for(HighLights highLight : highLights){
                tvHighLights.addView(createSingleItem(context,highLight,highLight.getHighLightName(),isClick));
            }
        }else{
            tvHighLights.setVisibility(View.GONE);
        }

    }
    /**
     * Same as createHighLights, labelled with each RoomHighLights light name.
     */
    public static void createRoomHighLights(Context context, FlexboxLayout tvHighLights, List<RoomHighLights> highLights, boolean isClick){
        tvHighLights.removeAllViews();
        if(highLights!=null&& highLights.size()>0){
            tvHighLights.setVisibility(View.VISIBLE);
            for(RoomHighLights highLight : highLights){
                tvHighLights.addView(createSingleItem(context,highLight,highLight.getLightName(),isClick));
            }
        }else{
            tvHighLights.setVisibility(View.GONE);
        }

    }
    /**
     * Same pattern for Require chips, which getRequires can read back.
     */
    public static void createRequires(Context context,FlexboxLayout flRequires, List<Require> requires,boolean isClick){
        flRequires.removeAllViews();
        if(requires!=null&& requires.size()>0){
            flRequires.setVisibility(View.VISIBLE);
            for(Require require : requires){
                flRequires.addView(createSingleItem(context,require,require.getRequireName(),isClick));
            }
        }else{
            flRequires.setVisibility(View.GONE);
        }

    }
    /**
     * Same pattern for RoomRequire chips.
     */
    public static void createRoomRequires(Context context,FlexboxLayout flRequires, List<RoomRequire> requires, boolean isClick){
        flRequires.removeAllViews();
        if(requires!=null&& requires.size()>0){
            flRequires.setVisibility(View.VISIBLE);
            for(RoomRequire require : requires){
                flRequires.addView(createSingleItem(context,require,require.getRequireName(),isClick));
            }
        }else{
            flRequires.setVisibility(View.GONE);
        }

    }
    /**
     * Runs on a new thread and invokes the callback on that thread, so any UI work inside the
     * callback has to be posted back to the main thread.
     */
    public static void roomOff(final ForRent forRent, final CallBack callBack) {
            new Thread(() -> {
                // The server call returns its response directly, so the worker thread waits for
                // it.
                AppApi.AppApiResponse appApiResponse = RoomApi.OffShelves(forRent.getRoomId());
                // 1012: the room is already off the shelves on the server
                if (appApiResponse.returnCode == AppApi.SUCCESS_CODE||appApiResponse.returnCode==1012) {
                    // The local record changes only after the server accepted the request or
                    // reported it already off the shelves; resultCode then reports whether the
                    // database update worked. Any other return code reaches the callback with the
                    // server response as received.
                    if(!RoomDao.OffShelves(forRent)){
                        appApiResponse.resultCode="DbException";
                    } else{
                        appApiResponse.resultCode="SUCCESS";
                    }
                }
                callBack.callBack(appApiResponse);
            }).start();
    }
    /**
     * Single-method callback; roomOff uses it raw and passes an AppApiResponse.
     */
    public interface CallBack<T> {
        void callBack(T t);
    }

}
