/*
 * Lets the user pick a city and returns it, with its coordinates, to the calling activity. A city
 * can be picked in three ways: a tap in the full list, a tap in the results of the search box, or
 * the located-city entry that Baidu location fills in. Every list or search pick sets currentCity
 * and sends a Baidu geocode request. Only when that request succeeds does the geocode listener put
 * the name, longitude and latitude into a result with code 111 and finish. Locating starts from
 * onCreate once coarse-location permission is held, or from the locate entry, and its callback
 * updates that entry through the city adapter.
 */
package com.zenriren.dsmerchantplatform.amerchant;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.adapter.CityAdapter;
import com.zenriren.dsmerchantplatform.amerchant.adapter.CitySearchAdapter;
import com.zenriren.dsmerchantplatform.amerchant.bean.City;
import com.zenriren.dsmerchantplatform.amerchant.bean.HotCityBean;
import com.zenriren.dsmerchantplatform.amerchant.bean.LocateState;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.CityManager;
import com.zenriren.dsmerchantplatform.util.LocationCache;
import com.zenriren.dsmerchantplatform.view.SideLetterBar;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

//选择城市的Activity
public class CityChoiceActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_city;
    }

    /**
     * Name of the city being chosen. It starts as the "currentCity" intent extra and is
     * overwritten on each pick, then read by the geocode listener to fill the result, so it must
     * be set before geocode is called.
     */
    private String currentCity = "";
    private LinearLayout locatingLayout;
    private CityAdapter cityAdapter;
    private ListView cityListView;
    private SideLetterBar sideLetterBar;

    private EditText searchEditText;
    private ViewGroup emptyView;
    private ListView searchResultList;
    private CitySearchAdapter searchAdapter;
    private ImageView clearButton;
    private ImageView backButton;

    /**
     * Full city list from CityManager. It backs the main adapter and is also the pool that
     * searchCity filters, so a search only finds cities held here.
     */
    private List<City> cities;//備選的城市集合
    private CityManager cityManager;

    @Override
    protected void initView() {
        currentCity = getIntent().getStringExtra("currentCity");
        locatingLayout = (LinearLayout) findViewById(R.id.city_cur_locating_layout);
        TextView mCurrentCityText = (TextView) findViewById(R.id.city_cur_locating_tv);
        // When the extra is absent, currentCity is null and the label reads "当前:null", because
        // string concatenation prints null.
        mCurrentCityText.setText("当前:" + currentCity);


        cityListView = (ListView) findViewById(R.id.listview_all_city);

        TextView overlayView = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(overlayView);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Maps the touched index letter to that letter's first row in the city adapter and
                // scrolls the list there.
                int position = cityAdapter.getLetterPosition(letter);
                cityListView.setSelection(position);
            }
        });

        searchEditText = (EditText) findViewById(R.id.city_et_search);
        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        searchResultList = (ListView) findViewById(R.id.listview_search_result);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = searchAdapter.getCity(position);

                currentCity = city.getName();

                GeoCodeOption option = new GeoCodeOption();
                // Search picks append "市" to both the city and the address for geocoding, so a
                // result named 杭州 is geocoded as 杭州市. Taps in the main list send the bare name
                // instead.
                option.city(city.getName() + "市")
                        .address(city.getName() + "市");
                // Nothing is returned here: the result is set only if the geocoder answers
                // successfully.
                geoCoder.geocode(option);
            }
        });

        clearButton = (ImageView) findViewById(R.id.city_search_clear);
        backButton = (ImageView) findViewById(R.id.iv_back);

        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initGeoCoder();

        cityManager = CityManager.getInstance(this);
        cities = cityManager.getAllCities();
        cityAdapter = new CityAdapter(this, cities);
        // Hot cities arrive asynchronously and are pushed into the adapter created just above, so
        // the full list is shown before they arrive.
        loadHotCities();
        cityListView.setAdapter(cityAdapter);

        cityAdapter.setOnCityClickListener(new CityAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(City city) {
                GeoCodeOption option = new GeoCodeOption();
                currentCity = city.getName();
                option.city(city.getName()).address(city.getName());
                geoCoder.geocode(option);
            }

            @Override
            public void onLocateClick() {
                // Marks the locate entry as in progress, then restarts the client built by
                // startLocating. The listener registered there reports SUCCESS or FAILED back to
                // this adapter.
                cityAdapter.updateLocateState(LocateState.LOCATING, null);
                locationClient.start();
            }
        });

        searchAdapter = new CitySearchAdapter(this, null);
        searchResultList.setAdapter(searchAdapter);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Empty text returns to the browsing state: the locating header shows, and the
                // clear button, empty view and result list hide.
                if (TextUtils.isEmpty(key)) {
                    locatingLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                } else {
                    locatingLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    // Filters the cached cities by the typed key on every edit.
                    List<City> result = cityManager.searchCity(key, cities);
                    // On no match the empty view is shown, and the search adapter keeps its
                    // previous cities, since setCities is only called on a hit.
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchAdapter.setCities(result);
                    }
                }
            }
        });
    }



    private void loadHotCities() {
        request(0, new GsonRequest("https://api.merchant.example/merchant-app/app/v1/nearby/national/city",
                        RequestMethod.POST, HotCityBean.class),
                new ResultCallback<HotCityBean>() {
                    @Override
                    public void onSuccess(int what, Response<HotCityBean> response) {
                        HotCityBean cityBean = response.get();
                        cityAdapter.setHotCities(cityBean.data);
                        cityAdapter.notifyDataSetChanged();
                    }

                    // A failed request leaves the adapter's hot cities unchanged, and no retry is
                    // made.
                    @Override
                    public void onFailure(int what, Response<HotCityBean> response) {

                    }
                },  true, true);
    }

    /**
     * Request code for the coarse-location prompt. onRequestPermissionsResult compares against
     * this field through CityChoiceActivity.this because its own parameter has the same name.
     */
    private final int requestCode = 500;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (CityChoiceActivity.this.requestCode == requestCode) {
            // Only one permission is requested, so the first grant result decides. If it is
            // denied, locating is not started here and the located-city entry is not updated.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locating starts at once when the permission is already held, and otherwise only after
        // the user grants it in the callback above.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .ACCESS_COARSE_LOCATION}, requestCode);
        } else {
            startLocating();
        }
    }

    private LocationClient locationClient;

    private void startLocating() {
        // The client is kept in a field so onLocateClick can restart it, and onDestroy and the
        // geocode listener can stop it.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // GPS, network and offline fixes count as success. Any other location type marks
                // the locate entry as failed.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    String code = bdLocation.getAdCode();
                    String city = bdLocation.getCity();
                    // The raw city and district are cached before the code is adjusted, whether or
                    // not the user then picks this city.
                    LocationCache.saveLocation(city, bdLocation.getDistrict());

                    // 区县编码的后两位换成 "00"，得到所在城市的编码
                    if (code != null && !code.endsWith("00")) {
                        // Keeps the first four characters and appends "00", so 330106 becomes
                        // 330100. A null code, or one already ending in 00, passes through
                        // unchanged.
                        code = code.substring(0, 4) + "00";
                    }
                    City locatedCity = new City();
                    locatedCity.setCode(code);
                    locatedCity.setName(city);

                    // A fix only updates the adapter entry; it does not set a result or finish the
                    // activity.
                    cityAdapter.updateLocateState(LocateState.SUCCESS, locatedCity);
                } else {
                    cityAdapter.updateLocateState(LocateState.FAILED, null);
                }
            }
        });

        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(true);
        // A scan span of 0 requests a single fix instead of periodic updates.
        mOption.setScanSpan(0);
        mOption.setOpenGps(true);
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(false);
        mOption.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 ms is 300000 ms, which is five minutes.
        mOption.setWifiCacheTimeOut(5 * 60 * 1000);
        mOption.setEnableSimulateGps(false);
        locationClient.setLocOption(mOption);
        locationClient.start();
    }


    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.city_search_clear:
                // Clearing the text also fires afterTextChanged with an empty key, which restores
                // the locating header. The lines after it hide the same views again.
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        // geoCoder is assigned only in initGeoCoder, which initData calls, so this line relies on
        // initData having run.
        geoCoder.destroy();
        super.onDestroy();
    }

    private GeoCoder geoCoder;

    //根据城市名获取经纬度
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                // A null or failed geocode is only logged. No result is set and the activity stays
                // open, so the user can pick again.
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //检索失败
                    Logger.e("获取地理编码----没有找到检索结果");
                } else {
                    LatLng latLng = geoCodeResult.getLocation();
                    Intent intent = new Intent();
                    intent.putExtra("mCurrentCity", currentCity);

                    //传递经纬度
                    intent.putExtra("longitude", latLng.longitude);
                    intent.putExtra("latitude", latLng.latitude);

                    // Result code 111 carries "mCurrentCity" as a string, and "longitude" and
                    // "latitude" as doubles.
                    setResult(111, intent);

                    // Stops any locate still running, so its callback no longer updates the
                    // adapter after the pick.
                    if (locationClient != null) {
                        locationClient.stop();
                    }
                    CityChoiceActivity.this.finish();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
    }
}
