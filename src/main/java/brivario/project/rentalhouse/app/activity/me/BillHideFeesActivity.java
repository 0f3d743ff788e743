/*
 * Lets the user tick which fee names belong to one of three saved lists, chosen by the "type"
 * extra: 0 and 1 work on reading-type fees with the Config hide-price and hide-number lists, and 2
 * works on derated fees with the no-clear list. loadList builds the candidates on a worker thread
 * and posts message 4, after which handler sorts them into the adapter's list and pre-checks names
 * already saved. Confirm gathers the checked names into feeNames, sends them through BillApi, and
 * on message 2 stores them as JSON in the matching Config entry and finishes. feeNames first holds
 * the saved list and is then replaced by the new selection.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.entity.BillFee;

@ContentView(R.layout.activity_bill_hise_fees)
public class BillHideFeesActivity extends BaseActivity {
    private Context mContext = this;
    private int type;
    private List<String> billFeeNames = new ArrayList<>();
    /**
     * Collects the names of the matching templates so that bill fee names already covered by a
     * template are not added twice.
     */
    private List<String> feeTempNames = new ArrayList<>();
    /**
     * Built on the worker thread in loadList and read by the handler when message 4 arrives.
     */
    private ArrayList<FeeTemplate> tempList;
    /**
     * Backing list handed to the adapter; it is refilled only in the handler on the main thread,
     * followed by notifyDataSetChanged.
     */
    private List<FeeTemplate> fees = new ArrayList<>();
    BaseQuickAdapter mAdapter;
    List<String> feeNames;

    @ViewInject(R.id.rv_fees)
    RecyclerView rv_fees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A missing extra defaults to 0, the hide-price list.
        type = getIntent().getIntExtra("type", 0);
        initHead();
        initView();
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择生效费用");
        btn_head_right.setText(R.string.text_app_sure);
    }

    private void initView() {
        mAdapter = new BaseQuickAdapter<FeeTemplate, BaseViewHolder>(R.layout.item_single_check, fees) {
            @Override
            protected void convert(BaseViewHolder helper, FeeTemplate item) {
                helper.setText(R.id.cb_check, item.getFeeTempName());
                helper.setChecked(R.id.cb_check, item.checked);
            }
        };
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.addItemDecoration(new RecycleViewDivider(mContext));
        rv_fees.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The checked flag lives on the model rather than the row view, so the selection
            // survives row recycling; only the clicked row is redrawn.
            fees.get(position).checked = !fees.get(position).checked;
            adapter.notifyItemChanged(position);
        });
    }

    private void loadList() {
        new Thread(() -> {
            ArrayList<FeeTemplate> templates = (ArrayList<FeeTemplate>) FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
            tempList = new ArrayList<>();
            // Types 0 and 1 draw candidates from the same reading-type bill fees and differ only
            // in which saved list is loaded.
            switch (type) {
                case 0:
                    feeNames = Config.getHidePrices();
                    billFeeNames = BillFeeDao.getAllBillFeesByType(BillFee.type_reading);
                    break;
                case 1:
                    feeNames = Config.getHideNum();
                    billFeeNames = BillFeeDao.getAllBillFeesByType(BillFee.type_reading);
                    break;
                case 2:
                    feeNames = Config.getNoClearMoney();
                    billFeeNames = BillFeeDao.getAllBillFeesByType(BillFee.type_derated);
                    break;
            }
            getAllFees(templates);
            // The response is built locally as SUCCESS, so message 4 always reaches the
            // list-building branch of the handler.
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    private void getAllFees(List<FeeTemplate> templates) {
        for (FeeTemplate t : templates) {
            // Type 2 keeps derated templates, while types 0 and 1 keep reading templates.
            if (t.getFeeTempType() == (type != 2 ? FeeTemplate.type_reading : FeeTemplate.type_derated)) {
                feeTempNames.add(t.getFeeTempName());
                tempList.add(t);
            }
        }
        // Bill fee names without a matching template get a placeholder that carries only the name;
        // for example, templates 水费 and 电费 with bill fees 电费 and 燃气费 yield the candidates 水费, 电费
        // and 燃气费.
        for (String n : billFeeNames) {
            if (!feeTempNames.contains(n)) {
                FeeTemplate temp = new FeeTemplate();
                temp.setFeeTempName(n);
                tempList.add(temp);
            }
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                updHideMeter();
                break;
        }
    }

    private void updHideMeter() {
        // feeNames is replaced with the checked names in display order; with nothing checked an
        // empty list is sent, which empties the saved setting.
        feeNames = new ArrayList<>();
        for (FeeTemplate t : fees) {
            if (t.checked) {
                feeNames.add(t.getFeeTempName());
            }
        }
        new Thread(() -> {
            // Types 0 and 1 share updHideMeter, and the boolean tells them apart (true for the
            // price list, false for the number list); type 2 uses its own call.
            AppApi.AppApiResponse response = type == 2 ? BillApi.updNoClearFees(feeNames) : BillApi.updHideMeter(feeNames, type == 0);
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                int what = msg.what;
                // what 2 carries the save result and what 4 carries the load result.
                if (what == 2) {
                    switch (type) {
                        case 0:
                            // Config is written only after the server accepts the list, and is
                            // stored as a JSON array of names.
                            Config.setHidePrices(new Gson().toJson(feeNames));
                            break;
                        case 1:
                            Config.setHideNum(new Gson().toJson(feeNames));
                            break;
                        case 2:
                            Config.setNoClearMoney(new Gson().toJson(feeNames));
                            break;
                    }
                    Tools.Toast_S("修改成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (what == 4) {
                    fees.clear();
                    if (tempList != null && tempList.size() > 0) {
                        FeeUtils.feeListSort(tempList);
                        fees.addAll(tempList);
                    }
                    // Matching is by name, so a placeholder built from a bill fee is pre-checked
                    // just like a real template.
                    for (FeeTemplate t : fees) {
                        if (feeNames.contains(t.getFeeTempName())) {
                            t.checked = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                handleError(res);
            }
        }
    };

}
