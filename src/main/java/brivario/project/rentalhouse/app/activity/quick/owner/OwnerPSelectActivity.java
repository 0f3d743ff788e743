/*
 * Lets the user pick an owner, either from the phone's contacts or from owners already stored, and
 * returns the choice as the "ownerName" and "mobleNumber" result extras. onCreate builds the
 * header and views, asks for the contacts permission, shows the existing-owner row only when the
 * owner count is positive, and registers a receiver. Contacts are read from the phone content
 * provider, sorted by pinyin and shown with a letter side bar, and a search box filters them. The
 * list, adapter, parser and side bar are assigned only in initContacts, and the search, list and
 * side-bar listeners are attached only there too.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.Manifest;
import android.content.BroadcastReceiver;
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
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.phoneContact.CharacterParser;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactAdapter;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactModel;
import brivario.project.rentalhouse.app.widgets.phoneContact.ContactSideBar;
import brivario.project.rentalhouse.app.widgets.phoneContact.PinyinComparator;

public class OwnerPSelectActivity extends BaseActivity
{

    /**
     * Holds this activity and is used for intents, permission checks and dialogs.
     */
    private Context context = this;

    private LinearLayout ll_owner_house;

    private EditText et_address_name;

    /**
     * 联系人展示
     */
    private ListView lv_contacts;
    /**
     * 联系人列表
     */
    private List<ContactModel> contasts;
    /**
     * ListView的适配器
     */
    private ContactAdapter adapter;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private ContactSideBar sideBar;
    private TextView dialog;
    /**
     * Broadcast action that AddressReceiver matches to reload the contact list.
     */
    private static final String READ_CONTACTS = "brivario.project.rentalhouse.app.utils.READ_CONTACTS";
    AddressReceiver addressReceiver = null;

    //手机联系人
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER};


    /**
     * Shared by the header back button and the existing-owner row; request code 1 here is the one
     * onActivityResult checks.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ll_owner_house: //选择已有业主
                    Intent intent = new Intent(context, OwnerESelectActivity.class);
                    startActivityForResult(intent, 1);
                    break;

                case R.id.ll_head_left: //返回
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    TextWatcher textWatcher = new TextWatcher()
    {
        // Used as a plain set of characters through indexOf, not as a regular expression, so the
        // brackets themselves also count as rejected characters.
        String regEx = "[/\\:*&@%()?<>|\"'\n\t]";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

            // Filters with the text as it was before the edit; afterTextChanged filters again with
            // the new text.
            filterData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String edit = s.toString();
            int edit_len = edit.length();
            if (edit_len > 0)
            {
                char ch = 'a';
                boolean isContainSpecialCharacter = false;
                // Stops at the first rejected character, so ch holds that character when the flag
                // is set.
                for (int i = 0; i < edit_len; i++)
                {
                    ch = edit.charAt(i);
                    if (regEx.indexOf(ch) >= 0)
                    {
                        isContainSpecialCharacter = true;
                        break;
                    }
                }
                if (!isContainSpecialCharacter)
                {
                    // 根据输入的内容模糊查询联系人，并把结果保存到List中
                    filterData(s.toString());
                } else
                {
                    // Example: typing "ab&c" finds '&' at index 2, the text becomes "abc" and the
                    // cursor goes to 2, just where the removed character was.
                    int num = edit.indexOf(ch);
                    edit = edit.replace(String.valueOf(ch), "");
                    // setText fires this watcher again, so other rejected characters are removed
                    // on later passes and the filter then runs on the cleaned text.
                    et_address_name.setText(edit);
                    et_address_name.setSelection(num);
                }
            } else
            {
                filterData(s.toString());
            }
        }
    };

    //点击联系人后
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            //点击联系人后执行的代码
            ContactModel model = (ContactModel) adapter.getItem(position);
            // Uses the same extra keys as the result forwarded in onActivityResult, so the caller
            // reads both paths the same way.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ownerName", model.getContactName());
            returnIntent.putExtra("mobleNumber", model.getPhoneNumber());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    };

    ContactSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new ContactSideBar.OnTouchingLetterChangedListener()
    {

        @Override
        public void onTouchingLetterChanged(String s)
        {
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1)
            {
                lv_contacts.setSelection(position);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_pselect);

        // initView must run before checkOwners, which uses ll_owner_house found there.
        initHead();
        initView();
        checkOwners();
        registeReceiver();
    }


    @Override
    public void initHead()
    {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_middle.setText(R.string.text_owner_select_title);
        btn_head_right.setVisibility(View.GONE);
    }


    private void initView()
    {

        ll_owner_house = (LinearLayout) findViewById(R.id.ll_owner_house);

        //搜索名称
        et_address_name = (EditText) findViewById(R.id.et_address_name);

        checkPermission();
    }

    private void checkPermission()
    {
        // When the permission is already held, contacts load at once; otherwise a dialog explains
        // why it is needed before any request.
        boolean isGranted = XXPermissions.isGranted(context, Manifest.permission.READ_CONTACTS);
        if (isGranted)
        {
            initContacts();
        } else
        {
            String title = "权限提醒";
            String desc = "房东利器需要使用通讯录权限快速添加业主信息";
            DialogUtils.showSureOrCancelDialog(context, title, desc, o -> {

                // Only a dialog result of 0 leads to a permission request; any other choice leaves
                // the contact list unloaded.
                if ((int) o == 0)
                {
                    XXPermissions.with(context)
                            .permission(Manifest.permission.READ_CONTACTS)
                            .request(new PermissionCallback()
                            {
                                @Override
                                public void onGranted(List<String> permissions, boolean all)
                                {
                                    // all is true only when every requested permission was
                                    // granted; otherwise the list stays unloaded.
                                    if (all)
                                    {
                                        initContacts();
                                    }
                                }
                            });
                }
            });
        }
    }


    /**
     * 初始化联系人列表
     */
    final void initContacts()
    {

        // Called from checkPermission and from AddressReceiver, so it can run after the activity
        // is already shown.
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);

        //字母索引栏
        sideBar = (ContactSideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);

        // 获取联系人信息
        contasts = loadContact();
        adapter = new ContactAdapter(this, contasts);
        // 根据a-z进行排序
        Collections.sort(contasts, pinyinComparator);
        adapter = new ContactAdapter(this, contasts);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(onItemClickListener);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        et_address_name.addTextChangedListener(textWatcher);
    }


    // 检查业主数据有记录的话，显示
    private void checkOwners()
    {
        // A positive count shows the row and attaches the click handler; zero hides it and clears
        // the handler, so a hidden row cannot open the picker.
        long ownerCount = OwnerDao.getOwnerCount();
        if (ownerCount > 0)
        {
            ll_owner_house.setVisibility(View.VISIBLE); // 显示

            // 为业主选择添加 点击事件
            ll_owner_house.setOnClickListener(onClickListener);
        } else
        {
            ll_owner_house.setVisibility(View.GONE);// 隐藏
            ll_owner_house.setOnClickListener(null);
        }
    }


    /**
     * 得到手机通讯录联系人信息
     */
    private List<ContactModel> loadContact()
    {
        // 联系人集合
        List<ContactModel> mContactsName = new ArrayList<ContactModel>();

        ContentResolver cr = getContentResolver();

        Cursor phoneCursor = null;
        try
        {
            // A failed query is swallowed; the cursor stays null and an empty list is returned.
            phoneCursor = cr.query(Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, null);
        } catch (Exception e)
        {
            // 查询失败时返回空列表
        }

        if (phoneCursor != null)
        {
            // Each row of the phone table is one number, so a contact with several numbers appears
            // once per number.
            while (phoneCursor.moveToNext())
            {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.NUMBER));

                //得到联系人名称
                String contactName = phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.DISPLAY_NAME));


                ContactModel contactModel = new ContactModel();
                contactModel.setPhoneNumber(phoneNumber);
                contactModel.setContactName(contactName);

                String pinyin = characterParser.getSelling(contactName);
                // Takes the first letter of the spelling in upper case, e.g. "zhang" gives "Z".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]"))
                {
                    contactModel.setSortLetters(sortString.toUpperCase());
                } else
                {
                    // Names whose spelling starts with a non-letter, e.g. "1", are grouped under
                    // "#".
                    contactModel.setSortLetters("#");
                }

                mContactsName.add(contactModel);
            }
            // The cursor is closed only when the query returned one and the loop has ended.
            phoneCursor.close();
        }
        return mContactsName;
    }


    private void filterData(String filterStr)
    {
        List<ContactModel> filterDateList = new ArrayList<ContactModel>();

        // An empty filter restores the full list and shows the side bar; any other text hides the
        // side bar.
        if (StringUtils.isEmpty(filterStr))
        {
            // This is the full list itself, so the sort below reorders contasts in place.
            filterDateList = contasts;
            sideBar.setVisibility(View.VISIBLE);
        } else
        {
            sideBar.setVisibility(View.GONE);
            filterDateList.clear();
            for (ContactModel sortModel : contasts)
            {
                String name = sortModel.getContactName();
                // Matches when the text appears anywhere in the name or begins its spelling, both
                // case-sensitive: "zh" matches a name spelled "zhang", but "Zh" does not.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString()))
                {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //requestCode标示请求的标示，resultCode表示有数据
        if (resultCode == RESULT_OK)
        {
            // Code 1 is the existing-owner picker; its name and number are passed back unchanged
            // to this activity's caller.
            if (requestCode == 1)
            {
                String ownerName = data.getStringExtra("ownerName");
                String mobleNumber = data.getStringExtra("mobleNumber");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("ownerName", ownerName);
                returnIntent.putExtra("mobleNumber", mobleNumber);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }


    /**
     * 注册广播
     */
    private void registeReceiver()
    {
        // Registered through BaseActivity's helper for the READ_CONTACTS action.
        addressReceiver = new AddressReceiver();
        //注册广播
        super.registerReceiver(addressReceiver, READ_CONTACTS);
    }


    //自定义广播实现类
    private class AddressReceiver extends BroadcastReceiver
    {// 继承自BroadcastReceiver的子类

        //重写onReceive方法
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch (action)
            {
                case READ_CONTACTS:
                    // Rebuilds the parser, list and adapter from a fresh contacts query.
                    initContacts(); //初始化通讯录
                    break;
                default:
                    break;
            }
        }
    }
}
