/*
 * Picks a province, then a city, then a district. Each level is a new instance of this activity,
 * started for a result with the chosen parent Area and an areaType of 0, 1 or 2. Each instance
 * loads the children of parentCode from HouseDao on a worker thread and posts message 4 so the
 * handler can refresh the list. At the last level the chosen Area is returned with province, city
 * and district filled in. Every parent passes the RESULT_OK data up and finishes, so the whole
 * chain closes.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AreaAdapter;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Area;

/**
 * @类描述：选择地区主页面
 */
public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView lv_cities;
    private AreaAdapter adapter;
    //列表显示的地区集合
    private List<Area> resultList;
    private List<Area> tempList;
    private Area currarea;
    /**
     * The code whose child areas are listed. It is -1 at the top level, and at deeper levels it is
     * the code of the area the user chose.
     */
    private int parentCode;
    /**
     * The level being shown: 0 for provinces, 1 for cities and 2 for districts. loadList can move
     * it from 1 to 2.
     */
    private int areaType = 0;

    // 定义Handler对象
    Handler handler = new Handler() {
        // 当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            // resultList is the list the adapter holds, so it is cleared and refilled rather than
            // replaced. A null or empty load shows an empty list.
            if (msg.what == 4) //加载地区成功
            {
                resultList.clear();
                if (tempList != null && tempList.size() > 0)
                    resultList.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_city);
        currarea = (Area) getIntent().getSerializableExtra("area");
        areaType = getIntent().getIntExtra("areaType", 0);
        // The caller stored the chosen area's own code as its parentCode, so levels 1 and 2 list
        // that area's children.
        if (areaType == 0)
            parentCode = -1;
        else
            parentCode = currarea.getParentCode();
        mContext = this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择地区");
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        lv_cities = (ListView) findViewById(R.id.lv_cities);
        resultList = new ArrayList<>();
        adapter = new AreaAdapter(mContext, resultList, R.layout.item_location);
        lv_cities.setAdapter(adapter);
        lv_cities.setOnItemClickListener(this);
        loadList();
    }

    private void loadList() {
        new Thread(() -> {
            tempList = HouseDao.getAllAreaByCode(parentCode);
            // At city level, if the first child is named 市辖区, its children are loaded in its place
            // and the level becomes 2. The user then picks a district straight away, and currarea
            // has no city set.
            if (areaType == 1 && tempList != null && tempList.size() > 0
                    && tempList.get(0).getAreaName().equals("市辖区")) {
                tempList = HouseDao.getAllAreaByCode(tempList.get(0).getAreaCode());
                areaType = 2;
            }
            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);    // 发送消息
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes resultList, which the handler keeps in step with the adapter.
        Area a1 = resultList.get(position);
        if (areaType == 0) {
            //打开二级城市列表
            a1.setProvince(a1.getAreaName());
            Intent intent = new Intent(mContext, AreaActivity.class);
            Bundle bundle = new Bundle();
            a1.setParentCode(a1.getAreaCode());
            bundle.putSerializable("area", a1);
            bundle.putSerializable("areaType", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (areaType == 1) {
            //打开三级区县列表
            Intent intent = new Intent(mContext, AreaActivity.class);
            Bundle bundle = new Bundle();
            a1.setProvince(currarea.getProvince());
            a1.setCity(a1.getAreaName());
            a1.setParentCode(a1.getAreaCode());
            bundle.putSerializable("area", a1);
            bundle.putSerializable("areaType", 2);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else {
            // After the city level was skipped, the province is used as the city. For example,
            // province P with district D returns province P, city P and district D.
            if (TextUtils.isEmpty(currarea.getCity())) {
                currarea.setCity(currarea.getProvince());
            }
            a1.setProvince(currarea.getProvince());
            a1.setCity(currarea.getCity());
            a1.setDistrict(a1.getAreaName());
            Intent intent = new Intent();
            intent.putExtra("area", a1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 这个方法主要用于处理最后一级返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a child level is passed on unchanged so each level closes in turn.
        // Cancelling leaves this level open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
