/*
 * Shows a housemate's Identity, received in the Intent, read-only: name, phone, identity code, and
 * front and back card images loaded through ShowImageUtils with placeholder drawables. Tapping
 * either image records the chosen side in isFront, and lockIdentityImage then opens
 * ViewBigImageActivity with that side's image URL.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

@ContentView(R.layout.activity_housemate_detail)
public class HousemateDetailActivity extends BaseFragmentActivity {

    private Context context = this;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.iv_card_front)
    private ImageView iv_card_front;
    @ViewInject(R.id.iv_card_behind)
    private ImageView iv_card_behind;

    private Identity identity;

    /**
     * Set by the click handler just before lockIdentityImage reads it to pick the front or back
     * URL.
     */
    private boolean isFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        identity = (Identity) getIntent().getSerializableExtra("identity");
        initHead();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_housemate_detail);
        // The right head button is hidden because the screen has nothing to save.
        btn_head_right.setVisibility(View.GONE);
    }

    private void initData() {
        tv_name.setText(identity.getName());
        tv_phone.setText(identity.getTel());
        tv_code.setText(identity.getIdentityCode());
        // Each image falls back to its own card placeholder drawable.
        ShowImageUtils.showImageViewToCircle(context, identity.getFrontImgUrl(), iv_card_front, R.drawable.ic_card_front, 10);
        ShowImageUtils.showImageViewToCircle(context, identity.getBehindImgUrl(), iv_card_behind, R.drawable.ic_card_behind, 10);
    }

    @Event({R.id.ll_head_left, R.id.iv_card_front, R.id.iv_card_behind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_card_front:
                isFront = true;
                lockIdentityImage();
                break;
            case R.id.iv_card_behind:
                isFront = false;
                lockIdentityImage();
                break;
        }
    }

    /**
     * 查看大图
     */
    private void lockIdentityImage() {
        String path = "";
        if (isFront) {
            path = identity.getFrontImgUrl();
        } else {
            path = identity.getBehindImgUrl();
        }
        // TextUtils.isEmpty covers both null and empty, so tapping a side with no image URL opens
        // nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(context, ViewBigImageActivity.class);
        // The viewer receives the URL under the "singlePicPath" extra.
        intent.putExtra("singlePicPath", path);
        startActivity(intent);
    }

}
