/*
 * Help and customer-service centre with contact actions, a grouped help list and an auto-scrolling
 * video banner. onCreate wires the views, then loadData fetches help data from OtherApi on a
 * worker thread. On a SUCCESS result code it parses the data into Helps and switches to the UI
 * thread to build the list and the banner. groupList rebuilds the shared parents list in a fixed
 * order: hot group, root entries, children, then one ViewHelpItem per parent. setVideos starts a
 * single-thread scheduler that advances the banner every three seconds, and onDestroy shuts it
 * down.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Help;
import brivario.project.rentalhouse.app.entity.Helps;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.ViewHelpItem;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerAdapter;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerIndicator;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.SmoothLinearLayoutManager;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {
    public static String HOSTHELP_IMAGE_DEBUG = "https://dev.api.rental-app.example/admin/";
    public static String HOSTHELPVIEW_DEBUG = "https://dev.api.rental-app.example/admin/Help/HelpViewMobile.aspx?HelpId=";
    public static String HOSTHELP_IMAGE_RELEASE = "https://admin.rental-app.example/admin/";
    public static String HOSTHELPVIEW_RELEASE = "https://admin.rental-app.example/admin/Help/HelpViewMobile.aspx?HelpId=";

    private LinearLayout ll_item_Feedback;
    private TextView tv_phone;
    private TextView tv_wx;
    private TextView tv_title;
    private Context mContext;
    private ClipboardManager myClipboard;
    private LinearLayoutCompat ll_helps;
    private LinearLayout ll_video;
    private ScheduledExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_customservice_center);
        init();

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer so it no longer posts scroll actions to a destroyed view;
        // executor is still null if the videos never loaded.
        if (executor != null) executor.shutdownNow();
        super.onDestroy();
    }

    private void init() {
        initHead();
        ll_item_Feedback = findViewById(R.id.ll_item_Feedback);
        tv_title = findViewById(R.id.tv_title);
        tv_wx = findViewById(R.id.tv_wx);
        tv_phone = findViewById(R.id.tv_phone);
        ll_helps = findViewById(R.id.ll_helps);
        ll_video = findViewById(R.id.ll_video);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        tv_wx.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        iv_head_left.setOnClickListener(this);
        tv_head_middle.setText("客服与帮助");
        btn_head_right.setVisibility(View.GONE);
        tv_head_left.setVisibility(View.GONE);
        ll_item_Feedback.setOnClickListener(this);

        // The greeting uses the nickname only when a cached user exists; otherwise the layout's
        // own title text stays.
        UserInfo user = UserDao.getUser();
        if (user != null) {
            tv_title.setText("HI," + user.getNickName());
        }
    }

    /**
     * Top-level groups shown in ll_helps. groupHots rebuilds this list, then groupParents and
     * groupChildren fill it.
     */
    List<Help> parents;

    private void loadData() {
        new Thread(() -> {
            AppApi.AppApiResponse helprApiResponse = OtherApi.getHelp();

            // On any other result code nothing is shown, the help section stays empty and no
            // message is given.
            if ("SUCCESS".equals(helprApiResponse.resultCode)) {
                Helps helps = Helps.objectFromData(helprApiResponse.content.toString());

                // Parsing happens on the worker thread; only view building runs on the UI thread.
                runOnUiThread(() -> {
                    groupList(helps);
                    setVideos(helps.getVideoList());
                });

            }

        }).start();
    }

    /**
     * Order matters here. groupHots creates a new parents list, so it has to run before the other
     * grouping steps, and the children step needs the parents already collected.
     */
    private void groupList(Helps helps) {
        groupHots(helps.getHotHelpList());

        groupParents(helps.getHelpList());
        groupChildren(helps.getHelpList());

        createHelpItems();
    }

    private void groupHots(List<Help> hotHelpList) {
        parents = new ArrayList<>();
        // An empty hot list adds no hot group, which leaves parents empty for the root entries.
        if (hotHelpList.size() == 0) return;

        // Synthetic group entry, flagged hot and holding the whole hot list as its sub-items.
        Help hot = new Help();
        hot.setHot(1);
        hot.setSubHelp(hotHelpList);
        parents.add(hot);
    }

    private void groupParents(List<Help> helpList) {
        for (Help help : helpList) {
            // A parent id of -1 marks a root entry.
            if (help.getParentId() == -1) parents.add(help);
        }
    }

    private void groupChildren(List<Help> helpList) {
        for (Help item : helpList) {
            for (Help parent : parents) {
                // Each item is added to every collected parent whose parent id equals its own;
                // items whose id is -1 are never attached as children.
                if (item.getParentId() == parent.getParentId() && item.getParentId() != -1) {
                    parent.addChild(item);
                }
            }
        }
    }

    private void createHelpItems() {
        for (Help parent : parents) {
            addHelpItem(parent);
        }
    }

    private void addHelpItem(Help help) {
        ViewHelpItem helpItem = new ViewHelpItem(mContext);
        helpItem.setHelp(help);
        ll_helps.addView(helpItem);
    }

    private void setVideos(List<Help> videoList) {
        // The video section stays hidden until data arrives.
        ll_video.setVisibility(View.VISIBLE);
        BannerAdapter bannerAdapter = new BannerAdapter(this, videoList);

        RecyclerView rv_videos = findViewById(R.id.rv_videos);
        SmoothLinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rv_videos.setLayoutManager(linearLayoutManager);
        rv_videos.setHasFixedSize(true);
        rv_videos.setAdapter(bannerAdapter);
        // The banner starts at ten times the video count instead of 0, and every adapter position
        // maps back to a video by position % size. For example, with 4 videos it begins at 40, and
        // position 41 maps to video 1.
        int start = videoList.size() * 10;
        rv_videos.scrollToPosition(start);

        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_videos);

        // The dot indicator is set up only for five or fewer videos; with more videos it is left
        // untouched.
        if (videoList.size() <= 5) {
            BannerIndicator bannerIndicator = findViewById(R.id.indicator);
            bannerIndicator.setNumber(videoList.size());
            bannerIndicator.setPosition(0);
            rv_videos.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Updated only when scrolling stops, so the dot does not change mid-swipe.
                        int index = linearLayoutManager.findFirstVisibleItemPosition() % videoList.size();
                        bannerIndicator.setPosition(index);
                    }
                }
            });
        }

        // One background thread fires every 3000 ms after an initial 3000 ms delay. The scroll
        // itself is posted to the RecyclerView so that it runs on the UI thread.
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(() -> rv_videos.post(() -> {
            // Targets one item past the first visible one, and PagerSnapHelper then settles on it.
            int position = linearLayoutManager.findFirstVisibleItemPosition() + 1;
            rv_videos.smoothScrollToPosition(position);
        }), 3000, 3000, TimeUnit.MILLISECONDS);

        bannerAdapter.setOnItemClickListener((v, position) -> {
            // Adapter positions can exceed the list size, so the modulo maps the click back to a
            // real video.
            int index = position % videoList.size();
            Help help = videoList.get(index);
            Intent intent = new Intent(mContext, DetailActivity.class);
            // The video's url is passed under the "id" extra, together with its title.
            intent.putExtra("id", help.getUrl());
            intent.putExtra("title", help.getTitle());
            startActivity(intent);
        });

    }

    @Override
    public void onClick(View v) {
        if (v == iv_head_left) {
            finish();
        } else if (v == tv_phone) {
            DialogUtils.CallServerPhone(mContext);
        } else if (v == tv_wx) {
            // Copies a fixed account name to the clipboard, then shows a dialog whose single
            // button has no listener and only closes it.
            ClipData myClip = ClipData.newPlainText("text", "service_account");
            myClipboard.setPrimaryClip(myClip);
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.wx_title);
            builder.setMessage(R.string.wx_content);
            builder.setPositiveButton(R.string.wx_ok, null);
            builder.create().show();
        } else if (v == ll_item_Feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
            // Logs the feedback action after launching the feedback screen.
            OperationLogApi.AddLog("意见反馈", null);
        }
    }
}
