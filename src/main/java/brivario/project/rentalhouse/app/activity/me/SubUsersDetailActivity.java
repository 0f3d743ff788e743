/*
 * Shows one sub user's login name, nickname, role and houses, then adds one row per permission
 * entry to a list of permissions. The id comes from the "subUserId" intent extra. initData loads
 * the record on a worker thread and hands it to the UI thread to fill the views, so initView has
 * to finish before initData runs. If no record is found, the screen closes without showing
 * anything.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.SubUsersDao;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;

public class SubUsersDetailActivity extends BaseActivity  {
    LinearLayout ll_authority;
    TextView tv_login;
    TextView tv_name;
    TextView tv_login_name;
    TextView tv_authority;
    TextView tv_house;
    SubUsers subUsers;
    /**
     * Set from the intent extra before the layout loads and read only by the lookup in initData.
     */
    int subUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the launching screen did not put "subUserId" into the intent, the id is 0 and the
        // lookup below runs with that value.
        subUserId = getIntent().getIntExtra("subUserId",0);
        setContentView(R.layout.activity_me_subusers_detail);

        initHead();
        initView();

        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_look_authority);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView(){
        ll_authority = findViewById(R.id.ll_authority);
        tv_login = findViewById(R.id.tv_login);
        tv_name = findViewById(R.id.tv_name);
        tv_login_name = findViewById(R.id.tv_login_name);
        tv_authority = findViewById(R.id.tv_authority);
        tv_house = findViewById(R.id.tv_house);
    }

    /**
     * The lookup runs off the UI thread, and every view update is posted back with runOnUiThread
     * because views may only be changed on that thread.
     */
    void initData(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                subUsers =  SubUsersDao.getById(subUserId);
                // If no record matches, the activity finishes at once and returns, so the UI block
                // that reads subUsers never runs with null.
                if(subUsers==null){
                    finish();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same login name fills both tv_login and tv_login_name.
                        tv_login.setText(subUsers.getLoginName());
                        tv_login_name.setText(subUsers.getLoginName());
                        tv_name.setText(subUsers.getNickName());
                        tv_authority.setText(subUsers.getRoleName());
                        tv_house.setText(subUsers.getHouseNames());
                        LayoutInflater mLayoutInflater = LayoutInflater.from(SubUsersDetailActivity.this);

                        // A null permission list adds no rows, and the permission area stays as
                        // the layout defines it.
                        if (subUsers.subUsersOperationList != null) {
                            for(SubUsersOperation subUsersOperation : subUsers.subUsersOperationList) {
                                // Each row is inflated with no parent and then appended to
                                // ll_authority. The tv_house and tv_authority locals belong to the
                                // row and hide the fields that share their names.
                                View view = mLayoutInflater.inflate(R.layout.item_me_subusers_detail,null);
                                TextView tv_house = view.findViewById(R.id.tv_house);
                                TextView tv_authority = view.findViewById(R.id.tv_authority);

                                tv_house.setText(subUsersOperation.getModule()+":");
                                tv_authority.setText(subUsersOperation.getOperation());
                                ll_authority.addView(view);
                            }
                        }
                    }
                });
            }
        }).start();
    }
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
}
