/*
 * Shows system notices, first from a local database cache and then from a server request. init
 * reads the cached NoticeBean rows newest first and passes the first one's newsId, or "0" when the
 * cache is empty, to requestRomMessage. That runs on a background thread, saves the fetched list
 * to the database and posts message 1. The handler then appends the same list to the adapter or
 * reports the error. Tapping a row opens DetailActivity with the notice's web address and the
 * access token.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.adapter.RomMessageAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RomNoticeApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.ListNoticeBean;
import brivario.project.rentalhouse.app.entity.NoticeBean;

public class RomMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView rom_lv;
    private RomMessageAdapter adapter;
    private DbManager mDbutils;
    private ListNoticeBean bean;
    /**
     * Cached notices; stays null if the database query throws.
     */
    List<NoticeBean> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rom_layout);
        init();
    }

    private void init() {
        initHead();
        mDbutils = DataBaseHelper_Find.getDbUtils();
        adapter = new RomMessageAdapter(this);
        rom_lv = (ListView) findViewById(R.id.activity_rom_lv);
        try {
            // The true flag makes the xUtils selector sort descending, so the first row is the
            // newest cached notice.
            list = mDbutils.selector(NoticeBean.class).orderBy(
                    "publishDate", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            adapter.setData(list);
            // Its newsId is sent with the request; an empty cache sends "0" instead.
            requestRomMessage(list.get(0).newsId + "");
        } else {
            requestRomMessage("0");
        }
        iv_head_left.setOnClickListener(onClickListener);
        tv_head_left.setText("返回");
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("系统公告");
        rom_lv.setAdapter(adapter);
        rom_lv.setOnItemClickListener(this);
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_head_left) {
                finish();
            }
        }
    };

    public void requestRomMessage(final String NoticeId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AppApi.AppApiResponse response = RomNoticeApi.getRomNoticeList(NoticeId);
                if ("SUCCESS".equals(response.resultCode)) {
                    bean = RomNoticeApi.parseRomNotice(response.content.toString());
                    try {
                        if (bean.getList() != null)
                            mDbutils.save(bean.getList());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Sent whether or not the request succeeded; the handler decides by resultCode.
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // Reads the shared bean field that the worker set before posting this
                        // message.
                        adapter.addData(bean.getList());
                        break;

                    default:
                        break;
                }
            } else {
                handleError(response);
            }
            // Closes the progress dialog on both success and failure.
            closeProcessDialog();
        }

    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String webURL = adapter.getItem(i).getWebURL();
        Intent intent = new Intent(this, DetailActivity.class);
        // The activity is started from the application context rather than from this activity,
        // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The access token is appended to the notice's URL as a token query parameter.
        intent.putExtra("id", webURL + "?token=" + Config.getAccessToken());
        intent.putExtra("title", adapter.getItem(i).getTitle());
        intent.putExtra("description", adapter.getItem(i).getDescription());
        intent.putExtra("imageUrl", adapter.getItem(i).getImageURL());
        getApplicationContext().startActivity(intent);
    }
}
