/*
 * Lists sub users grouped under role headings and opens the detail screen for a tapped user.
 * initView binds the adapter to the list field. initData builds a new list on a worker thread, and
 * a main-thread Handler then copies it into that field. It also shows either the list or the empty
 * view, depending on whether the result is empty. Entries marked as headings ignore taps, so only
 * real users reach the detail screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SubUsersAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.SubUsersDao;
import brivario.project.rentalhouse.app.entity.SubUsers;

public class SubUsersListActivity extends BaseActivity {
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<SubUsers> list;

    /**
     * Written by the worker thread and read by the handler. The field is only read after the
     * message is sent, so the handler sees the finished list.
     */
    private List<SubUsers> tempList;

    private ListView listView;
    private SubUsersAdapter adapter = null;

    LinearLayout ll_content;
    LinearLayout ll_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_subusers_list);

        initHead();
        initView();

        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_me_authority);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView(){
        ll_content = findViewById(R.id.ll_content);
        ll_empty = findViewById(R.id.ll_empty);

        listView = findViewById(R.id.lv_list);
        listView.setOnItemClickListener(itemClickListener);

        list = new ArrayList<>();

        adapter = new SubUsersAdapter(this,list);
        listView.setAdapter(adapter);
    }

    /**
     * When a role id appears for the first time, a heading entry with that role's name goes in
     * before the user. Users in roles 1, 1, 2 give [heading 1, user, user, heading 2, user]. Users
     * are not reordered, so each role forms one block only if the DAO already returns them sorted
     * by role.
     */
    void initData(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList= new ArrayList<>();
               List<SubUsers> daoLisd =  SubUsersDao.getList();
               List<Integer> roleList = new ArrayList<>();
               if(daoLisd!=null){
                   for(SubUsers subUsers: daoLisd){
                       if(!roleList.contains(subUsers.getRoleId())) {
                           SubUsers temp = new SubUsers();
                           // Type -1 marks a heading, and the item click listener checks this
                           // value to ignore taps on headings.
                           temp.type = -1;
                           temp.setNickName(subUsers.getRoleName());
                           roleList.add(subUsers.getRoleId());
                           tempList.add(temp);
                       }
                       tempList.add(subUsers);
                   }
               }
                // The handler ignores the what code and the response object; it reads tempList
                // directly.
                Message msg = handler.obtainMessage(4);
                AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the main thread as a field initializer, so this Handler posts to the main looper
     * and handleMessage may change views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            list.clear();
            if (tempList != null) {
                list.addAll(tempList);
            }
            adapter.notifyDataSetChanged();

            // An empty list, including one from a null DAO result, shows ll_empty and hides
            // ll_content; otherwise the two swap.
            ll_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            ll_content.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the position to index the same list the adapter shows, so the tapped row and
            // the entry match.
            SubUsers subUsers = list.get(position);
            if (subUsers.type == -1) {
                return;
            }

            Intent intent = new Intent(SubUsersListActivity.this, SubUsersDetailActivity.class);
            // The key must match the "subUserId" extra that SubUsersDetailActivity reads.
            intent.putExtra("subUserId", subUsers.getSubUserId());
            startActivity(intent);
        }
    };
}
