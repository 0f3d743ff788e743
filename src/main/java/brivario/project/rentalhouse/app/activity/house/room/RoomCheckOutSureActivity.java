/*
 * Collects a tenant's move-out evaluation and hands it back to the calling screen as an OK result.
 * The caller passes phoneNum and customerId. onCreate wires the views, then starts two background
 * loads: identities for the customer, whose completion enables the confirm text, and the receipt
 * account names, which fill the account row. The account dialog, the date dialog and the picture
 * list screen update selectPathIdx, currDate and the static pictureList. Confirming packs these
 * with the ratings and remarks into the result, then closes the screen, first deleting the
 * tenant's phone contact if that was chosen.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

/**
 * 租客退租评价
 */
public class RoomCheckOutSureActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private String currDate;
    RatingBar rb_1;
    RatingBar rb_2;
    RatingBar rb_3;
    RadioGroup rg_rg;
    RadioButton rb_no;
    RadioButton rb_yes;
    /**
     * Set by loadReceiptPath to the account shown after loading; the confirm step reads the row's
     * displayed text instead.
     */
    private String receiptPathName;//转入账户名称
    private String[] receiptPaths;//转入账户名称
    private String phoneNum;
    private String customerId;
    /**
     * Filled on a worker thread by initDate and stays null until that load has finished.
     */
    public List<Identity> identities;
    private SuperTextView stv_clear_time, tv_receiptPath;//退租时间
    private EditText et_evaluate, et_bill_remarks;//评价
    private TextView tv_sure;
    private TextView tv_picNum;
    private RelativeLayout rl_image;
    private ImageView iv_customer_img;
    public static final int photo = 1;
    /**
     * Static, so the list is shared across instances; onActivityResult swaps in the list returned
     * from the picture screen and onDestroy replaces it with a new empty list.
     */
    public static List<Picture> pictureList = new ArrayList<>();
    private LinearLayout ll_txt_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_check_out_sure);
        mContext = this;
        phoneNum = getIntent().getStringExtra("phoneNum");
        customerId = getIntent().getStringExtra("customerId");
        initHead();
        initView();
        initDate();
        loadReceiptPath();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("确认退租");
        btn_head_right.setText(R.string.text_app_sure);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        stv_clear_time = findViewById(R.id.stv_clear_time);
        tv_sure = findViewById(R.id.tv_sure);
        et_evaluate = findViewById(R.id.et_evaluate);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rg_rg = findViewById(R.id.rg_rg);
        rb_no = findViewById(R.id.rb_no);
        rb_yes = findViewById(R.id.rb_yes);
        tv_receiptPath = findViewById(R.id.tv_receiptPath);
        ll_txt_type = findViewById(R.id.ll_txt_type);
        tv_picNum = findViewById(R.id.tv_picNum);
        rl_image = findViewById(R.id.rl_image);
        iv_customer_img = findViewById(R.id.iv_customer_img);
        et_bill_remarks=findViewById(R.id.et_bill_remarks);
        // The confirm text stays disabled, and has no listener, until initDate has finished
        // loading identities.
        tv_sure.setEnabled(false);

        stv_clear_time.setOnClickListener(this);
        tv_receiptPath.setOnClickListener(this);
        rl_image.setOnClickListener(this);
        // The move-out date defaults to today; dateCb overwrites currDate when the user picks
        // another day.
        currDate = CalendarUtils.getCurrentDate();
        stv_clear_time.setRightString(currDate);
        // The row is shown only when the import-phone setting is 1, the same condition deletePhone
        // checks before deleting a contact.
        ll_txt_type.setVisibility(Config.getImportPhone() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the picture count and uses the first picture as the thumbnail, preferring its path and
     * falling back to getWxutUrl when the path is empty. With no pictures the URL stays empty, the
     * count reads "0张" and the ic_pic_add_def drawable is passed for display.
     */
    void initImage() {
        String wxutUrl = "";
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            wxutUrl = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(wxutUrl)) {
                wxutUrl = pictureList.get(0).getWxutUrl();
            }
        } else {
            tv_picNum.setText("0张");
        }
        ShowImageUtils.showImageViewToCircle(mContext,wxutUrl, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    /**
     * Holds a one-based position: loadReceiptPath stores the matched array index plus one (index 2
     * becomes 3), and the dialog callback stores the value the dialog returns.
     */
    private int selectPathIdx = 0;

    private void initDate() {
        new Thread(() -> {
            // Runs off the UI thread; only the posted runnable attaches the listener and enables
            // tv_sure, so that path cannot confirm before identities is assigned.
            identities = IdentityDao.getList(customerId);

            runOnUiThread(() -> {
                tv_sure.setOnClickListener(this);
                tv_sure.setEnabled(true);
            });
        }).start();
    }

    /**
     * Runs on create and again after ReceiptPathsActivity reports success. The array, the index
     * and the row text are all set inside the UI-thread runnable, so onClick sees a matching pair.
     */
    private void loadReceiptPath() {
        selectPathIdx = 0;
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            runOnUiThread(() -> {
                receiptPaths = paths;
                selectPathIdx = 0;
                // If the last-used "income" account is not in the list, selectPathIdx keeps the 0
                // set just before, so the first account is shown.
                getSelectPathIdx();
                receiptPathName = receiptPaths[selectPathIdx];
                // Converts to one-based for the dialog; for example, a match at index 0 is stored
                // as 1.
                selectPathIdx += 1;
                tv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    /**
     * Linear search that stops at the first entry equal to the saved name. With no match, or a
     * null saved name (equals returns false), selectPathIdx is left unchanged.
     */
    private void getSelectPathIdx() {
        String path = Config.getLastReceiptPathName("income");
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(path)) {
                selectPathIdx = i;
                return;
            }
        }
    }

    private void actionReceiptPath() {
        ActivityResultCallback callback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                loadReceiptPath();
            }

            @Override
            public void onCancel() {

            }
        };
        startActivityForResult(ReceiptPathsActivity.class, null, 0, callback);
    }

    /**
     * Dialog result: -1 opens the account management screen, and a successful return from it
     * reloads the list; any other value becomes the new selection.
     */
    DialogUtils.CallBack callBack = obj -> {
        Integer idx = (Integer) obj;
        if (idx == -1) {
            actionReceiptPath();
        } else {
            selectPathIdx = idx;
        }
    };

    DialogUtils.CallBack dateCb = obj -> {
        currDate = obj.toString();
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_receiptPath:
                // There is nothing to choose until the background load has delivered the names.
                if (receiptPaths == null) {
                    break;
                }
                // A stored 0 is passed as 1, so the first account is preselected even before
                // loading has set the index.
                DialogUtils.showToAccountDialog(mContext, getString(R.string.text_receipt_path_name),
                        (selectPathIdx == 0) ? 1 : selectPathIdx, receiptPaths, tv_receiptPath.getRightView(), callBack);
                break;
            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.stv_clear_time:
                DialogUtils.showDataDialog(mContext, stv_clear_time.getRightView(), R.string.text_bill_real_toaccount_day, 0, null, null, dateCb);
                break;
            case R.id.tv_sure:
            case R.id.btn_head_right:
                Intent intent = new Intent();
                intent.putExtra("currDate", currDate);
                // The int casts truncate half stars, so 3.5 stars becomes 3.
                TenantEvaluation evaluation = new TenantEvaluation();
                evaluation.Description = et_evaluate.getText().toString();
                evaluation.PayRent_Rate = (int) rb_1.getRating();
                evaluation.Clean_Rate = (int) rb_2.getRating();
                evaluation.Friendly_Rate = (int) rb_3.getRating();
                Bundle bundle = new Bundle();
                bundle.putSerializable("evaluation", evaluation);
                // Takes the text currently shown in the account row, which the dialog updates, not
                // the receiptPathName field.
                bundle.putString("receiptPathName", tv_receiptPath.getRightString());
                bundle.putString("payRemark", et_bill_remarks.getText().toString());
                // The static list is put into the bundle as it is and must be serializable, as
                // ArrayList is.
                bundle.putSerializable("pictures", (Serializable) pictureList);
                intent.putExtras(bundle);
                // The result is set before deletePhone so it is delivered however the screen later
                // closes.
                setResult(Activity.RESULT_OK, intent);
                // Contact deletion runs through an asynchronous permission request, so the screen
                // closes once it is answered. It happens only if the flag is 1, the phone number is
                // non-empty and both contact permissions are granted.
                if (rb_yes.isChecked()) {
                    deletePhone();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Every path ends in finish: at once when the setting or an empty phone number rules out
     * deletion, otherwise from a permission callback after the user answers.
     */
    private void deletePhone() {
        if (Config.getImportPhone() == 1) {
            if (!StringUtils.isEmpty(phoneNum)) {
                XXPermissions.with(mContext)
                        .permission(Manifest.permission.READ_CONTACTS)
                        .permission(Manifest.permission.WRITE_CONTACTS)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (allGranted) {
                                    PhoneAddressUtils.deleteCustomerContact(mContext, phoneNum);
                                }
                                // Finishes even when only some permissions were granted, so the
                                // screen always closes after the request.
                                finish();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                finish();
                                super.onDenied(permissions, never);
                            }
                        });
                return;
            }
        }
        finish();
    }

    /**
     * Passes the current pictures so the list screen starts from them; the edited list comes back
     * in onActivityResult under request code photo.
     */
    private void actionPicList() {
        Intent intent = new Intent(this, PictureListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pictureList", (Serializable) pictureList);
        intent.putExtras(bundle);
        startActivityForResult(intent, photo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the shared static list keeps this tenant's pictures from appearing the next
        // time the screen opens.
        pictureList = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case photo:
                    // Replaces the whole list with the edited one, then refreshes the thumbnail
                    // and count.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serializable so it can travel in the result bundle; the three ratings are the star counts
     * from rb_1, rb_2 and rb_3.
     */
    public static class TenantEvaluation implements Serializable {
        public String Description;//	说明
        public int PayRent_Rate;//	是否及时足额支付房租
        public int Clean_Rate;//	是否按时打扫卫生
        public int Friendly_Rate;//	是否友好相处
    }
}
