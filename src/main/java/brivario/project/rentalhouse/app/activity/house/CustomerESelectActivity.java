/*
 * Lets the user pick one customer from a searchable list and hands that customer back to the
 * calling screen. Every change to the search text starts a background query, tagged with an
 * increasing sequence number. The result comes back to the main thread through the handler as
 * message 4, and only the newest query's result replaces the list the adapter shows. The
 * customerType intent extra (default 0) picks both the title and the kind of customer the query
 * searches. Tapping a row returns RESULT_OK with that customer and the customerType, then closes
 * the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerESelectAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;

public class CustomerESelectActivity extends BaseActivity {
    private ListView lv_customer;
    private TextView tv_title;
    private CustomerESelectAdapter adapter;
    private List<Customer> tempList;
    private List<Customer> lists;
    private LinearLayout ll_loading;
    /**
     * The handler is built on the main thread, so messages sent from the worker threads are
     * handled on the main thread, where the list and views can be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // Results of a search that a newer one has replaced are dropped.
                    if (msg.arg1 != searchSeq) {
                        break;
                    }
                    // lists is the adapter's own backing list, so it is cleared and refilled in
                    // place rather than replaced. A null result leaves the list empty.
                    tempList = (List<Customer>) msg.obj;
                    lists.clear();
                    if (tempList != null) {
                        lists.addAll(tempList);
                    }
                    ll_loading.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private EditText et_address_name;
    private boolean isLoading = false;
    /**
     * Holds the number of the latest search. It is only incremented on the main thread. For
     * example, typing "a" and then "ab" tags the queries 1 and 2; if the "a" results arrive last,
     * their arg1 of 1 does not match 2 and they are dropped.
     */
    private int searchSeq = 0;
    private int customerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_eselect);
        // The default of 0 means a plain customer selection, and any other value uses the
        // alternative title in initView.
        customerType = this.getIntent().getIntExtra("customerType", 0);
        initHead();
        initView();
        // The first load, with empty search text, must come after initView because the handler
        // writes into lists, ll_loading and adapter.
        loadList("");
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:    // header left
                    finish();
                    break;
            }
        }
    };

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        this.tv_head_middle.setText(R.string.text_select_notice_customer);
        this.btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        this.ll_loading = findViewById(R.id.ll_loading);
        this.lv_customer = findViewById(R.id.lv_owner_house);
        this.tv_title = findViewById(R.id.tv_title);
        et_address_name = (EditText) findViewById(R.id.et_address_name);

        lists = new ArrayList<>();
        // The adapter is given the same list object that the handler later refills, which is why
        // notifyDataSetChanged is enough to show new results.
        adapter = new CustomerESelectAdapter(this, lists, R.layout.item_owner_contact);
        this.lv_customer.setAdapter(adapter);
        this.lv_customer.setOnItemClickListener(onItemClickListener);
        if (customerType == 0) {
            this.tv_title.setText(R.string.text_customer_select_title);
        } else {
            this.tv_title.setText(R.string.text_customer_his_select_title);
        }
        et_address_name.addTextChangedListener(textWatcher);

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 根据搜索的数据更新列表
            loadList(s.toString());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private void loadList(final String search) {
        // The number is captured before the thread starts, so each query carries its own tag even
        // if searchSeq moves on before it finishes.
        final int seq = ++searchSeq;
        new Thread(() -> {
            isLoading = true;
            List<Customer> result = CustomerDao.searchCustomers(customerType, search);
            // The message has what 4, the query's sequence number as arg1, and the customer list
            // as obj.
            Message m = handler.obtainMessage(4, seq, 0, result);
            handler.sendMessage(m);
        }).start();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes lists directly, which holds because the adapter displays exactly
            // that list.
            Customer customer = lists.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intent.putExtras(bundle);
            // The result carries the same customerType the screen was opened with, next to the
            // serialized customer.
            intent.putExtra("customerType", customerType);
            CustomerESelectActivity.this.setResult(Activity.RESULT_OK, intent);
            CustomerESelectActivity.this.finish();
        }
    };


}
