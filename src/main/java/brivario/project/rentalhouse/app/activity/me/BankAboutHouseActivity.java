/*
 * Lets the user pick houses from the locally stored house list and returns the picks to the
 * caller. onCreate reads the earlier picks ("houses") and the select-all flag ("aboutAll") from
 * the intent, builds the list, then loads houses on a worker thread. The handler copies the loaded
 * houses into the adapter's list and reapplies the earlier picks through showSelectHouse. Item
 * taps and the select-all box change the checked flag kept on each House. The finish button
 * gathers the checked houses and the box's state into the result intent.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankHouseAdapter;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

public class BankAboutHouseActivity extends BaseActivity {
    private ListView lv_about_house;
    private LinearLayout ll_loading;
    private LinearLayout ll_about_house;
    private EmptyStatusView esv_empty;
    private Context mContext;
    private CheckBox ck_all;


    private BankHouseAdapter adapter;
    /**
     * Backing list handed to the adapter; it is only refilled in place (clear then addAll), so the
     * adapter keeps seeing the same instance.
     */
    private List<House> lists;
    /**
     * Written on the worker thread in loadList and read by the handler only after the worker has
     * posted message 4.
     */
    private List<House> tempList;
    private ArrayList<House> currHouses;
    private boolean aboutAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_about_bank);
        mContext=this;
        // May be null when the caller passes no "houses" extra; showSelectHouse then returns
        // without marking anything unless aboutAll is set.
        currHouses=(ArrayList<House>) getIntent().getSerializableExtra("houses");
        aboutAll=getIntent().getBooleanExtra("aboutAll",false);
        initHead();
        initView();
        loadList();
    }

    /**
     * 初始化头部
     */
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.text_owner_select_house_title);

        this.btn_head_right.setText(R.string.head_title_finish);

        this.ll_head_left.setOnClickListener(onClickListener);
        this.btn_head_right.setOnClickListener(onClickListener);

    }


    /**
     * 初始化界面
     */
    private void initView() {

        this.lv_about_house = (ListView) this.findViewById(R.id.lv_about_house);
        this.ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
        this.ll_about_house = (LinearLayout) this.findViewById(R.id.ll_about_house);
        this.ck_all = (CheckBox) this.findViewById(R.id.ck_ck);
        this.esv_empty = (EmptyStatusView) this.findViewById(R.id.esv_empty);

        this.lists = new ArrayList<House>();

        this.adapter = new BankHouseAdapter(this, lists, R.layout.item_house_about_house);
        this.lv_about_house.setAdapter(this.adapter);
        this.lv_about_house.setOnItemClickListener(this.onItemClickListener);
        this.ck_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the box's new state to the adapter's select-all and redraws, so single
                // rows need no separate update here.
                adapter.setCheckedAll(ck_all.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadList() {
        // The DAO call runs off the main thread; its result comes back as message 4 on the handler
        // instead of touching views here.
        new Thread(new Runnable() {
            public void run() {
                tempList = HouseDao.getHouseList();
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
            }
        }).start();
    }
    private void  showSelectHouse(){
        // When the caller's select-all flag is set, the adapter's select-all is applied whatever
        // the passed list holds.
        if(aboutAll){
            ck_all.setChecked(true);
            adapter.setCheckedAll(true);
        }else{
            if(currHouses==null){
                return;
            }
            // Earlier picks are matched by house id rather than by object, so the freshly loaded
            // House instances get marked.
            for(House house:currHouses){
                adapter.setCheckedSingle(house.getId());
            }
            // Assume everything is checked, then clear the box at the first unchecked house; e.g.
            // three houses with two earlier picks leave the box off, while all three picked leave
            // it on.
            aboutAll=true;
            ck_all.setChecked(aboutAll);
            for(House house:lists){
                if(!house.isChecked()){
                    ck_all.setChecked(false);
                    aboutAll=false;
                    break;
                }
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    lists.clear();
                    if (tempList != null) {
                        lists.addAll(tempList);
                    }

                    ll_loading.setVisibility(View.GONE);
                    // Either the list or the empty view is shown, depending on whether any house
                    // was loaded.
                    ll_about_house.setVisibility(lists.size() > 0 ? View.VISIBLE : View.GONE);
                    esv_empty.setVisibility(lists.size() == 0 ? View.VISIBLE : View.GONE);
                    // Must run after lists is refilled, because it reads each house's checked flag
                    // from lists.
                    showSelectHouse();
                    adapter.notifyDataSetChanged();


                    break;

            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    // Leaves without setting a result, so the caller receives RESULT_CANCELED.
                    finish();
                    break;

                case R.id.btn_head_right:
                    // Only houses whose checked flag is set are returned; the select-all state is
                    // read from the box itself, not worked out from the list.
                    List<House> aboutHouses=new ArrayList<House>();;
                    for(House house:lists){
                        if(house.isChecked()){
                            aboutHouses.add(house);
                        }
                    }
                    aboutAll=ck_all.isChecked();
                    Intent intent=new Intent();
                    intent.putExtra("houses",(Serializable)aboutHouses);
                    intent.putExtra("aboutAll",aboutAll);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;

            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The model's flag is toggled first, then the position, the new state and the
            // select-all box are passed to the adapter.
            House house = lists.get(position);
            house.setChecked(!house.isChecked());
            adapter.setCheckedSingle(position, house.isChecked(), ck_all);
        }
    };

}
