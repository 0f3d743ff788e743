/*
 * Lists the fee templates of one house and returns the tapped one to the caller. The house comes
 * from the intent, initData loads its templates into the list the adapter displays, and a tap puts
 * the chosen template into a result intent with RESULT_OK and finishes rather than opening another
 * screen.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

public class MeterReadingReadingActivity extends BaseActivity {
    Context context;
    RecyclerView rv_list;
    BaseQuickAdapter adapter = null;
    /**
     * The adapter shares this list instance, so the positions reported by item clicks index
     * straight into it.
     */
    List<FeeTemplate> list = new ArrayList<>();
    House house;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_meter_reading_reading_list);
        context = this;
        // house must be in the intent, since initData dereferences it for the template query.
        house = (House) getIntent().getSerializableExtra("house");
        initHead();
        // initView must come before initData, because initData notifies the adapter created there.
        initView();
        initData();
        registeRefreshReceiver();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_quick_meterreading_selectType);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new BaseQuickAdapter<FeeTemplate, BaseViewHolder>(R.layout.item_quick_meterreadig_reading, list) {
            @Override
            protected void convert(BaseViewHolder helper, FeeTemplate item) {
                helper.setText(R.id.tv_name, item.getFeeTempName());
            }
        };
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The intent only carries the result back; MeterHandReadingActivity is not started
            // from here.
            Intent intent = new Intent(context, MeterHandReadingActivity.class);
            intent.putExtra("feeTemplate", list.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    void initData() {
        // Cleared before refilling so that calling initData again does not duplicate templates.
        // The template query runs off the UI thread, and the list and adapter are refreshed on the UI thread
        // afterwards.
        new Thread(() -> {
            List<FeeTemplate> tList = FeeTemplateDao.getFeeTemplateByHouse(house.getId(), true);
            runOnUiThread(() -> {
                list.clear();
                list.addAll(tList);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }
}
