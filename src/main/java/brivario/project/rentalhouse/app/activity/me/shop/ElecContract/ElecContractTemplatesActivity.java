/*
 * Shows the user's contract templates and has two modes, chosen by the "itemId" extra. With 0 the
 * user browses: tapping a row opens it in ElecTemplateAddActivity. With any other value the user
 * picks one: rows show a checkbox, the template with that itemId is checked after loading, and
 * tapping a row returns its itemId through setResult. The list is fetched on a worker thread and
 * handed to the main-thread Handler with what code 4. The Receiver, registered in onCreate and
 * unregistered in onDestroy, reloads the whole list when the editor's save or delete broadcasts or
 * the sync broadcasts arrive.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;

public class ElecContractTemplatesActivity extends BaseActivity {

    private RecyclerView rv_templates;
    private BaseQuickAdapter mAdapter;
    private Context context;
    /**
     * 0 selects browse mode; any other value is the itemId of the template currently chosen by the
     * caller and switches on pick mode.
     */
    private int itemId = 0;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<ContractTemplate> templates = new ArrayList<>();
    private LinearLayout ll_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_elec_contract_templates);
        // A missing extra yields 0, so browse mode is the default.
        itemId = this.getIntent().getIntExtra("itemId", 0);
        context = this;
        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("其他约定模板");
        btn_head_right.setText("合同范本");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        rv_templates = findViewById(R.id.rv_templates);
        ll_add = findViewById(R.id.ll_add);
        ll_add.setOnClickListener(onClickListener);
        rv_templates.setLayoutManager(new LinearLayoutManager(this));
        RecycleViewDivider dividerItemDecoration = new RecycleViewDivider(this, false);
        dividerItemDecoration.hideLastLine();
        rv_templates.addItemDecoration(dividerItemDecoration);
        mAdapter = new BaseQuickAdapter<ContractTemplate, BaseViewHolder>(R.layout.item_contract_template, templates) {
            @Override
            protected void convert(BaseViewHolder helper, ContractTemplate item) {
                // The checkbox is shown only in pick mode and the arrow only in browse mode.
                helper.setGone(R.id.cb_check, itemId != 0);
                helper.setVisible(R.id.iv_right, itemId == 0);
                helper.setText(R.id.tv_name, item.getUsage());
                helper.setChecked(R.id.cb_check, item.isCheck());
                // Taps on the row body and on the edit button both go to the child-click listener
                // set below.
                helper.addOnClickListener(R.id.main);
                helper.addOnClickListener(R.id.tv_edit);
            }
        };
        rv_templates.setAdapter(mAdapter);
        // Swipe handling and the footer hint are added only in pick mode, where the edit button is
        // reached by swiping the row.
        if(itemId != 0) {
            rv_templates.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
            mAdapter.addFooterView(getFooterView());
        }
        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            switch (view.getId()) {
                case R.id.main: {
                    if (itemId == 0) {
                        // In browse mode a tap opens the editor for this template instead of
                        // selecting it.
                        actionAddOrUpd(templates.get(i));
                    } else {
                        ContractTemplate selectTemplate = templates.get(i);
                        // Every check is cleared first, so exactly one template is left checked.
                        for (ContractTemplate template : templates) {
                            template.setCheck(false);
                        }
                        selectTemplate.setCheck(true);
                        baseQuickAdapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        // For example, tapping the template whose itemId is 12 returns 12 to the
                        // calling activity.
                        intent.putExtra("itemId", selectTemplate.getItemId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                }
                case R.id.tv_edit: {
                    // The edit button opens the editor in both modes.
                    actionAddOrUpd(templates.get(i));
                    baseQuickAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    private TextView getFooterView() {
        TextView textView = new TextView(context);
        textView.setText("左滑模板可进行修改");
        textView.setPadding(20, 16, 0,0);
        return textView;
    }


    private void actionIntroductionTemp() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "合同范本");
        intent.putExtra("webUrl", "https://www.rental.example/ec/demo.html");
        this.startActivity(intent);
    }

    /**
     * A null template opens the editor in add mode.
     */
    private void actionAddOrUpd(ContractTemplate contractTemplate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("template", contractTemplate);
        startActivity(ElecTemplateAddActivity.class, bundle);
    }

    void loadData() {
        new Thread(() -> {
            // The network call runs off the main thread, and its result is posted back through the
            // handler.
            AppApi.AppApiResponse result = ElecContractApi.getContractTemplates();
            Message msg = handler.obtainMessage(4);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4: {
                        // The list is cleared before the parsed templates are added, so a reload
                        // replaces the old rows rather than appending to them.
                        templates.clear();
                        // The "List" field of the response content is parsed as a JSON array of
                        // ContractTemplate.
                        templates.addAll(new Gson().fromJson(AppUtils.getStrByJson(result.content, "List"), new TypeToken<List<ContractTemplate>>() {
                        }.getType()));
                        // In pick mode this re-marks the caller's template, for example the row
                        // with itemId 12; if no itemId matches, nothing is checked.
                        if(itemId != 0) {
                            for (ContractTemplate template : templates) {
                                if (itemId == template.getItemId()) {
                                    template.setCheck(true);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // Any result code other than "SUCCESS" goes to BaseActivity's error handling, and
                // the list is left unchanged.
                handleError(result);
            }
        }

        ;
    };


    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left: {
                finish();
                break;
            }
            case R.id.btn_head_right: {
                actionIntroductionTemp();
                break;
            }
            case R.id.ll_add: {
                // Null opens the editor in add mode.
                actionAddOrUpd(null);
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is non-null only after registerReceiver has run.
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // Any of these four actions triggers a full reload, including the delete and update
        // broadcasts sent by the editor.
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.ContractTemplateDel,
                Constants.ContractTemplateUpd);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; every broadcast reloads the entire list.
            loadData();
        }
    }
}
