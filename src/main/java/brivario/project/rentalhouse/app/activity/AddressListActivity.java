/*
 * Lets the user pick a tenant either from the phone's contacts or, through
 * CustomerESelectActivity, from the current or past customer lists, and hands the choice back to
 * the caller with RESULT_OK. onCreate sets up the header and the two customer rows, then checks
 * the READ_CONTACTS permission; only once it is granted does initContacts load the phone book,
 * sort it by pinyin and bind the list, side bar and search box. The fields set in initContacts
 * (contasts, adapter, characterParser, sideBar) are shared by the text watcher, item click, side
 * bar listener and filterData, so those only work after it has run. A tapped contact returns its
 * name and number, while a customer chosen on the sub-screen (request code 3) is passed on
 * together with its customerType.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.CustomerESelectActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.phoneContact.CharacterParser;
import brivario.project.rentalhouse.app.widgets.phoneContact.ClearEditText;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactAdapter;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactModel;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactSideBar;
import brivario.project.rentalhouse.app.widgets.phoneContact.PinyinComparator;

public class AddressListActivity extends BaseActivity {

    /**
     * Holds this activity; it is used for intents, the permission check and the dialog.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initHead();
        initView();
    }

    private LinearLayout ll_customer;
    private LinearLayout ll_customer_his;

    /**
     * Plain holder for a contact's name, number, photo id and contact id, with public fields and
     * no behaviour.
     */
    public static class AddressListItem {
        //联系人名称
        public String contactName;
        //电话号码
        public String phoneNumber;
        public Long photoid;
        //联系人id
        public Long contactid;
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setText(R.string.head_title_cancel);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.head_title_allAddress);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * The contact list is not built here: it is built only after checkPermission succeeds, so
     * without the permission only the two customer rows work.
     */
    private void initView() {
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        ll_customer_his = (LinearLayout) findViewById(R.id.ll_customer_history);

        ll_customer.setOnClickListener(onClickListener);
        ll_customer_his.setOnClickListener(onClickListener);

        checkPermission();
    }

    /**
     * Both customer rows open the same screen with request code 3 and differ only in the
     * customerType extra (0 or 1), which comes back in onActivityResult.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_customer:
                Intent toCustoerELisetIntent = new Intent(context, CustomerESelectActivity.class);
                toCustoerELisetIntent.putExtra("customerType", 0);
                startActivityForResult(toCustoerELisetIntent, 3);
                break;
            case R.id.ll_customer_history:
                Intent toCustoerELisetHisIntent = new Intent(context, CustomerESelectActivity.class);
                toCustoerELisetHisIntent.putExtra("customerType", 1);
                startActivityForResult(toCustoerELisetHisIntent, 3);
                break;
            case R.id.ll_head_left:
                finish();
                break;
            default:
                break;
        }
    };

    /**
     * If the permission is already held, the list is built at once. Otherwise a confirm dialog is
     * shown, and the system request starts only when its result is 0. initContacts then runs only
     * if every requested permission is granted, so a refusal leaves the list empty and unbound.
     */
    private void checkPermission() {
        if (XXPermissions.isGranted(context, "android.permission.READ_CONTACTS")) {
            initContacts();
        } else {
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", "房东利器需要使用通讯录权限快速添加租客信息", result -> {
                if ((int) result == 0) {
                    XXPermissions.with(context).permission("android.permission.READ_CONTACTS").request(new PermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                initContacts();
                            }
                        }
                    });
                }
            });
        }
    }

    private ListView lv_contacts;
    private ContactSideBar sideBar;
    private TextView dialog;
    private ContactAdapter adapter;
    private ClearEditText ced_filter;
    private CharacterParser characterParser;
    private List<ContactModel> contasts;
    private PinyinComparator pinyinComparator;

    /**
     * Order matters here: characterParser must exist before loadContact, because each name is
     * turned into pinyin while loading, and the list is sorted before the adapter that gets bound
     * is created.
     */
    final void initContacts() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (ContactSideBar) findViewById(R.id.sidrbar);
        // The side bar shows the letter being touched in this TextView.
        sideBar.setTextView(dialog);
        contasts = loadContact();
        adapter = new ContactAdapter(this, contasts);

        //实体类排序
        Collections.sort(contasts, pinyinComparator);
        // This adapter, built over the sorted list, is the one bound to the ListView and used by
        // the listeners below.
        adapter = new ContactAdapter(this, contasts);
        //列表绑定Adapter
        lv_contacts.setAdapter(adapter);
        //列表的Item点击事件
        lv_contacts.setOnItemClickListener(onItemClickListener);
        //绑定监听器
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        //初始化UI
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        // The watcher is attached only here, so search does nothing until the contacts are loaded.
        et_address_name.addTextChangedListener(textWatcher);

    }

    /****************************************************************
     * ==================================================================
     * 联系人开始
     * ==================================================================
     ****************************************************************/

    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER};

    /**
     * Queries one row per phone number with only name and number columns, so a contact with two
     * numbers appears twice. If the query throws, the cursor stays null and an empty list is
     * returned.
     */
    private List<ContactModel> loadContact() {

        //定义其容器对象
        List<ContactModel> lst = new ArrayList<ContactModel>();

        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();

        //取得电话本中开始一项的光标
        Cursor cursor = null;
        try {
            cursor = cr.query(Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, null);
        } catch (Exception e) {
            //权限不足时查询失败，返回空列表
        }

        if (cursor != null) {

            while (cursor.moveToNext()) {

                //取得电话号码：
                String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

                //取得联系人
                String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                ContactModel contactModel = new ContactModel();
                contactModel.setPhoneNumber(phoneNumber);
                contactModel.setContactName(contactName);
                //中文转拼音
                String pinyin = characterParser.getSelling(contactName);
                // The sort letter is the upper-cased first pinyin character: a pinyin of "zhang"
                // gives "Z", while a name starting with "1" gives "1", which fails [A-Z] and
                // becomes "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    contactModel.setSortLetters(sortString.toUpperCase());
                } else {
                    contactModel.setSortLetters("#");
                }
                lst.add(contactModel);
            }
            cursor.close();
        }
        return lst;
    }

    EditText et_address_name;
    /**
     * regEx is used only as a set of characters: afterTextChanged checks each typed character with
     * indexOf and never runs it as a regular expression.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String regEx = "[/\\:*&@%()?<>|\"'\n\t]";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Filters using the text as it was before the edit.
            filterData(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String et = s.toString();
            int len = et.length();
            boolean flag = false;
            char c = 'a';
            if (len > 0) {
                // Finds the first forbidden character in the typed text.
                for (int i = 0; i < len; i++) {
                    c = et.charAt(i);
                    if (regEx.indexOf(c) >= 0) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false)
                    filterData(s.toString());
                else {
                    // Removes every copy of the found character, writes the text back and puts the
                    // cursor where that character first stood. For example, "ab?c" becomes "abc"
                    // with the cursor at 2. setText fires this watcher again, which catches any
                    // other forbidden character and finally filters the cleaned text.
                    int index = et.indexOf(c);
                    String str = et.replace(String.valueOf(c), "");
                    et_address_name.setText(str);
                    et_address_name.setSelection(index);
                }
            } else {
                filterData(s.toString());
            }
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads through the adapter, so after filtering the position refers to the visible,
            // filtered item.
            ContactModel model = (ContactModel) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("contactName", model.getContactName());
            intent.putExtra("phoneNumber", model.getPhoneNumber());
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    ContactSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new ContactSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Jumps to the first contact under the touched letter. A result of -1 means no contact
            // has that letter, and the list stays where it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lv_contacts.setSelection(position);
            }
        }
    };

    /**
     * An empty filter shows every contact along with the side bar. Otherwise the side bar is
     * hidden and a contact is kept if its name contains the text, its pinyin starts with it, or
     * its number starts with it. For example, "138" keeps the number "13812345678".
     */
    private void filterData(String filterStr) {
        List<ContactModel> filterDateList = new ArrayList<ContactModel>();

        if (StringUtils.isEmpty(filterStr)) {
            // The master list itself is handed to the adapter, so the sort below reorders contasts
            // in place.
            filterDateList = contasts;
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
            filterDateList.clear();
            for (ContactModel contactModel : contasts) {
                String name = contactModel.getContactName();
                String number = contactModel.getPhoneNumber();
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr) || (!StringUtils.isEmpty(number) && number.startsWith(filterStr))) {
                    filterDateList.add(contactModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /****************************************************************
     * ==================================================================
     * 联系人结束
     * ==================================================================
     ****************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the customer screen (request 3) is handled. The customer
        // and its customerType (default 0) are passed on unchanged, and this screen closes as
        // well.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Customer customer = (Customer) data.getSerializableExtra("customer");
                int customerType = data.getIntExtra("customerType", 0);
                Intent toAddData = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer", customer);
                toAddData.putExtras(bundle);
                toAddData.putExtra("customerType", customerType);
                setResult(RESULT_OK, toAddData);
                finish();
            }
        }
    }
}
