/*
 * Shows the meter-reading item names passed in the "list" extra, gives "itemName" to the adapter
 * as the current choice, and returns the tapped position as the "index" extra. Both extras are
 * read in onCreate before initHead, because initHead builds the adapter from them. Pressing back
 * just finishes without setting a result.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SelectReadingAdapter;

/**
 * @ClassName: SelectReadingActivity
 * @Description: 抄表项目选择类
 */
public class SelectReadingActivity extends BaseActivity {
    // 列表控件
    ListView lv_select;
    SelectReadingAdapter adapter;
    List<String> list;
    String itemName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_select);
        // This cast is unchecked, so the caller must put a serializable List of String under
        // "list".
        list = (List<String>) getIntent().getSerializableExtra("list");
        itemName = getIntent().getStringExtra("itemName");
        // 加载顶部
        initHead();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_selectReading);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

        lv_select = (ListView) findViewById(R.id.lv_select);
        lv_select.setOnItemClickListener(onItemClickListener);
        // The adapter receives itemName so it can mark the entry that is currently chosen.
        adapter = new SelectReadingAdapter(SelectReadingActivity.this, list, itemName);
        lv_select.setAdapter(adapter);
    }

    /**
     * @Note 初始化页面显示数据
     */
    void initData() {

    }

    /**
     * 列表点击事件监听器
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The position indexes the same list the caller passed in, so the caller maps it back
            // to an item using its own copy.
            intent.putExtra("index", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Only the back area is handled; the right button is hidden in initHead, so it never reaches
     * this switch.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;

            }
        }
    };
}
