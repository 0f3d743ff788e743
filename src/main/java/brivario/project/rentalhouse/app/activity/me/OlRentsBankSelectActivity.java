/*
 * Shows a searchable list of bank names and returns the one the user taps to the screen that
 * started it. onCreate binds the layout, then initView wires the list, adapter and search box,
 * then initData fetches the bank names on a worker thread and posts the copy into the shared list
 * back on the UI thread. Typing reruns the adapter's filter, and tapping a row puts the chosen
 * BankCode under "bankCode" with RESULT_OK before closing.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankCodeAdapter;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 在线收租开户银行名称选择
 */
public class OlRentsBankSelectActivity extends BaseActivity {

  private SearchView sh_serach;
  private Context mContext;
  private BankCodeAdapter adapter;
  private ListView lv_list;
  private List<BankCode> list;
  /**
   * Written by the worker thread in initData and read only inside the runnable it posts to the UI
   * thread.
   */
  private List<BankCode> tempList;
  TextView tv_empty;
  TextView tv_search_cancel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_oline_bank_branch);
    mContext = this;
    initView();
    initData();
  }

  @Override
  public void initHead() {
    super.initHead();
    tv_head_middle.setText(R.string.text_bank_account_name_bank);
    ll_head_left.setOnClickListener(onClickListener);
    btn_head_right.setVisibility(View.GONE);
  }

  /**
   * 初始化界面数据
   */
  private void initView() {

    tv_empty = (TextView) findViewById(R.id.tv_empty);

    tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
    tv_search_cancel.setOnClickListener(onClickListener);

    sh_serach = (SearchView) findViewById(R.id.sh_serach);
    sh_serach.setHint(getString(R.string.text_bank_account_name_bank_hint));
    lv_list = (ListView) findViewById(R.id.lv_list);
    list = new ArrayList<>();

    adapter = new BankCodeAdapter(this, list, tv_empty);
    lv_list.setOnItemClickListener(onItemClickListener);
    lv_list.setAdapter(adapter);

    sh_serach.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // Every edit reruns the adapter's filter with the box's whole current text, not just the
        // changed part.
        adapter.getFilter().filter(s);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
  }

  /**
   * 初始化数据
   */
  private void initData() {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        tempList = UserDao.getBankName();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Clearing first means a repeated load replaces the rows instead of appending
            // duplicates.
            list.clear();
            // A null or empty result from the DAO leaves the list empty rather than failing.
            if (tempList != null && tempList.size() > 0) {
              list.addAll(tempList);
            }
            // Running the filter with an empty query after refilling makes the adapter rebuild its
            // rows from the new data.
            adapter.getFilter().filter("");
          }
        });
      }
    });

    thread.start();

  }

  View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ll_head_left:
          finish();
          break;

        // Cancelling the search closes the screen without calling setResult, so the caller gets
        // RESULT_CANCELED and no extra.
        case R.id.tv_search_cancel:
          finish();
          break;
      }
    }
  };


  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent();
      // The item is read through the adapter at the clicked position and cast to BankCode. Storing
      // it with putExtra needs BankCode to be Serializable or Parcelable.
      intent.putExtra("bankCode", (BankCode) parent.getAdapter().getItem(position));
      setResult(RESULT_OK, intent);
      finish();
    }
  };


}
