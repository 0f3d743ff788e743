/*
 * Records a new account-book entry, or edits one passed in as "accountBook", on two tabs: income
 * and expense. Each tab is an AbookRecordTempFragment holding its own AccountBook. Pressing save
 * takes the book from the fragment that abookType points to. A worker thread adds or updates it on
 * the server and then in AbookDao, and remembers its receipt path in Config. The main-thread
 * handler then broadcasts the change and either finishes or, for a "save again" add, resets that
 * fragment and stays open. saveOrUpdateAbook is public and takes an isAgain flag; the header
 * button always passes false.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.fragment.index.AbookRecordTempFragment;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_abook_record_temp)
public class AbookRecordTempActivity extends BaseFragmentActivity {
    private TabLayout mTabLayout;
    private FragmentAdapter mAdapter;
    private CustomViewPager vp_show;
    /**
     * Titles follow the fragment order: index 0 is income and index 1 is expense.
     */
    private String[] titles = {"收入", "支出"};
    private Context context = this;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private AbookRecordTempFragment incomeFragment;
    private AbookRecordTempFragment expendFragment;
    private AccountBook accountBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        accountBook = (AccountBook) this.getIntent().getSerializableExtra("accountBook");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("记一笔");
        btn_head_right.setText(R.string.save);
    }

    private void initView() {
        mTabLayout = findViewById(R.id.table_layout);
        AccountBook incomeBook = new AccountBook();
        AccountBook expendBook = new AccountBook();
        int vpIndex = 0;
        if (accountBook != null) {//跳转
            // Both tabs get their own clone of the passed entry with the type forced. The screen
            // opens on the tab that matches the entry's original type.
            incomeBook = (AccountBook) accountBook.clone();
            expendBook = (AccountBook) accountBook.clone();
            vpIndex = accountBook.getType() == AccountBook.ABOOK_INCOME ? 0 : 1;
            incomeBook.setType(AccountBook.ABOOK_INCOME);//1：收
            expendBook.setType(AccountBook.ABOOK_EXPEND);//3：支
        } else {
            incomeBook.getNewAccountBook(AccountBook.ABOOK_INCOME);
            expendBook.getNewAccountBook(AccountBook.ABOOK_EXPEND);
        }
        incomeFragment =AbookRecordTempFragment.newInstance(incomeBook);
        expendFragment = AbookRecordTempFragment.newInstance(expendBook);

        mFragments.add(incomeFragment);
        mFragments.add(expendFragment);

        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        vp_show.setCurrentItem(vpIndex);
        // After one second the income fragment's setFocus runs, whichever tab was opened.
        new Handler().postDelayed(() -> {
            incomeFragment.setFocus();
        }, 1000);

        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The scrolled page index sets abookType: 0 maps to income and any other index to
                // expense. Save uses abookType to pick the fragment.
                abookType = position == 0 ? AccountBook.ABOOK_INCOME : AccountBook.ABOOK_EXPEND;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int abookType = AccountBook.ABOOK_INCOME;
    /**
     * Set only on the add path. It is read on the worker thread and in the handler, and cleared
     * after use or on any failure.
     */
    private boolean isSaveAgain;

    @Event(value = {R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left://返回
                finish();
                break;
            case R.id.btn_head_right://保存
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                AccountBook aBook = abookType == AccountBook.ABOOK_INCOME ? incomeFragment.getAbook() : expendFragment.getAbook();
                // A null book stops the save here without any message.
                if (aBook == null) {
                    return;
                }
                saveOrUpdateAbook(aBook, false);
                break;
        }
    }

    /**
     * isAgain is recorded only for adds, so an update always finishes the screen on success.
     */
    public void saveOrUpdateAbook(AccountBook aBook, boolean isAgain) {
        if (TextUtils.isEmpty(aBook.getId())) {
            isSaveAgain=isAgain;
            addAbook(aBook);
        } else {
            updateAbook(aBook);
        }
    }

    private void addAbook(final AccountBook book) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.addABook(book);
            if ("SUCCESS".equals(response.resultCode)) {
                // The server's "FeeId" becomes the entry's id before the local save.
                book.setId(AppUtils.getStrByJson(response.content, "FeeId"));
                boolean saveFlag = AbookDao.save(book);
                if (!saveFlag) {
                    response.resultCode = "DbException";
                    // A local save failure turns into an error and cancels "save again".
                    isSaveAgain = false;
                } else {
                    Config.setLastReceiptPathName(book.getReceiptPathName(),"temp");
                }
                // Clearing the id means a later save of this same book object takes the add path
                // again.
                if (isSaveAgain) {
                    book.setId("");
                }
            }
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void updateAbook(final AccountBook book) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.updateAbook(book);
            if ("SUCCESS".equals(response.resultCode)) {
                boolean updateFlag = AbookDao.update(book);
                if (!updateFlag) {
                    response.resultCode = "DbException";
                } else {
                    Config.setLastReceiptPathName(book.getReceiptPathName(),"temp");
                }
            }
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * Runs on the main thread's looper. what 1 means add and what 2 means update. After success it
     * either resets the tab chosen by abookType (save again) or finishes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1://添加
                        Tools.Toast_S("添加成功");
                        //发送已添加的广播
                        sendBroadcast(Constants.AbookCreditAdd);
                        break;
                    case 2://修改
                        Tools.Toast_S("修改成功");
                        //发送已修改的广播
                        sendBroadcast(Constants.AbookCreditUpdate);
                        break;
                }
                setResult(RESULT_OK);
                if (isSaveAgain) {
                    isSaveAgain = false;
                    if (abookType == AccountBook.ABOOK_INCOME) {
                        incomeFragment.resetData();
                    } else {
                        expendFragment.resetData();
                    }
                } else {
                    finish();
                }

            } else {
                // On failure the flag is cleared, so a retry that goes through the header button
                // finishes normally.
                isSaveAgain = false;
                handleError(response);
            }
        }
    };
}
