/*
 * Onboarding pager that builds one OnlineGuideSingleView per entry of pics and explainsIds, shows
 * them in a ViewPager, and highlights the indicator dot for the current page. Pages, dots and the
 * image, caption and dot-id arrays are matched by index, so the arrays must stay the same length.
 * Only the last page shows the start button and the close icon. Either one ends the guide through
 * skipGuide, which records the guide as seen via Config, hides this view and sends a local
 * broadcast whose action tells receivers how the guide was closed.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.OnlineViewPagerAdapter;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.Constants;

public class OnlineGuideView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private View mainView;
    private ViewPager vp_guide;
    private OnlineViewPagerAdapter vpAdaper;
    private Context mContext;
    /**
     * 存放引导页面的数组
     */
    private List<OnlineGuideSingleView> views;
    private static int[] pics = {R.drawable.online_guide1, R.drawable.online_guide2, R.drawable.online_guide3, R.drawable.online_guide4};
    /**
     * Ids of the indicator dot ImageViews inside activity_online_guide, one per page, in page
     * order.
     */
    private int[] ids = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4};
    private int[] explainsIds = {R.string.text_online_guide1, R.string.text_online_guide2, R.string.text_online_guide3, R.string.text_online_guide4};
    /**
     * 用于显示引导界面上的小点点
     */
    private ImageView[] dots;
    private ImageView iv_close;

    public OnlineGuideView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initDots();
    }

    public OnlineGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initDots();
    }

    /**
     * The layout is inflated without a parent and attached later with addView. views is filled
     * here, so initDots must run after this method because it sizes dots from views.
     */
    private void initView() {
        mainView = LayoutInflater.from(mContext).inflate(R.layout.activity_online_guide, null);
        vp_guide = (ViewPager) mainView.findViewById(R.id.vp_guide);
        iv_close = (ImageView) mainView.findViewById(R.id.iv_close);
        views = new ArrayList<OnlineGuideSingleView>();
        for (int i = 0; i < pics.length; i++) {
            OnlineGuideSingleView singleView = new OnlineGuideSingleView(mContext);
            singleView.setIvEmpty(pics[i]);
            singleView.setTvEmptyTop(explainsIds[i]);
            views.add(singleView);
        }
        vpAdaper = new OnlineViewPagerAdapter(views);
        vp_guide.setAdapter(vpAdaper);
        // Each page change reaches onPageSelected, which moves the dot highlight and toggles the
        // start button and close icon.
        vp_guide.setOnPageChangeListener(this);
        addView(mainView);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                skipGuide(Constants.OnlineOpenGuideClose);
            }
        });
    }

    /**
     * 初始化引导页面的小点点
     */
    private void initDots() {
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) mainView.findViewById(ids[i]);
        }
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 页面切换动作
     */
    public void onPageSelected(int index) {
        // The loop runs to ids.length, but dots was sized from views.size(). Both are four here,
        // and they must stay equal or dots[i] goes out of bounds.
        for (int i = 0; i < ids.length; i++) {
            if (index == i) {
                dots[i].setImageResource(R.drawable.login_point_selected);
            } else {
                dots[i].setImageResource(R.drawable.login_point);
            }
        }
        OnlineGuideSingleView view = views.get(index);

        // The last page enables the start button and binds it to close with the bind action. Any
        // other page hides the button and the close icon.
        if (index == views.size() - 1) {//最后一个页面里面要显示个按钮
            view.setStart(true);
            view.setmListener(new OnlineGuideSingleView.StartClickListener() {
                @Override
                public void startClick() {
                    skipGuide(Constants.OnlineOpenGuideBind);
                }
            });
            iv_close.setVisibility(VISIBLE);
        } else {
            view.setStart(false);
            // setmListener ignores null, so the old listener is kept. setStart(false) above has
            // already removed the click handler, so that listener cannot fire.
            view.setmListener(null);
            iv_close.setVisibility(GONE);
        }
    }

    //关闭引导并发送广播
    private void skipGuide(String str) {
        // The flag is stored before the view is hidden and the broadcast is sent. The action
        // string is the broadcast's only payload.
        Config.setOnlineGuide(true);
        setVisibility(GONE);
        Intent intent = new Intent(str);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
