/*
 * Confirms an owner's check-out by collecting a clearing date, a receipt path, remarks and
 * pictures, and returns them to the caller as the activity result. Receipt paths are read on a
 * background thread and preselected from the last path saved under "expend". Choosing -1 in the
 * path dialog opens a screen to add one, then reloads the list. Pictures live in the static
 * pictureList, are edited through PictureListActivity and are reset when this screen is destroyed.
 * Confirming sets the result first, then closes through deletePhone, which may delete the phone
 * contact before closing.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

public class OwnerCheckOutSureActivity extends BaseActivity implements View.OnClickListener {
    public static final int photo = 1;
    /**
     * Static, so it is shared by every instance. onDestroy swaps in an empty list so a later visit
     * does not start with old pictures.
     */
    public static List<Picture> pictureList = new ArrayList<>();

    private TextView tv_sure;
    private TextView tv_clear_time, tv_picNum;
    private LinearLayout ll_clear_time, ll_txt_type;
    private RelativeLayout rl_image;
    private SuperTextView tv_receiptPath;
    private ImageView iv_customer_img;
    private Context mContext;
    private int year;
    private int month;
    private int day;
    /**
     * Starts as today's date and is overwritten by dateCb when a date is picked. This field, not
     * the text of tv_clear_time, is what gets returned.
     */
    private String currDate;
    private String[] receiptPaths;
    private String receiptPathName;
    /**
     * After loadReceiptPath it holds the preselected index plus one. A pick in the path dialog
     * stores the picked position instead.
     */
    int selectPathIdx = 0;
    private EditText et_bill_remarks;

    private String phoneNum;
    RadioButton rb_yes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_quick_owner_check_out_sure);
        phoneNum = getIntent().getStringExtra("phoneNum");

        initHead();
        initView();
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
        ll_clear_time = (LinearLayout) findViewById(R.id.ll_clear_time);
        tv_clear_time = (TextView) findViewById(R.id.tv_clear_time);

        ll_txt_type = (LinearLayout) findViewById(R.id.ll_txt_type);

        tv_receiptPath = (SuperTextView) findViewById(R.id.tv_receiptPath);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        currDate = CalendarUtils.getCurrentDate();
        tv_clear_time.setText(currDate);

        ll_clear_time.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_receiptPath.setOnClickListener(this);

        rb_yes = (RadioButton) findViewById(R.id.rb_yes);
        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        rl_image = (RelativeLayout) findViewById(R.id.rl_image);
        iv_customer_img = (ImageView) findViewById(R.id.iv_customer_img);
        et_bill_remarks = (EditText) findViewById(R.id.et_bill_remarks);

        // The delete-contact choice appears only under the same import-phone setting that
        // deletePhone checks.
        ll_txt_type.setVisibility(Config.getImportPhone() ==
                1 ? View.VISIBLE : View.GONE);
        rl_image.setOnClickListener(this);
    }

    void initImage() {
        String url = "";
        // The count label shows how many pictures there are, for example "3张" for three. The
        // thumbnail uses the first picture's path, or its getWxutUrl value when the path is empty.
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            url = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(url)) {
                url = pictureList.get(0).getWxutUrl();
            }
        } else {
            tv_picNum.setText("0张");
        }

        // With no pictures the url stays empty, and ic_pic_add_def is passed as the fallback
        // image.
        ShowImageUtils.showImageViewToCircle(mContext,
                url,
                iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    private void loadReceiptPath() {
        selectPathIdx = 0;
        // The path table is read off the main thread, and the fields and label are set back on the
        // main thread.
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            runOnUiThread(() -> {
                receiptPaths = paths;
                selectPathIdx = 0;
                // Example: for paths A, B, C with B saved last, the index is 1, so B is shown and
                // selectPathIdx becomes 2. If no path matches the saved name, A is shown and the
                // index becomes 1.
                getSelectPathIdx();
                receiptPathName = receiptPaths[selectPathIdx];
                selectPathIdx++;
                tv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    private void getSelectPathIdx() {
        // Looks up the name last saved under the expend key. If no path equals it, selectPathIdx
        // is left unchanged.
        String last = Config.getLastReceiptPathName("expend");
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(last)) {
                selectPathIdx = i;
                break;
            }
        }
    }

    DialogUtils.CallBack callBack = (type) -> {

        int selectPos = (int) type;
        // -1 comes from the dialog's add entry. ReceiptPathsActivity opens, and on success the
        // path list and the preselection are rebuilt.
        if (selectPos == -1) {
            // 新增入账方式
            actionReceiptPath();
        } else {
            selectPathIdx = selectPos;
        }
    };

    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {

            @Override
            public void onSuccess(Intent data) {
                loadReceiptPath();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clear_time:
                DialogUtils.showDataDialog(mContext,
                        tv_clear_time,
                        R.string.title_activity_real_clear_bill_date,
                        0, null, null,
                        dateCb);
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_sure:
            case R.id.btn_head_right:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("currDate", currDate);
                // The path name is read from the label rather than from receiptPathName, so
                // whatever the label shows when the user confirms is what goes back.
                resultIntent.putExtra("receiptPathName", tv_receiptPath.getRightString());
                resultIntent.putExtra("payRemark", et_bill_remarks.getText().toString());
                // The current picture list, possibly empty, is returned with the other fields.
                resultIntent.putExtra("pictures", (Serializable) pictureList);
                setResult(RESULT_OK, resultIntent);
                // deletePhone closes the screen, after the answer when contact permissions are asked.
                deletePhone();
                break;
            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.tv_receiptPath:
                if (receiptPaths == null) {
                    break;
                }
                // The dialog gets 1 when selectPathIdx is 0, and selectPathIdx as it stands
                // otherwise.
                DialogUtils.showToAccountDialog(mContext,
                        getString(R.string.text_receipt_path_name),
                        selectPathIdx == 0 ? 1 : selectPathIdx,
                        receiptPaths,
                        tv_receiptPath.getRightView(),
                        callBack);
                break;
            default:
                break;
        }
    }

    private void deletePhone() {
        // Deletes the contact only when "yes" is checked, the import-phone setting is 1 and a
        // number was passed in. Deletion also requires both contact permissions to be granted.
        // The screen closes only once they are answered, as a closed screen gets no answer.
        if (rb_yes.isChecked() && Config.getImportPhone()
                == 1 && !StringUtils.isEmpty(phoneNum)) {
            XXPermissions.with(mContext).permission("android.permission.READ_CONTACTS")
                    .permission("android.permission.WRITE_CONTACTS")
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                PhoneAddressUtils.deleteCustomerContact(mContext, phoneNum);
                            }
                            // Closes whether or not both permissions were granted. A partial grant
                            // only skips the deletion.
                            finish();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A denial also closes the screen, so the result set before
                            // deletePhone is delivered either way.
                            finish();
                            super.onDenied(permissions, never);
                        }
                    });
        } else {
            finish();
        }
    }

    private void actionPicList() {
        // Sends the current pictures to PictureListActivity under request code photo, and
        // onActivityResult takes the edited list back.
        Intent itnt = new Intent(this, PictureListActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("pictureList", (Serializable) pictureList);
        itnt.putExtras(b);

        startActivityForResult(itnt, photo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictureList = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request photo replaces pictureList and redraws the thumbnail.
        // Any other answer keeps the current list.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case photo:
                    pictureList =
                            (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    DialogUtils.CallBack dateCb = (bean) -> {
        // Stores the picked date as text. tv_clear_time is handed to the same dialog for display.
        currDate = bean.toString();
    };
}
