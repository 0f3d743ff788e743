/*
 * Lets the user pick public room items from two lists and returns the checked ones to the caller.
 * The fixed entries come from a string-array resource and the custom entries from the local DAO. A
 * custom item is added through a dialog: addItem posts the name to the server on a worker thread,
 * saves it locally on success and passes the response to the handler, which appends it to the
 * custom list on the main thread. The manage screen is opened for a result, and on RESULT_OK the
 * custom list is reloaded from the DAO into the same list object.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RoomPublicItemAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomPublicItemApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;
import brivario.project.rentalhouse.app.widgets.ListViewNoScorll;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RoomPublicItemSelectActivity extends BaseActivity {
    private ListViewNoScorll lv_list_sys, lv_list_custom;
    private List<RoomPublicItem> sysList;
    private List<RoomPublicItem> cusList;
    /**
     * Item clicks toggle the checked flag on the items these adapters hold, and getChecked
     * collects the checked items from both.
     */
    private RoomPublicItemAdapter sysAdapter=null,cusAdapter=null;
    TextView tv_manage;
    private LinearLayout ll_custom_item_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_pub_itme);
        try {
            //同步表
            DataBaseHelper.getDbUtils().saveOrUpdate(RoomPublicItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        initHead();
        initView();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_house_room_pub_item);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        btn_head_right.setText(R.string.head_title_finish);
    }

    void initView(){
        tv_manage =  findViewById(R.id.tv_manage);
        tv_manage.setOnClickListener(onClickListener);
        ll_custom_item_add = findViewById(R.id.ll_custom_item_add);
        ll_custom_item_add.setOnClickListener(onClickListener);
        lv_list_sys = findViewById(R.id.lv_list_sys);
        lv_list_custom = findViewById(R.id.lv_list_custom);
        lv_list_sys.setOnItemClickListener(onItemClickListener);
        lv_list_custom.setOnItemClickListener(onItemClickListener);
        sysList = new ArrayList<RoomPublicItem>();
        cusList = new ArrayList<RoomPublicItem>();
        // System items are built fresh from the resource each time the screen opens, and only
        // their name is set.
        String[] itmes = getResources().getStringArray(R.array.room_public_item);
        for (String item:itmes){
            RoomPublicItem roomPublicItem = new RoomPublicItem();
            roomPublicItem.setItemName(item);
            sysList.add(roomPublicItem);
        }
        // Replaces the empty list created above with the DAO's list; the handler and
        // onActivityResult later change this list and then notify cusAdapter.
        cusList = RoomPublicItemDao.getList();
        sysAdapter = new RoomPublicItemAdapter(this,sysList);
        cusAdapter = new RoomPublicItemAdapter(this,cusList);
        lv_list_sys.setAdapter(sysAdapter);
        lv_list_custom.setAdapter(cusAdapter);
        // The manage link shows only when at least one custom item exists; the handler and
        // onActivityResult show it again when items appear.
        if (cusList==null||cusList.size()==0)
            tv_manage.setVisibility(View.GONE);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_manage:
                    intent = new Intent(RoomPublicItemSelectActivity.this,RoomPublicItemManageActivity.class);
                    // The request code 0 is never checked in onActivityResult, so any RESULT_OK
                    // return reloads the custom list.
                    startActivityForResult(intent,0);
                    break;
                case R.id.ll_custom_item_add:
                    showAddDlg();
                    break;
                case R.id.btn_head_right:
                    // Ignores rapid repeat taps so the result is not set and finish is not called
                    // twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    getChecked();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
            // The adapter is taken from the clicked list, so one listener serves both the system
            // list and the custom list.
            RoomPublicItem roomPublicItem = ((RoomPublicItemAdapter)parent.getAdapter()).getItem(positon);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.ck_ck);
            // Both the checkbox and the item flag are set from the value read before either
            // changes: an unchecked item turns both to true, so the view and the model stay in
            // step.
            checkBox.setChecked(!roomPublicItem.isChecked());
            roomPublicItem.setChecked(!roomPublicItem.isChecked());
        }
    };

    /**
     * Created on the main thread, so results posted from addItem's worker thread are handled on
     * that thread and can update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response;
            RoomPublicItem roomPublicItem;
            // Closes the progress dialog that addItem opened, for every message, whether it
            // reports success or failure.
            closeProcessDialog();
            switch (msg.what){
                case 1:
                    response = (AppApi.AppApiResponse) msg.obj;
                    if ("SUCCESS".equals(response.resultCode)){
                        roomPublicItem = (RoomPublicItem)response.content;
                        // The server-confirmed item is appended and the manage link shown, because
                        // there is now at least one custom item.
                        cusList.add(roomPublicItem);
                        cusAdapter.notifyDataSetChanged();
                        tv_manage.setVisibility(View.VISIBLE);
                    }else{
                        handleError(response);
                    }
                    break;
            }
        }
    };

    public void addItem(String name) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response;
                RoomPublicItem roomPublicItem = new RoomPublicItem();
                roomPublicItem.setItemName(name);
                response = RoomPublicItemApi.addItem(roomPublicItem);
                // The local save runs only after the server accepts the item; if it fails,
                // resultCode is rewritten to "DbException" so the handler takes the error path and
                // does not add the item to the list.
                if ("SUCCESS".equals(response.resultCode)) {
                    // content is replaced by the local object, which the handler casts back to
                    // RoomPublicItem.
                    response.content = roomPublicItem;
                    if (!RoomPublicItemDao.save(roomPublicItem))
                        response.resultCode = "DbException";
                }
                // what 1 is the only case the handler acts on.
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void showAddDlg() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        CleanEditTextView editTxt = new CleanEditTextView(this);
        editTxt.setHint(R.string.text_custom_item_name);
        editTxt.setHintTextColor(getResources().getColor(R.color.text_input_hint_color));
        editTxt.setBottom(10);
        editTxt.setBackgroundResource(R.drawable.edittextbackgroud);
        //setFilters()设置edittext最大输入
        editTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});//25字符
        // The Add button, set as the negative button, is enabled only while the trimmed text is
        // non-empty, so blank or space-only names are never sent; it starts disabled below.
        editTxt.addTextChangedListener(text -> {
            String input = text.toString().trim();
            if (input.length()>0){
                builder.setNegativeEnabled(true);
            }else{
                builder.setNegativeEnabled(false);
            }
        });
        builder.setTitle(R.string.text_custom_item_add)
                .setMessageColor(getResources().getColor(R.color.text_input_hint_color))
                .setPositiveButton(R.string.dlg_bt_cancel, (dialogInterface, i) -> {
                    InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }).setView(editTxt).
                setNegativeButton(R.string.head_title_add, (dialogInterface, i) -> {
                // The name is trimmed again before it is sent, so "  Desk  " goes to the server as
                // "Desk".
                addItem(editTxt.getText().trim());
                //关闭软键盘
                InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }).setNegativeEnabled(false).create().show();
    }

    void getChecked(){
        // System items come first, then custom ones, each in the order its adapter reports them.
        ArrayList<RoomPublicItem> roomPublicItems = new ArrayList<>();
        List<RoomPublicItem> checked = sysAdapter.getCheckedItems();
        if (checked!=null){
            roomPublicItems.addAll(checked);
        }
        checked = cusAdapter.getCheckedItems();
        if (checked!=null){
            roomPublicItems.addAll(checked);
        }
        // With nothing checked, a message is shown and the screen stays open with no result set.
        if (roomPublicItems.size() == 0) {
            showMessgeDialog(0, R.string.not_house_room_item);
            return;
        }
        Intent intent = new Intent();
        // The caller must read the list back under the "RoomPublicItems" key.
        intent.putExtra("RoomPublicItems",roomPublicItems);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            // The list is cleared and refilled, not reassigned, so the list object cusAdapter was
            // built with stays the one that changes.
            List<RoomPublicItem> roomPublicItems = RoomPublicItemDao.getList();
            cusList.clear();
            // A null DAO result leaves the custom list empty, and the manage link is then hidden.
            if (roomPublicItems!=null) {
                cusList.addAll(roomPublicItems);
            }
            if (cusList==null||cusList.size()==0)
                tv_manage.setVisibility(View.GONE);
            else
                tv_manage.setVisibility(View.VISIBLE);
            cusAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
