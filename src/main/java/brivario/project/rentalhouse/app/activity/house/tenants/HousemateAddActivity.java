/*
 * Hosts PeopleAddFragment in fl_content for entering a housemate, passing it the title "同住人" and
 * any Identity received in the Intent. When the finish button is pressed it returns the filled-in
 * Identity as the "identity" result. xUtils supplies the layout, the view binding and the click
 * handling through its annotations, so x.view().inject must run before the views are used.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.fragment.house.PeopleAddFragment;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_housemate_add)
public class HousemateAddActivity extends BaseFragmentActivity {

    private Context context;

    @ViewInject(R.id.fl_content)
    FrameLayout fl_content;

    private PeopleAddFragment peopleAddFragment;

    private Identity identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // inject applies @ContentView, @ViewInject and @Event, so fl_content exists before
        // initView places the fragment in it.
        x.view().inject(this);
        identity = (Identity) getIntent().getSerializableExtra("identity");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_housemate_add);
        btn_head_right.setText(R.string.head_title_finish);
    }

    private void initView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        peopleAddFragment = new PeopleAddFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "同住人");
        bundle.putSerializable("identity", identity);

        peopleAddFragment.setArguments(bundle);
        // The peopleAddFragment field set here is what markSure and onActivityResult later use.
        transaction.replace(R.id.fl_content, peopleAddFragment);
        transaction.commit();
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                markSure();
                break;
        }
    }

    /**
     * 保存
     */
    private void markSure() {
        // When the fragment's validation fails, the screen stays open and no result is set.
        if (!peopleAddFragment.validate()) {
            return;
        }
        // The Identity comes from the fragment, replacing the one passed in.
        identity = peopleAddFragment.getIdentity();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("identity", identity);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this activity are passed on to the fragment as well.
        peopleAddFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every exit, back or after saving, goes through here and calls Tools.hideInput first.
        Tools.hideInput(context, fl_content);
        super.finish();
    }
}
