/*
 * Lets the user pick an address for a house and returns it to the caller. On start it
 * reverse-geocodes the incoming coordinates to learn the city, and it runs an AMap POI keyword
 * search in that city, limited to a few place categories. Results are listed in a RecyclerView.
 * Tapping a result, or the add-address link, opens an input dialog prefilled with an address.
 * Confirming the dialog finishes with RESULT_OK, carrying either a House under "addressInfo" or a
 * plain string under "address". Every search reads the shared fields city, keyWords and
 * latitude/longitude, and poiItems is the one list that the adapter displays and that the click
 * handler indexes.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.SearchView;

public class AddressSearchActivity extends BaseActivity{


    TextView tv_city,tv_cancel;
    SearchView sh_search;
    RecyclerView rv_address;
    private LinearLayout ll_add;
    private TextView tv_add;
    private BaseQuickAdapter adapter;
    private RegeocodeAddress regeocodeAddress;
    private GeocodeSearch geocodeSearch;
    private PoiSearch poiSearch;
    /**
     * Fallback city, used when the intent supplies none; the reverse-geocode callback may later
     * replace it.
     */
    String city = "北京市";
    /**
     * A latitude of 0 means no location was given; in that case doSearchPoi leaves the search
     * unbounded.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String keyWords = "";
    /**
     * The adapter is built over this same list object, so clearing and refilling it in
     * onPoiSearched is what changes the rows, and a click position maps directly into it.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_address_search);
        city = getIntent().getStringExtra("city");
        if(StringUtils.isEmpty(city)){
            city = "北京市";
        }
        // Both extras default to 0 when absent; the reverse geocode still runs, but the 500 m
        // search bound is skipped.
        latitude = getIntent().getDoubleExtra("latitude", 0d);
        longitude = getIntent().getDoubleExtra("longitude", 0d);
        initView();
    }

    private void initView(){
        tv_city = findViewById( R.id.tv_city );
        tv_cancel = findViewById( R.id.tv_cancel );
        sh_search = findViewById( R.id.sh_search );
        ll_add = findViewById( R.id.ll_add );
        tv_add = findViewById( R.id.tv_add );

        rv_address = findViewById(R.id.rv_address);
        rv_address.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BaseQuickAdapter<PoiItem,BaseViewHolder>( R.layout.item_site,poiItems ) {
            @Override
            protected void convert(BaseViewHolder helper, PoiItem item) {
                helper.setText( R.id.tv_site_name,item.getTitle() )
                        .setText( R.id.tv_site_num,item.getAdName() + item.getSnippet() );
            }
        };
        rv_address.setAdapter( adapter );
        // Position i is valid in poiItems because the adapter displays that very list.
        adapter.setOnItemClickListener(( adapter1, view, i ) -> {
            PoiItem item = poiItems.get( i );
            House houseInfo = new House();
            houseInfo.setProvince(item.getProvinceName());
            houseInfo.setCity(item.getCityName());
            houseInfo.setDistrict(item.getAdName());
            // The full address string is the province, city, district and snippet joined with no
            // separator; the user can still edit it in the dialog.
            houseInfo.setAddress(item.getProvinceName() + item.getCityName() + item.getAdName() +  item.getSnippet());
            houseInfo.setLatitude(item.getLatLonPoint().getLatitude());
            houseInfo.setLongitude(item.getLatLonPoint().getLongitude());
            houseInfo.setRegion(item.getBusinessArea());
            showAddressDialog(houseInfo);
        } );
        tv_city.setText( city );
        // Picking a new city in AreaActivity re-runs the search there with the current keywords.
        tv_city.setOnClickListener( view -> startActivityForResult(AreaActivity.class,null,0,new ActivityResultCallback(){

            @Override
            public void onSuccess(Intent data) {
                Area area = (Area) data.getSerializableExtra("area");
                city = area.getCity();
                tv_city.setText( city );
                doSearchPoi();
            }

            @Override
            public void onCancel() {

            }
        }) );
        // A new query is issued only when the text differs from the last searched text, so
        // repeated callbacks with identical text cause no duplicate searches.
        sh_search.addSearchListener(s -> {
            if (!keyWords.equals(s)) {
                keyWords = s;
                doSearchPoi();
            }

        });
        tv_cancel.setOnClickListener( view -> finish() );
        // Passing null makes the dialog start from the search box text and return a plain string
        // instead of a House.
        tv_add.setOnClickListener( view -> showAddressDialog( null ) );

        initGeocodeSearch();
        doSearchPoi();
    }

    private void showAddressDialog(House houseInfo){
        // This local keyWords hides the field and is only the dialog's initial text.
        String keyWords = houseInfo != null ? houseInfo.getAddress() : sh_search.getText().toString();
        DialogUtils.showInputDialog( mContext, "详细地址", keyWords, "请输入具体的地址", 1, 40, new DialogUtils.InputResultCallBack() {
            @Override
            public void getInputResult(CharSequence content) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if(houseInfo != null){
                    houseInfo.setAddress( content.toString() );
                    bundle.putSerializable("addressInfo", houseInfo);
                }else{
                    bundle.putString( "address",content.toString() );
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } );

    }

    private void initGeocodeSearch(){
        RegeocodeQuery query = null;
        try {
            // Reverse-geocodes within a 200 m radius of the given point, with AMap coordinates;
            // the answer arrives in onRegeocodeSearched.
            query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200,GeocodeSearch.AMAP);
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // 1000 is the AMap success code; a failure, or a result with no city, leaves the
            // current city and list untouched.
            if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null
                    || StringUtils.isEmpty(result.getRegeocodeAddress().getCity())) {
                return;
            }
            regeocodeAddress = result.getRegeocodeAddress();
            // The geocoded city overrides any city from the intent, and a second search follows
            // the one initView already started.
            city = regeocodeAddress.getCity();
            tv_city.setText( city );
            closeProcessDialog();
            doSearchPoi();
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }
    };

    /**
     * Every call builds a fresh query and replaces poiSearch, so only the newest search counts as
     * current; it asks for the first page of 20 results.
     */
    final void doSearchPoi() {
        showProcessDialog();
        // The category filter lists several POI types separated by "|".
        PoiSearch.Query query = new PoiSearch.Query(keyWords, "餐饮服务|商务住宅|生活服务|住宿服务", city);
        // keyWords表示搜索字符串，第二个参数表示POI搜索类型，city表示POI搜索区域
        query.setPageSize(20);
        query.setPageNum(1);
        try {
            poiSearch = new PoiSearch(mContext, query);
            poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // The 500 m radius bound is applied only when a latitude is known.
        if (latitude != 0d) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 500));
        }
        poiSearch.searchPOIAsyn();
    }

    PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // A callback for any query other than the latest poiSearch's returns here, so a slow
            // earlier search cannot overwrite newer results.
            if (result != null && result.getQuery() != null && !result.getQuery().equals(poiSearch.getQuery())) {
                return;
            }
            // The list is cleared for every accepted callback, including errors, so a failure
            // leaves it empty.
            poiItems.clear();
            if (rCode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    if (result.getQuery().equals(poiSearch.getQuery())) {// 是否是同一条
                        poiItems.addAll(result.getPois());
                    }
                }
            } else if (rCode == 1802) {
                Tools.Toast_S( "网络错误" );
            }
            adapter.notifyDataSetChanged();
            // An empty result shows the manual-add area in place of the list.
            ll_add.setVisibility( poiItems.size() == 0 ? View.VISIBLE : View.GONE );
            rv_address.setVisibility(poiItems.size() == 0 ? View.GONE : View.VISIBLE);
            closeProcessDialog();
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }

    };
}
