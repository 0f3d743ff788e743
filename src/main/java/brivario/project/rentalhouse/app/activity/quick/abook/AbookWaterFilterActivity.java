/*
 * Shows the available receipt paths as a three-column grid for picking one filter value, and
 * returns the chosen name to the caller. onCreate reads the current name from the receiptPathName
 * intent extra, builds the adapter, then loads the paths on a worker thread and pre-marks the item
 * whose name matches. Tapping an item clears the selection before selecting that item. Reset
 * clears the grid and the name. Sure returns the first selected name, or the held name when
 * nothing is selected, under the same extra key with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.FilterInfo;

/**
 * 流水筛选
 */

public class AbookWaterFilterActivity extends BaseFragmentActivity {

    private Context mContext;

    /**
     * Holds the incoming filter value until sure overwrites it; after reset it is the empty
     * string, and that is what gets returned if nothing is selected again.
     */
    private String receiptPathName; //支付方式

    private RecyclerView rv_receipt_path;
    BaseMultiSelectAdapter pathAdapter;
    List<FilterInfo> receiptPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_abook_water_filter);
        receiptPathName=getIntent().getStringExtra("receiptPathName");
        initHead();
        initView();
        loadReceiptPaths();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("筛选");
        ll_head_left.setOnClickListener(v -> {
           finish();
        });
    }


    private void initView() {

        initPaths();

        findViewById(R.id.tv_reset).setOnClickListener(v -> {
            pathAdapter.checkAll(false);
            receiptPathName="";
        });

        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // With nothing selected the held name goes back unchanged, so an item that was
            // pre-marked from the intent but never tapped still yields the name that was passed
            // in.
            if(pathAdapter.getSelectsEnable().size()>0){
                FilterInfo receiptPath=(FilterInfo)pathAdapter.getSelectsEnable().get(0);
                receiptPathName=receiptPath.getFilterName();
            }
            Intent intent = new Intent();
            intent.putExtra("receiptPathName", receiptPathName);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void initPaths() {
        rv_receipt_path=findViewById(R.id.rv_receipt_path);
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));

        receiptPaths = new ArrayList<>();
        pathAdapter = new BaseMultiSelectAdapter(mContext, receiptPaths, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                FilterInfo receiptPath=(FilterInfo)o;
                holder.setText(R.id.tv_name,receiptPath.getFilterName());
                holder.setSelect(R.id.ll_content,receiptPath.isChecked());
                holder.setSelect(R.id.tv_name,receiptPath.isChecked());
                holder.setVisible(R.id.iv_status,false);

                TextView tv_name=holder.getView(R.id.tv_name);
                tv_name.setGravity(Gravity.CENTER);
            }
        };
        pathAdapter.setOnItemClickListener((view, holder, position) -> {
            // Clearing first keeps at most one item checked, which is why sure only reads element
            // 0 of the selection.
            pathAdapter.checkAll(false);
            pathAdapter.checkSingle(position);
        });

        rv_receipt_path.setAdapter(pathAdapter);
    }

    private void loadReceiptPaths(){
        // The DAO query runs off the UI thread, and the adapter's list is only filled and notified
        // back on the UI thread.
        new Thread(()->{
            String[] data = AbookDao.getAllPath();//需要过滤掉第一个
            List<FilterInfo> paths = new ArrayList<>();
            for(int i=0;i<data.length;i++){
                // The id is the index in the full DAO array, so once the first entry is dropped
                // the ids start at 1; for three names the grid holds ids 1 and 2.
                FilterInfo receiptPath=new FilterInfo(i, data[i]);
                // A match is pre-checked so the grid opens showing the filter already in use.
                if(receiptPathName.equals(data[i])) {
                    receiptPath.setChecked(true);
                }
                paths.add(receiptPath);
            }
            paths.remove(0);
            runOnUiThread(()->{
                receiptPaths.addAll(paths);
                pathAdapter.notifyDataSetChanged();
            });

        }).start();
    }

}
