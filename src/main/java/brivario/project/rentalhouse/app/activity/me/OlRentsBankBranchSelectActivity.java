/*
 * Lists the branches of a given bank within an area passed by the caller and returns the tapped
 * one as the "AreaBankCode" result. onCreate reads the "area" and "bankName" extras, builds the
 * list with an adapter that is also given tv_empty, and initData runs the database query on a
 * background thread, then fills list on the UI thread. Text typed into the search box is passed to
 * the adapter's filter, so list holds every loaded branch while the filter decides which rows
 * appear.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AreaBankCodeAdapter;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 在线交租-入驻申请--分行选择器
 */
public class OlRentsBankBranchSelectActivity extends BaseActivity {

    private Context mContext;

    private EditText et_name;

    private SearchView sh_serach;

    TextView tv_search_cancel;

    ListView lv_list;

    TextView tv_empty;

    /**
     * Comes from the "area" extra; together with bankName it selects which branches
     * UserDao.getBranchBankCode returns.
     */
    OnlineRentsArea area;

    String bankName;

    AreaBankCodeAdapter adapter;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    List<AreaBankCode> list;

    /**
     * Raw query result from the background thread; it may be null, which initData treats like an
     * empty result.
     */
    List<AreaBankCode> tempList;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The item is fetched through the adapter, so position refers to the row as shown
            // after filtering.
            intent.putExtra("AreaBankCode", (AreaBankCode) parent.getAdapter().getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                // Cancel in the search bar closes the screen without a result, the same as the
                // back button.
                case R.id.tv_search_cancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oline_bank_branch);
        mContext = this;
        area = (OnlineRentsArea) getIntent().getSerializableExtra("area");
        bankName = getIntent().getStringExtra("bankName");
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_account_name_branch_bank);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        tv_empty = findViewById(R.id.tv_empty);
        tv_search_cancel = findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setOnClickListener(onClickListener);
        sh_serach = (SearchView) findViewById(R.id.sh_serach);
        sh_serach.setHint(getString(R.string.text_bank_account_name_branch_bank_hint));
        lv_list = findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AreaBankCodeAdapter(this, list, tv_empty);
        lv_list.setOnItemClickListener(onItemClickListener);
        lv_list.setAdapter(adapter);

        sh_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again with the full current text.
                adapter.getFilter().filter(s);
            }
        });
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList = UserDao.getBranchBankCode(area, bankName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a null or empty query result leaves an empty list
                        // instead of stale rows.
                        list.clear();
                        if (tempList != null && tempList.size() > 0) {
                            list.addAll(tempList);
                        }
                        // Runs the same filter call the search box makes, with empty text, so the
                        // shown rows are rebuilt from the newly filled list.
                        adapter.getFilter().filter("");
                    }
                });
            }
        }).start();
    }

    boolean validate() {
        String userName = "";
        if (StringUtils.isEmpty(userName)) {
            showMessgeDialog(0, R.string.error_bank_account_owner_empty);
            return false;
        }
        return true;
    }
}
