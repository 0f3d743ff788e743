/*
 * Shows a pull-to-refresh list of news groups that mixes a local database cache with remote
 * web-service calls. init first requests news published after the day following the first cached
 * group's first item, or after today when the cache is empty, and then calls loadData. loadData
 * pages cached groups into the list five at a time, and once the cache is used up, or its first
 * date equals HisTime, it asks the server for older news before HisTime. Every fetched item passes
 * through isSave, which compares NewsId with all stored rows, before it is saved. HisTime, k and
 * pos are shared cursors that these callbacks advance.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.ZiXunAdapter1;
import brivario.project.rentalhouse.app.appapi.FindFragmentApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.AdapterZiXunListBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;
import brivario.project.rentalhouse.app.fragment.find.WebServiceUtil;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.PullView;

public class FindMainActivity extends BaseActivity implements PullView.OnRefreshListener, PullView.OnCancelListener {
    private ZiXunAdapter1 adapter;
    /**
     * Cache handle from DataBaseHelper_Find; loadData, isSave and every fetch callback read or
     * write through it.
     */
    private DbManager mDbutils;
    private PullView pullView;
    private ListView listView;   

    /**
     * Date cursor for history paging: it starts as today in yyyy-MM-dd and is then moved to the
     * publish date of the first group in each loaded batch.
     */
    private String HisTime = dateToStr();
    private boolean isCheck = false;
    List<ZiXunListBean> list1;
    /**
     * Index into the sorted cached groups where the next five-group page starts; it only grows, so
     * repeated pulls walk forward through the cache.
     */
    private int k = 0;
    /**
     * Index of the next time-list entry that requestData sends; it is advanced after each
     * successful response.
     */
    int pos = 0;
    ArrayList<ZiXunBean> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun);
        init();
    }

    public void init(){
        initHead();
        tv_head_middle.setText(R.string.text_fragment_find_news_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullView = (PullView) findViewById(R.id.fragment_zixun_pullview);
        pullView.setOnRreshListener(this);
        pullView.setOnCancelListener(this);
        pullView.setRefreshing(false);
        listView = (ListView) findViewById(R.id.fragment_zixun_listview);
        adapter = new ZiXunAdapter1(this);
        listView.setAdapter(adapter);

        mDbutils = DataBaseHelper_Find.getDbUtils();
        // Reads the whole cache only to choose the start date for requestAfterData; on a
        // DbException no remote call is made, but loadData still runs.
        try {
            ArrayList<ZiXunBean> mylist = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
            ZiXunListBean zb = new ZiXunListBean();
            zb.setList(mylist);
            AdapterZiXunListBean list = null;
            if(zb.list != null && zb.list.size() != 0){
                list = FindFragmentApi.getBeanList(zb);
            }

            if(list != null && list.getList()!= null && list.getList().size()!= 0)  {
                Collections.reverse(mylist);
                // The first item's date is moved one day forward by dateToDayStr before the
                // request is sent.
                Date date = FindFragmentApi.strToDateLong(list.getList().get(0).getList().get(0).getPublishDate());
                String dateStr = dateToDayStr(date);
                requestAfterData(dateStr);

            } else{
                requestAfterData(HisTime);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadData();
    }

    /**
     * Returns today minus month/2 months in yyyy-MM-dd; integer division means 3 subtracts one
     * month and 1 subtracts none.
     */
    public String getNewDate(int  month){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());// 设置当前日期
        calendar.add(Calendar.MONTH, -month/2);// 月份减
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    //计算当前日期
    public static String dateToStr(){
        // Adding zero months leaves the date unchanged, so the result is today's date as
        // yyyy-MM-dd in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());// 设置当前日期
        calendar.add(Calendar.MONTH, 0);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String dateToDayStr(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a year yields
        // the first day of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);// 日期加一天
        Date date1 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date1);
    }


    /**
     * Asks the server which dates have news since DateTime, reverses that list, and lets
     * requestData fetch it one date at a time; on failure only the refresh spinner is stopped.
     */
    public   void checkData(String DateTime){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DATETIME", DateTime);
        webServiceUtil.WebService("https://ws-news.landlord-app.example/news.asmx", "CHECK_NEWS", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object result) {
                List<String> timelist = FindFragmentApi.getTimeList(result.toString());
                Collections.reverse(timelist);
                requestData(timelist);

            }

            @Override
            public void onFailure(String errorInfo) {
                pullView.setRefreshing(false);
                onCancel();
            }
        });
    }

    public  void requestNewData(List<String> timelist){
        checkData(dateToStr());
    }

    /**
     * Fetches news published after DateTime and puts it at the head of the list; each item gets a
     * fresh UUID before the duplicate check, and only items whose NewsId is not already stored are
     * saved.
     */
    public   void requestAfterData(String DateTime){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DATETIME", DateTime);
        webServiceUtil.WebService("https://ws-news.landlord-app.example/news.asmx", "GET_AFTER_NEWS", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object result) {
                AdapterZiXunListBean bean = FindFragmentApi.getBeanList(FindFragmentApi.getZiXun(result.toString()));
                Collections.reverse(bean.getList());
                try {
                    if(bean.getList() != null){
                        adapter.addHeadData(bean.getList());
                        adapter.notifyDataSetChanged();
                        // The adapter receives every fetched group, including ones already cached;
                        // only the database write is filtered by isSave.
                        for (int j = 0; j < bean.getList().size(); j++) {
                            for (int i = 0; i < bean.getList().get(j).getList().size(); i++) {
                                bean.getList().get(j).getList().get(i).setId(UUID.randomUUID().toString());
                                if(isSave(bean.getList().get(j).getList().get(i))){
                                    mDbutils.save(bean.getList().get(j).getList().get(i));
                                }
                            }
                        }
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
                pullView.setRefreshing(false);
                onCancel();

            }

            @Override
            public void onFailure(String errorInfo) {
                pullView.setRefreshing(false);
                onCancel();
            }
        });
    }



    /**
     * Sends timelist[pos], and on each success increments pos and calls itself for the next date,
     * so dates are requested strictly one after another and a failure ends the chain. Each
     * non-null response moves HisTime to its first item's date and shows that date in a toast.
     */
    public   void requestData(final List<String> timelist){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DATETIME", timelist.get(pos));
        webServiceUtil.WebService("https://ws-news.landlord-app.example/news.asmx", "GET_NEWS", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object result) {
                AdapterZiXunListBean bean = FindFragmentApi.getBeanList(FindFragmentApi.getZiXun(result.toString()));
                Collections.reverse(bean.getList());
                try {
                    if(bean.getList() != null ){
                        for (int j = 0; j < bean.getList().size(); j++) {
                            for (int i = 0; i < bean.getList().get(j).getList().size(); i++) {
                                if(isSave(bean.getList().get(j).getList().get(i))){
                                    bean.getList().get(j).getList().get(i).setId(UUID.randomUUID().toString());
                                    mDbutils.save(bean.getList().get(j).getList().get(i));
                                }
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if(bean.getList() != null) {
                        HisTime = bean.getList().get(0).getList().get(0).publishDate;
                    isCheck = true;
                Tools.Toast_S(HisTime);
                adapter.addHeadData(bean.getList());
                }

                pullView.setRefreshing(false);
                onCancel();
                pos ++;
                if(pos < timelist.size()){
                    requestData(timelist);
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                pullView.setRefreshing(false);
                onCancel();
            }
        });
    }

    /**
     * Loads news older than DateTime while the device is online; results are appended at the
     * bottom, the list scrolls to the last row, and HisTime moves to the first group's date so the
     * next pull continues from there. Offline, it only shows a toast and stops the spinner.
     */
    public   void requestHisData(String DateTime){
        if(PatternUtils.NetWork(FindMainActivity.this)){
            WebServiceUtil webServiceUtil = new WebServiceUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("DATETIME", DateTime);
            webServiceUtil.WebService("https://ws-news.landlord-app.example/news.asmx", "GET_HISTORY_NEWS", params, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(Object result) {
                    Log.i("FindMain",result.toString());
                    AdapterZiXunListBean bean = FindFragmentApi.getBeanList(FindFragmentApi.getZiXun(result.toString()));
                    Collections.reverse(bean.getList());
                    try {
                        if(bean.getList() != null && bean.getList().size() != 0){
                            for (int j = 0; j < bean.getList().size(); j++) {
                                for (int i = 0; i < bean.getList().get(j).getList().size(); i++) {
                                    if(isSave(bean.getList().get(j).getList().get(i))){
                                        bean.getList().get(j).getList().get(i).setId(UUID.randomUUID().toString());
                                        mDbutils.save(bean.getList().get(j).getList().get(i));
                                    }
                                }
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    adapter.addData(bean.getList());
                    listView.setSelection(adapter.getCount()-1);
                    pullView.setRefreshing(false);
                    if(bean.getList() != null && bean.getList().size() > 0){
                        HisTime = bean.getList().get(0).getList().get(0).getPublishDate();
                    }
                }

                @Override
                public void onFailure(String errorInfo) {
                    pullView.setRefreshing(false);
                }
            });
        }else{
            Tools.Toast_S("网络异常！请检查你的网络状况！");
            pullView.setRefreshing(false);
        }

    }

    /**
     * Pages the local cache: it reads all rows, groups them with FindFragmentApi.getBeanList, and,
     * if groups remain past k and the first cached date differs from HisTime, sorts them and hands
     * the next slice to the adapter; otherwise it falls back to requestHisData with HisTime.
     */
    private void loadData() {
        try {
            list = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
            ZiXunListBean zb = new ZiXunListBean();
            zb.setList(list);
            AdapterZiXunListBean list = null;
            if(zb.list != null && zb.list.size() != 0){
                list = FindFragmentApi.getBeanList(zb);
            }

            if(list != null && list.list != null){
                Collections.reverse(list.list);
            }
            adapter.notifyDataSetChanged();
            // An empty cache and a cursor k that has reached the group count both end in a network
            // history request.
            if(list != null && list.getList() != null && list.getList().size() > 0 && list.getList().size() > k){
                String nowDate = list.getList().get(0).getList().get(0).getPublishDate();
                if(!nowDate.equals(HisTime)){
                    list1 = new ArrayList<ZiXunListBean>();
                    FindFragmentApi.SortZiXunListComparator sc = new FindFragmentApi.SortZiXunListComparator();
                    Collections.sort(list.list,sc);
                    if(list.list.size() > k){
                        // With 12 cached groups, k=0 takes 0..5, k=5 takes 5..10, and k=10 takes
                        // from k to 12. k advances past every group taken.
                        if(list.list.size() >= k+5){
                            list1 = list.list.subList(k, k+5);//截取五个数据
                            k = k+5;
                        }else{
                            list1 = list.list.subList(k, list.list.size());//取剩余的本地数据
                            k = list.list.size();
                        }
                        // The slice is reversed before it is appended, and HisTime then takes the
                        // publish date of the first item after that reversal.
                        Collections.reverse(list1);
                        adapter.addData(list1);
                        pullView.setRefreshing(false);
                        if(list1 != null && list1.size() > 0) {
                            if(!(list1.get(0).getList().get(0).getPublishDate()==null)) {
                                HisTime = (list1.get(0).getList().get(0).getPublishDate());
                            }
                        }
                    }
                    // Selects position list1.size()-1 of the whole list, for example position 4
                    // after a five-group slice.
                    listView.setSelection(list1.size()-1);
                }else{
                    requestHisData(HisTime);
                }
            } else{
                requestHisData(HisTime);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否存在判断
     */
    public  boolean isSave(ZiXunBean bean){
        // Returns false when any stored row has the same NewsId as bean. Each call reloads the
        // entire table, so checking n fetched items costs n full reads.
        boolean name=true;
        ArrayList<ZiXunBean> list = null;
        try {
            list = (ArrayList<ZiXunBean>) mDbutils.findAll(ZiXunBean.class);
            if(list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    int id2 = list.get(i).getNewsId();
                    int id3 = bean.getNewsId();
                    if(id3 == id2){
                        name = false;// 去掉已经存在的数据
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    public void onRefresh() {
        // A pull pages the cache through loadData first, which itself turns to the network once
        // the cache is used up, and then jumps to position 4.
        loadData();
        listView.setSelection(4);
    }

    @Override
    public void onCancel() {

    }

}
