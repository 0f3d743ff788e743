/*
 * Lets the user search accounts by house, room or tenant and returns the chosen entry to the
 * calling screen. On start and on each search, loadList queries HouseDao on a background thread,
 * stores the rows in tempList and posts message 4 to handler on the main thread. The handler
 * rebuilds list as a three-level tree: groupList makes one house node per distinct houseId,
 * findRoomChild adds room nodes beneath it, and findTenantChild adds tenant nodes beneath each
 * room. Tapping a row finishes the activity with that node in a RESULT_OK intent under the
 * "abookAbout" extra.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.widgets.SearchView;

@ContentView(R.layout.activity_abook_search)
public class AbookSearchCustomerActivity extends BaseActivity {

    private Context mContext = this;

    @ViewInject(R.id.rv_about_customer)
    RecyclerView rv_about_customer;

    @ViewInject(R.id.sh_search)
    SearchView sh_search;

    private List<AbookAboutCustomerAdapter.AbookAbout> list = new ArrayList<>();

    private AbookAboutCustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event method; initView dereferences
        // sh_search and rv_about_customer, so this must run before it.
        x.view().inject(this);
        initHead();
        initView();
        OperationLogApi.AddLog("应收应付帐搜索", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_abook_about_costomer);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        sh_search.setHint("请输入房产/房号/租客");
        // The keyword passed to the listener is ignored; loadList reads the current text from
        // sh_search itself.
        sh_search.addSearchListener(keyword -> loadList());
        rv_about_customer.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new AbookAboutCustomerAdapter(this, list);
        adapter.setCanExpend(false);
        rv_about_customer.setAdapter(adapter);

        // Runs one query before any search, using whatever text the box holds at that moment.
        loadList();

        adapter.setOnItemClickListener(new BaseViewHolder.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, BaseViewHolder holder, int pos) {
                AbookAboutCustomerAdapter.AbookAbout about = list.get(pos);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("abookAbout", about);
                intent.putExtras(bundle);
                // The node is passed back whole as a Serializable extra.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    void loadList() {
        // The dialog is closed in handleMessage once the worker thread posts its message.
        showProcessDialog(null);
        new Thread(() -> {
            // The result goes into the shared tempList field rather than straight into list, so
            // the adapter's data is touched only on the main thread.
            tempList = HouseDao.SearchAbookAbout(sh_search.getText());
            Message msg = handler.obtainMessage(4);
            // This response always carries "SUCCESS", so results from this path never reach
            // handleError.
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Finishing here without setResult gives the caller Android's default RESULT_CANCELED.
     */
    @Event({R.id.ll_head_left})
    private void onClick(View v) {
        if (v.getId() == R.id.ll_head_left) {
            finish();
        }
    }

    private List<AbookAboutCustomerAdapter.AbookAbout> tempList;

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity, the
     * main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AbookSearchCustomerActivity.this.closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                // 处理不同的消息
                if (msg.what == 4) {
                    // Clears and notifies before refilling; a null tempList leaves the list empty.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    if (tempList != null) {
                        list.addAll(groupList(tempList));
                    }

                    adapter.onExpandAll();
                }
            } else {
                AbookSearchCustomerActivity.this.handleError(result);
            }
        }
    };

    /**
     * LinkedHashMap keeps houses in first-seen order. For rows (H1,R1,A), (H2,R3,C), (H1,R2,B) the
     * result is [H1, H2], with H1 holding rooms R1 and R2. Each new house triggers a full rescan
     * of the rows, so the work grows with houses times rows.
     */
    private List<AbookAboutCustomerAdapter.AbookAbout> groupList(List<AbookAboutCustomerAdapter.AbookAbout> abookAbouts) {
        List<AbookAboutCustomerAdapter.AbookAbout> groupedList = new ArrayList<>();
        Map<String, AbookAboutCustomerAdapter.AbookAbout> mapHouse = new LinkedHashMap<>();
        if (abookAbouts != null) {
            for (AbookAboutCustomerAdapter.AbookAbout about : abookAbouts) {
                AbookAboutCustomerAdapter.AbookAbout aboutMap = mapHouse.get(about.houseId);
                if (aboutMap == null) {
                    AbookAboutCustomerAdapter.AbookAbout aboutHouse = new AbookAboutCustomerAdapter.AbookAbout();
                    aboutHouse.houseId = about.houseId;
                    aboutHouse.houseName = about.houseName;
                    mapHouse.put(about.houseId, aboutHouse);
                    findRoomChild(aboutHouse, abookAbouts);
                    groupedList.add(aboutHouse);
                }
            }
        }
        return groupedList;
    }

    private AbookAboutCustomerAdapter.AbookAbout findRoomChild(AbookAboutCustomerAdapter.AbookAbout aboutHouse, List<AbookAboutCustomerAdapter.AbookAbout> abookAbouts) {
        Map<String, AbookAboutCustomerAdapter.AbookAbout> mapRoom = new LinkedHashMap<>();
        for (AbookAboutCustomerAdapter.AbookAbout about : abookAbouts) {
            // Rows with an empty roomId add no room, but their house node is still created,
            // possibly with no children.
            if (about.houseId.equals(aboutHouse.houseId) && !TextUtils.isEmpty(about.roomId)) {
                AbookAboutCustomerAdapter.AbookAbout aboutMap = mapRoom.get(about.roomId);
                if (aboutMap == null) {
                    AbookAboutCustomerAdapter.AbookAbout aboutRoom = new AbookAboutCustomerAdapter.AbookAbout();
                    // Rooms get node id 1 and tenants 2; house nodes keep the default.
                    aboutRoom.setNodeId(1);
                    aboutRoom.houseId = about.houseId;
                    aboutRoom.houseName = about.houseName;
                    aboutRoom.roomId = about.roomId;
                    aboutRoom.roomName = about.roomName;
                    // Dedupes rooms by roomId within one house, so several tenant rows for the
                    // same room yield one room node.
                    mapRoom.put(about.roomId, aboutRoom);
                    aboutHouse.getChildren().add(aboutRoom);
                    findTenantChild(aboutRoom, abookAbouts);
                }
            }
        }
        return aboutHouse;
    }

    private AbookAboutCustomerAdapter.AbookAbout findTenantChild(AbookAboutCustomerAdapter.AbookAbout aboutRoom, List<AbookAboutCustomerAdapter.AbookAbout> abookAbouts) {
        for (AbookAboutCustomerAdapter.AbookAbout about : abookAbouts) {
            // Tenants are matched on roomId alone, scanning every row in the result.
            if (!TextUtils.isEmpty(about.roomId) && about.roomId.equals(aboutRoom.roomId)) {
                // Rows without a customerName add no tenant; tenant rows are not deduplicated, so
                // each matching row adds its own node.
                if (TextUtils.isEmpty(about.customerName)) {
                    continue;
                }
                AbookAboutCustomerAdapter.AbookAbout aboutTenant = new AbookAboutCustomerAdapter.AbookAbout();
                aboutTenant.setNodeId(2);
                aboutTenant.houseId = about.houseId;
                aboutTenant.houseName = about.houseName;
                aboutTenant.roomId = about.roomId;
                aboutTenant.roomName = about.roomName;
                aboutTenant.tenantId = about.tenantId;
                aboutTenant.customerName = about.customerName;
                aboutRoom.getChildren().add(aboutTenant);
            }
        }
        return aboutRoom;
    }
}
