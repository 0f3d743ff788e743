/*
 * Shows the electronic-contract home screen. It has a horizontally snapping carousel of
 * qualification entries with a page indicator, the remaining contract count, and three tabbed
 * pages for current contracts, past contracts and purchase records. onCreate injects the views,
 * sets the header, builds the carousel and tabs, then calls the inherited loadActhInfo(0). Results
 * come back through the overridden setAuthListData and setContractCount. The inherited
 * contractCount gates several actions: when it is zero, sending a contract, tapping certification
 * and tapping an entry with status 0 each open a dialog that leads to the purchase screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.adapter.AuthAdapter;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.fragment.me.ElecContractBuyRecordFragment;
import brivario.project.rentalhouse.app.fragment.me.ElecContractFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerIndicator;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.SmoothLinearLayoutManager;

@ContentView(R.layout.activity_elec_contract)
public class ElecContractActivity extends ECAuthStatusActivity {

    private Context mContext = this;

    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;

    @ViewInject(R.id.indicator)
    BannerIndicator indicator;

    @ViewInject(R.id.tv_contract_count)
    TextView tv_contract_count;

    @ViewInject(R.id.table_layout)
    TabLayout table_layout;

    @ViewInject(R.id.vp_show)
    CustomViewPager vp_show;

    //认证
    @ViewInject(R.id.cl_certification)
    ConstraintLayout cl_certification;

    private AuthAdapter adapter;
    /**
     * Both are instances of the same fragment class. The history one differs only by the leaseEnd
     * argument set in initTableLayout.
     */
    private ElecContractFragment contractFragment,contractHisFragment;
    private ElecContractBuyRecordFragment recordFragment;
    private FragmentAdapter mAdapter;
    /**
     * Passed together with mFragments to FragmentAdapter, so the titles and the fragments must
     * stay index-aligned.
     */
    private String[] titles = {"我的合同","历史合同","购买记录"} ;
    private List<Fragment> mFragments = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler. It must run before initView touches
        // any of those views.
        x.view().inject(this);
        initHead();
        initView();
        // Runs after initView so that the adapter and views written by setAuthListData and
        // setContractCount already exist if the inherited loading reaches them.
        loadActhInfo(0);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("电子合同");
        // The relabelled right header button opens the template list through onClick.
        btn_head_right.setText("模板");
    }

    private void initView() {
        // The adapter shares the inherited authList, so setAuthListData refreshes it in place and
        // then only needs notifyDataSetChanged.
        adapter = new AuthAdapter(authList,false);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this
                ,RecyclerView.HORIZONTAL,false);
        rv_contracts.setLayoutManager(layoutManager);
        rv_contracts.setHasFixedSize(true);
        rv_contracts.setAdapter(adapter);

        // The tapped item is stored in the inherited authInfo before routing. Status 1 opens its
        // details. Status 0 with no remaining contracts asks the user to buy first. Every other
        // case, including status 0 while contracts remain, asks for authorisation.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            authInfo = (AuthInfo) adapter.getItem(position);
            if(authInfo.getStatus()==1){
                actionAuthDetail(authInfo);
            }else if(authInfo.getStatus()==0&&contractCount==0){
                showBuyDialog();
            }else {
                askAuthForPermission();
            }
        });

        // Makes each fling settle on a single item, so the carousel moves one entry at a time.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_contracts);
        initBannerIndicator(layoutManager);
        initTableLayout();
    }

    @Override
    public void setContractCount() {
        super.setContractCount();
        // Concatenating with an empty string turns the int into text. Passing the int itself to
        // setText would be read as a string resource id.
        tv_contract_count.setText(contractCount+"");
    }

    /**
     * 拉去资质列表
     * @param clist
     */
    @Override
    protected void setAuthListData(List<AuthInfo> clist) {
        // Replaces the contents rather than the list object, because the adapter holds this same
        // list.
        authList.clear();
        authList.addAll(clist);
        //增加一条新增数据
        if(clist.size()>0){
            authList.add(new AuthInfo());
        }
        // Jumps to ten times the list size. The scroll listener maps positions back with modulo:
        // with 3 entries the target is 30, and 30 % 3 gives indicator 0.
        rv_contracts.scrollToPosition(authList.size()*10);
        // With no entries, the certification prompt replaces the carousel. Because the size is 0
        // or at least 2, the indicator shows exactly when the carousel does.
        cl_certification.setVisibility(authList.size()==0?View.VISIBLE:View.GONE);
        rv_contracts.setVisibility(authList.size()>0?View.VISIBLE:View.GONE);
        indicator.setVisibility(authList.size()>1?View.VISIBLE:View.GONE);
        indicator.setNumber(authList.size());

        adapter.notifyDataSetChanged();
    }

    private void initBannerIndicator(SmoothLinearLayoutManager layoutManager){
        indicator.setPosition(0);
        rv_contracts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only when scrolling stops is the first visible position reduced modulo the
                    // list size to pick the dot. For example, position 31 with 3 entries gives dot
                    // 1.
                    int posititon = layoutManager.findFirstVisibleItemPosition()% authList.size();
                    indicator.setPosition(posititon);
                }
            }
        });
    }

    private void initTableLayout() {

        Bundle bundle = new Bundle();
        bundle.putInt("leaseEnd", 1);
        contractFragment = new ElecContractFragment();
        contractHisFragment = new ElecContractFragment();
        // Only the history fragment gets leaseEnd = 1. The current-contracts fragment gets no
        // arguments at all.
        contractHisFragment.setArguments(bundle);
        recordFragment = new ElecContractBuyRecordFragment();

        mFragments.add(contractFragment);
        mFragments.add(contractHisFragment);
        mFragments.add(recordFragment);

        this.vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // A limit of 3 keeps all three pages' fragments alive, so switching tabs does not recreate
        // them.
        vp_show.setOffscreenPageLimit(3);
        vp_show.setPagingEnabled(false);
        table_layout.setupWithViewPager(vp_show);

    }

    /**
     * xUtils routes clicks on these view ids to this private method.
     */
    @Event({R.id.ll_head_left,R.id.tv_introduce,R.id.btn_send,R.id.btn_buy,R.id.btn_head_right,R.id.iv_search,R.id.tv_certification})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.ll_head_left://点击返回按钮
                finish();
                break;

            case R.id.tv_certification:
                loadAuthUrl();
                break;

            case R.id.tv_introduce:
                actionIntroduction();
                break;

            case R.id.btn_buy:
                actionBuy();
                break;

            case R.id.btn_send:
                actionSendContract();
                break;

            case R.id.btn_head_right:
                actionTemplate();
                break;

            case R.id.iv_search:
                startActivity(ElecSearchActivity.class);
                break;

            default:
                break;
        }
    }

    private void actionIntroduction(){
        Intent intent=new Intent(mContext, WebViewActivity.class);
        intent.putExtra("title","介绍");
        intent.putExtra("webUrl","https://www.app.example/ec");
        startActivity(intent);
    }

    private void actionBuy(){
        startActivity(new Intent(mContext, ElecContractBuyActivity.class));
    }

    /**
     * Sending a draft needs at least one remaining contract. With zero, the buy dialog is shown
     * instead.
     */
    private void actionSendContract(){
        if(contractCount==0){
            showBuyDialog();
            return;
        }
        startActivity(new Intent(mContext, LeaseContractDraftActivity.class));
    }

    private void actionTemplate(){
        startActivity(ElecContractTemplatesActivity.class);
    }

    /**
     * Follows the same rule as sending: with zero contracts it offers a purchase, otherwise it
     * requests authorisation.
     */
    private void loadAuthUrl(){
        if(contractCount==0){
            showBuyDialog();
            return;
        }
        askAuthForPermission();
    }

    /**
     * The positive button opens the same purchase screen as the buy button. Cancel only dismisses
     * the dialog.
     */
    private void showBuyDialog(){
        new MaterialDialog.Builder(mContext).title("提示")
                .content("电子合同剩余份数为0，请先购买")
                .positiveText("立即购买")
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> actionBuy())
                .show();
    }
}
