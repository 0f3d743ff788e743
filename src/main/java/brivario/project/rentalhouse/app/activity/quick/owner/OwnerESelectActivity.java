/*
 * Shows owners' names and mobile numbers, filters them by the text typed in an address field, and
 * returns the tapped owner to the calling activity. onCreate and each text edit call loadList,
 * which queries OwnerDao.searchOwners on a new thread and posts the rows back to handler tagged
 * with a sequence number. handler applies a reply only if its number matches the latest searchSeq,
 * then refills lists, which backs the SimpleAdapter. initView must run before any reply arrives,
 * because handler uses lists, adapter and ll_loading.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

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
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.OwnerDao;

public class OwnerESelectActivity extends BaseActivity {

    private LinearLayout ll_loading;

    private ListView lv_owner_house;
    private EditText et_address_name;
    private SimpleAdapter adapter;

    /**
     * Backing list of the SimpleAdapter; it is cleared and refilled in place so the adapter keeps
     * pointing at the same object.
     */
    private List<Map<String, String>> lists;
    private List<Map<String, String>> tempList;
    /**
     * Counter of issued searches, touched only on the main thread. Example: typing "a" then "ab"
     * issues 1 and 2; a late reply tagged 1 arrives while searchSeq is 2 and is ignored.
     */
    private int searchSeq;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4 && msg.arg1 == searchSeq) {
                tempList = (List<Map<String, String>>) msg.obj;
                lists.clear();
                // A null DAO result leaves the list empty but still hides the loading view.
                if (tempList != null) {
                    lists.addAll(tempList);
                }
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a new search, including one that clears the field, which queries
            // with an empty string just as onCreate does.
            String address = s.toString();
            loadList(address);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_eselect);
        initHead();
        initView();
        loadList("");
    }

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_middle.setText(R.string.text_owner_select_title);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        ll_loading = findViewById(R.id.ll_loading);
        lv_owner_house = findViewById(R.id.lv_owner_house);
        et_address_name = findViewById(R.id.et_address_name);
        lists = new ArrayList<>();
        // The two keys must match the keys of the maps returned by searchOwners, or the row
        // TextViews stay blank.
        adapter = new SimpleAdapter(this, lists, R.layout.item_owner_contact, new String[]{"ownerName", "mobleNumber"}, new int[]{R.id.tv_owner_name, R.id.tv_owner_phone});
        lv_owner_house.setAdapter(adapter);
        lv_owner_house.setOnItemClickListener(onItemClickListener);
        et_address_name.addTextChangedListener(textWatcher);
    }

    /**
     * The query runs on a worker thread. Its result is handed to the main thread through
     * message 4 and parked in tempList only if it belongs to the latest search.
     */
    private void loadList(String name) {
        // The increment happens on the main thread before the worker starts, so the captured seq
        // and the check in handler never race.
        final int seq = ++searchSeq;
        new Thread(() -> {
            List<Map<String, String>> result = OwnerDao.searchOwners(name);
            Message message = handler.obtainMessage(4, seq, 0, result);
            handler.sendMessage(message);
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_head_left) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes lists directly because the adapter wraps that same list.
            Map<String, String> item = lists.get(position);
            Intent intent = new Intent();
            // The extras reuse the row map's keys, so the caller reads them under the same names.
            intent.putExtra("ownerName", item.get("ownerName"));
            intent.putExtra("mobleNumber", item.get("mobleNumber"));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
