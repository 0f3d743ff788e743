/*
 * Lets the user create or edit one room configuration and returns it to the caller as a serialized
 * Room under "config". An incoming "config" extra means editing and preloads every field;
 * otherwise only the "configId" extra is used and the form starts empty. Picture, room-selection
 * and public-item screens are started for results, and onActivityResult folds those results back
 * into pictureList, configRooms and the equipment rows. Equipment rows live only as views in
 * ll_equipment and are read back from there when saving. selectRooms is the static list owned by
 * RoomsSelectActivity, and leaving without saving clears this configuration's id from those rooms.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RoomItemAddActivity extends BaseActivity {
    /**
     * Request codes that tell the results apart in onActivityResult; photo is an instance field
     * but, being final with a constant value, still works as a case label.
     */
    public final int photo=1;
    public static final int addPubItem = 2;
    public static final int roomApply = 3;
    /**
     * Id this configuration is saved under; rooms in the shared selection carry it to mark that
     * they belong here, and back() matches on it to release them.
     */
    private int configId;
    private Context mContext;
    /**
     * The rent count defaults to 1 for a new configuration, while the deposit count and the
     * bedroom, hall and toilet counts default to 0.
     */
    private int rentNum = 1;
    private int depositNum;
    private int roomNum;
    private int hallNum;
    private int toiletNum;
    private TextView tv_picNum;
    private DecimalLimit2EditText et_area;
    private LinearLayoutCompat ll_equipment;

    /**
     * Made non-null by initImage and replaced as a whole when PictureListActivity returns a list.
     */
    private List<Picture> pictureList;
    private TextView tv_house_type;
    private TextView tv_paymentNum;
    private TextView tv_rooms;
    private DecimalLimit2EditText et_rent;

    private Room config;
    /**
     * Rooms chosen for this configuration; only its size is shown on screen.
     */
    private List<String> configRooms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_item_add);
        mContext = this;
        // A non-null config means an existing configuration is being edited.
        config = (Room) getIntent().getSerializableExtra("config");
        // This is the same static list RoomsSelectActivity holds, so configId changes made here
        // are visible there too.
        selectRooms = RoomsSelectActivity.selectRooms;
        // When editing, the id comes from the configuration itself; otherwise from the "configId"
        // extra, or 0 if it is absent.
        configId = config == null ? getIntent().getIntExtra("configId",0) :config.getConfigId();
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_room_config);
        btn_head_right.setText(R.string.text_app_sure);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()){
            case R.id.ll_head_left:
                back();
                break;
            case R.id.btn_head_right:
                saveOrUpdate();
                break;
        }
    };
    void initView(){
        tv_house_type = findViewById(R.id.tv_house_type);
        tv_paymentNum = findViewById(R.id.tv_paymentNum);
        tv_rooms = findViewById(R.id.tv_rooms);
        ll_equipment = findViewById(R.id.ll_equipment);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);
        et_rent = findViewById(R.id.et_rent);
        et_area = findViewById(R.id.et_area);
    }
    private List<Room> selectRooms;
    void initData(){
        // A new configuration skips all preloading; only the picture area is set up.
        if(config != null){
            roomNum = config.getBedroom();
            hallNum = config.getLivingroom();
            toiletNum = config.getToilets();
            rentNum = config.getRentNum();
            depositNum = config.getDepositNum();
            tv_house_type.setText(RoomUtils.getRoomType(roomNum,hallNum,toiletNum));
            et_area.setText(AppUtils.doble2Str2(config.getArea()));
            et_rent.setText(AppUtils.doble2Str2(config.getRent()));
            tv_paymentNum.setText(RoomUtils.getRentCycle(config.getRentNum(),config.getDepositNum()));
            configRooms = config.getRoomApplies();
            if(configRooms != null){
                tv_rooms.setText(configRooms.size() + "间");
            }
            pictureList = config.pics;
            // Each saved item becomes an editable row, so equipment round-trips through
            // ll_equipment rather than a list field.
            equipments = config.itemList;
            for (RoomItem item:equipments) {
                createItem(item,null);
            }
        }
        initImage();
    }

    private void initImage() {
        // Normalising to an empty list lets later loops over pictureList run without a null check.
        if (pictureList == null)
            pictureList = new ArrayList<>();
        // With no pictures the count shows 0 and the add-picture placeholder is used as the
        // thumbnail.
        if (pictureList == null || pictureList.size() <= 0) {
            tv_picNum.setText("0张");
            iv_photo_img.setImageResource(R.drawable.ic_pic_add_def);
            return;
        }
        tv_picNum.setText(pictureList.size() +"张");
        // The placeholder is shown while loading and on failure, and the image is sized to the
        // configured detail-picture dimensions.
        ImageOptions imageOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.ic_pic_add_def)
                .setLoadingDrawableId(R.drawable.ic_pic_add_def)
                .setSize(Config.getCustomer_detail_pic_width(), Config.getCustomer_detail_pic_height()).build();
        Picture picture = pictureList.get(0);
        String path = picture.getPath();
        // Pictures without a local path fall back to their uploaded URL, so both new and saved
        // pictures can be shown.
        if (StringUtils.isEmpty(path)){
            path=pictureList.get(0).getWxutUrl();
        }
        ImageUtils.display(iv_photo_img, path, imageOptions);
    }
    private void back() {
        // For a new configuration, rooms already tagged with its id are untagged so that
        // discarding the form also discards the room assignment; an edited configuration keeps its
        // rooms.
        if(config == null){
            for (Room ro : selectRooms) {
                if(ro.getConfigId() == configId){
                    ro.setConfigId(0);
                }
            }
        }
        finish();
    }
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // One bundle serves every branch, but a click takes only one branch, so extras never mix.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_house_type:
                // The dialog gets the TextView and the current counts, and its callback returns
                // int[3] in the order bedroom, living room, toilet.
                DialogUtils.showHouseTypeDialog(mContext,roomNum,hallNum,toiletNum, this.tv_house_type, result -> {
                    int[] num = (int[]) result;
                    roomNum = num[0];
                    hallNum = num[1];
                    toiletNum = num[2];
                });
                break;
            case R.id.tv_paymentNum:
                // The callback returns int[2] with the rent count first and the deposit count
                // second.
                DialogUtils.showPaymentNumDialog(mContext,rentNum,depositNum,this.tv_paymentNum, result -> {
                    int[] position = (int[]) result;
                    rentNum = position[0];
                    depositNum = position[1];
                });
                break;
            case R.id.ll_room_apply:
                Intent intent = new Intent(mContext, RoomsSelectActivity.class);
                // Passing configId lets the room picker know which rooms belong to this
                // configuration.
                bundle.putInt("configId",configId);
                intent.putExtras(bundle);
                startActivityForResult(intent, roomApply);
                break;
            case R.id.iv_photo_img:
                Intent pictureIntent = new Intent(mContext, PictureListActivity.class);
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                // The picture screen is capped at 9 pictures.
                bundle.putInt("maxNum", 9);
                pictureIntent.putExtras(bundle);
                startActivityForResult(pictureIntent, photo);
                break;
            case R.id.ll_add_item:
                Intent intent1 = new Intent(mContext, RoomPublicItemSelectActivity.class);
                startActivityForResult(intent1, addPubItem);
                break;
        }
    }
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    @SuppressLint("ClickableViewAccessibility")
    void createItem(RoomItem item,RoomPublicItem publicItem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
        // This lookup targets the key field, the same view as tv_item_key below; disabling it at
        // the end makes the item name read-only while the value stays editable.
        EditText tv_item_value = view.findViewById(R.id.tv_item_key);
        iv_item_delete.setOnClickListener(v -> {
            // Only one row may be slid open; tapping any delete icon while a row is open closes
            // that row instead of opening another.
            if (sideLayout != null && sideLayout.getX() != 0) {
                resetSideDel();
                return;
            }
            isshowdelanim = true;
            // The icon's parent is the sliding part of the row and its grandparent is the whole
            // row, where the delete label is found.
            LinearLayout parent = (LinearLayout) v.getParent();
            sideLayout = parent;
            LinearLayout vg = (LinearLayout) parent.getParent();
            final TextView view2 = vg.findViewById(R.id.tv_delete_releay);
            sideTextViwe = view2;
            // The slide distance equals the delete label's width, so the label ends exactly where
            // the row's right edge was.
            final int m = view2.getWidth();
            // slide the row left by the width of the delete button
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -m, 0, 0);
            translateAnimation.setDuration(400);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onAnimationEnd(Animation animation) {
                    parent.clearAnimation();
                    // A TranslateAnimation moves only the drawing, not the bounds, so the views
                    // are re-laid out at their final places; for example with a 120 px label the
                    // row spans -120 to width-120 and the label spans width-120 to width.
                    parent.layout(-m, 0, parent.getWidth() - m, parent.getHeight());
                    view2.clearAnimation();
                    view2.layout(parent.getWidth() - m, 0, parent.getWidth(), view2.getHeight());
                    // Clearing the flag re-enables resetSideDel, which refuses to run while this
                    // slide is in progress.
                    isshowdelanim = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            parent.startAnimation(translateAnimation);
            view2.startAnimation(translateAnimation);
        });
        tv_delete_releay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's grandparent is the row; removing it from ll_equipment removes the
                // item from what saving reads back.
                LinearLayout line = (LinearLayout) v.getParent().getParent();
                sideLayout = null;

                sideTextViwe = null;
                ll_equipment.removeView(line);
            }
        });

        EditText tv_item_key = view.findViewById(R.id.tv_item_key);
        EditText tv_item_value2 = view.findViewById(R.id.tv_item_value);
        if(item != null){
            tv_item_key.setText(item.getItemName());
            tv_item_value2.setText(item.getItemValue());
        }else {
            // A newly added public item arrives with only a name, so focus goes to its value
            // field.
            tv_item_value2.requestFocus();
            tv_item_key.setText(publicItem.getItemName());
        }
        tv_item_value.setEnabled(false);
        ll_equipment.addView(view);
    }

    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;

    // 归位
    void resetSideDel() {
        if (isshowdelanim || ishideanim)
            return;
        ishideanim = true;

        TranslateAnimation translateAnimation = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
        translateAnimation.setDuration(400);
        sideLayout.startAnimation(translateAnimation);
        sideTextViwe.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onAnimationEnd(Animation animation) {
                // If the row was deleted while sliding back, its references are already null and
                // only the flag needs resetting.
                if (sideLayout == null) {
                    ishideanim = false;
                    return;
                }
                sideLayout.clearAnimation();
                // Restores real bounds: the row back at x 0 and the label just past its right
                // edge, hidden again.
                sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                sideTextViwe.clearAnimation();
                sideTextViwe.layout(sideLayout.getWidth(), 0,
                        sideLayout.getWidth() + sideTextViwe.getWidth(), sideTextViwe.getHeight());
                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Keeps only pictures whose upLoadStatus is 0; any other status is dropped from the saved
     * configuration.
     */
    List<Picture> getImages(){
        List<Picture> images = new ArrayList<>();
        for (Picture picture :pictureList) {
            if (picture.upLoadStatus== 0)
                images.add(picture);
        }
        return images;
    }
    void saveOrUpdate() {
        // Repeated taps in quick succession are ignored so the result is not delivered twice.
        if (AppUtils.isFastDoubleClick()) return;
        boolean uploading = false;
        for (Picture picture :pictureList) {
            // Any nonzero status counts as not yet uploaded.
            if (picture.upLoadStatus != 0) {
                uploading= true;
                break;
            }
        }
        if (uploading) {
            // The confirm button is wired as the negative button and saves anyway without the
            // unfinished pictures; the positive button, labelled cancel, just closes the dialog.
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_otherPhoto_desrict)
                    .setPositiveButton(R.string.dlg_bt_cancel, null)
                    .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> saveOrUpdateConfig()).create().show();
        } else {
            saveOrUpdateConfig();
        }
    }
    void saveOrUpdateConfig() {
        // A new configuration gets a fresh Room; an edited one is updated in place.
        if(config == null)
            config = new Room();
        config.setConfigId(configId);
        config.setBedroom(roomNum);
        config.setLivingroom(hallNum);
        config.setToilets(toiletNum);
        // Area and rent are parsed from the text fields at save time, so values typed but never
        // confirmed are still taken.
        config.setArea(AppUtils.str2Float2(et_area.getText().toString()));
        config.setRent(AppUtils.str2Float2(et_rent.getText().toString()));
        config.setDepositNum(depositNum);
        config.setRentNum(rentNum);
        config.setRoomApplies(configRooms);
        config.pics = getImages();
        // Equipment is rebuilt from whatever rows remain in ll_equipment, including any deletions.
        config.itemList = RoomUtils.getEquipments(ll_equipment);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        intent.putExtras(bundle);
        // -1 is Activity.RESULT_OK, which RoomItemsActivity requires before it reads "config".
        setResult(-1, intent);
        finish();
    }
    private List<RoomItem> equipments;
    private ImageView iv_photo_img;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled sub-screens change nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case photo:
                    // The returned list replaces the old one entirely and the thumbnail and count
                    // are refreshed.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
                case addPubItem:
                    ArrayList<RoomPublicItem> roomPublics = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    // Each chosen public item is appended as a new row; existing rows are kept.
                    for (RoomPublicItem item: roomPublics) {
                        createItem(null,item);
                    }
                    break;
                case roomApply:
                    // The returned list replaces the previous room choice.
                    configRooms  = (List<String>) data.getSerializableExtra("configRooms");
                    tv_rooms.setText(configRooms.size() + "间");
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
