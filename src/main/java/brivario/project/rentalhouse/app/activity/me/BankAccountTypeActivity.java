/*
 * Shows the four payment account types and returns the tapped one to the caller. The "bankType"
 * extra marks the preselected row, and a tap sends the row's position back as "bankType" with
 * RESULT_OK; the back area finishes without a result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SelectTypeAdapter;

/**
 * 收款账户类型
 */
public class BankAccountTypeActivity extends BaseActivity {
    private ListView lv_bank_account_type;
    private Context mContext =this;

    private SelectTypeAdapter adapter;
    /**
     * Position in getData's list, so it runs from 0 to 3 in the order the labels are added there.
     */
    private int bankType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_type);
        this.bankType=getIntent().getIntExtra("bankType",0);
        initHead();
        initView();
    }
    /**
     * 初始化头部
     */
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.text_bank_account_type);
        this.ll_head_left.setOnClickListener(onClickListener);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        this.lv_bank_account_type=(ListView) this.findViewById(R.id.lv_bank_account_type);
        this.adapter=new SelectTypeAdapter(mContext,getData(),R.layout.item_select_type);
        // A missing "bankType" extra defaults to 0, so the first row is preselected.
        adapter.setSelectIdx(bankType);
        this.lv_bank_account_type.setAdapter(this.adapter);
        this.lv_bank_account_type.setOnItemClickListener(this.onItemClickListener);

    }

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
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used as the type value itself, since getData's order defines the
            // numbering.
            bankType=position;
            Intent intent=new Intent();
            intent.putExtra("bankType",bankType);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    };
    /**
     * Order matters: the returned position is the type, so reordering these entries changes which
     * type each number means.
     */
    private List<String> getData(){
        List<String> mDatas = new ArrayList<String>();
        mDatas.add(getString(R.string.text_bank_account_other));
        mDatas.add(getString(R.string.text_bank_account_bank));
        mDatas.add(getString(R.string.text_bank_account_wechat));
        mDatas.add(getString(R.string.text_bank_account_alipay));
        return mDatas;
    }
}
