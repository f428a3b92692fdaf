/*
 * Shows the signed-in merchant's profile. It posts the stored member id, shop id and children id
 * to the supplier-information endpoint and fills the text views from the reply. A LoadSir wrapper
 * around the scroll view switches between the loading, error, permission and audit screens.
 * initView has to run before initData, because the request callback writes into the views and into
 * loadService. When the reply marks the user as boss with status 1, the coordinate row opens
 * SelectionPositionActivity by one of three routes. The point chosen there comes back through
 * onActivityResult and is posted to the server.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.MerchantEditActivity;
import com.zenriren.dsmerchantplatform.amerchant.SelectionPositionActivity;
import com.zenriren.dsmerchantplatform.amerchant.bean.WSupplierInfo;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.LocationCache;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 主页-商家信息页面
 */

public class MerchantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references bound once in initView; the request callbacks write into them, so they must
     * be bound before loadSupplierInfo runs.
     */
    private TextView shopsTypeView, merchantNumberView, licenseView, merchantNameView, industryView, regionView, addressView, phoneView, contactsView, telephoneView,
            idNumberView, bankView, bankCardAttributeView, openBankView, accountNameView, accountNumberView, auditStatusView, auditStatusOneView, editButton, operatorIdView, operatorNameView, operatorContactView, longitudeView, latitudeView;
    /**
     * Stays -1 until a reply with data arrives, so the edit and coordinate clicks do nothing until
     * the profile has loaded.
     */
    private int auditStatus = -1;//审核状态
    /**
     * Same lifecycle as auditStatus; onClick checks both fields together before doing anything.
     */
    private int bossFlag = -1;//是否老板，1=可编辑

    /**
     * Two-decimal formatting used for the labels, e.g. 116.40739 is shown as "116.41".
     */
    private DecimalFormat coordinateFormat;
    /**
     * Matched in onRequestPermissionsResult to tell the coarse-location request apart from any
     * other permission result.
     */
    private static final int permissionRequestCode = 500;
    /**
     * Baidu geocoder created in initGeoCoder and destroyed in onDestroy; its listener, not the
     * caller, opens the position picker.
     */
    private GeoCoder geoCoder;
    /**
     * 0.0 means no known coordinate; onClick leaves the reverse-geocoding route if either value is
     * 0.
     */
    private double longitude = 0.0d, latitude = 0.0d;
    /**
     * city comes from the region's second segment, a reverse-geocode result or the picker's reply;
     * if it is empty and there are no coordinates, a device location fix is requested instead.
     */
    private String city = "", address = "";
    /**
     * Created by startLocation only when a location fix is needed, so it can still be null in
     * onDestroy.
     */
    private LocationClient locationClient;
    private LoadService loadService;
    private int childrenId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_merchant;
    }

    @Override
    protected void initView() {
        coordinateFormat = new DecimalFormat("0.00");
        // Sent as cChildrenId with the profile request; falls back to 14 when the launching intent
        // has no FcChildrenId extra.
        childrenId = getIntent().getIntExtra("FcChildrenId", 14);
        ImageView imageView_back = (ImageView) findViewById(R.id.iv_back);
        imageView_back.setVisibility(View.VISIBLE);
        imageView_back.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.tv_merchart_edit);
        editButton.setOnClickListener(this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.sl_merchant);
        shopsTypeView = (TextView) findViewById(R.id.shops_type);
        merchantNumberView = (TextView) findViewById(R.id.tv_merchant_number);
        licenseView = (TextView) findViewById(R.id.tv_merchant_license);
        merchantNameView = (TextView) findViewById(R.id.tv_merchant_name);
        industryView = (TextView) findViewById(R.id.tv_industry);
        regionView = (TextView) findViewById(R.id.tv_region);
        addressView = (TextView) findViewById(R.id.tv_address);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        contactsView = (TextView) findViewById(R.id.tv_contacts);
        telephoneView = (TextView) findViewById(R.id.tv_telephone);
        idNumberView = (TextView) findViewById(R.id.tv_id_number);
        bankView = (TextView) findViewById(R.id.tv_bank);
        bankCardAttributeView = (TextView) findViewById(R.id.tv_bank_card_attribute);
        openBankView = (TextView) findViewById(R.id.tv_open_bank);
        accountNameView = (TextView) findViewById(R.id.tv_account_name);
        accountNumberView = (TextView) findViewById(R.id.tv_account_number);
        operatorIdView = (TextView) findViewById(R.id.tv_operatorid);
        operatorNameView = (TextView) findViewById(R.id.tv_operator_name);
        operatorContactView = (TextView) findViewById(R.id.tv_operator_contact);
        auditStatusView = (TextView) findViewById(R.id.tv_audit_status);
        auditStatusOneView = (TextView) findViewById(R.id.tv_audit_status_one);
        auditStatusOneView.setOnClickListener(this);
        // The scroll view shows the loading screen by default until loadSupplierInfo's callback
        // calls showSuccess or another callback; tapping reload shows loading again and repeats
        // the request.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(scrollView, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        loadSupplierInfo();
                    }
                });
        findViewById(R.id.tv_selectionposition).setOnClickListener(this);
        findViewById(R.id.rl_coordinate_selection).setOnClickListener(this);
        longitudeView = (TextView) findViewById(R.id.tv_longitude);
        latitudeView = (TextView) findViewById(R.id.tv_latitude);
    }

    @Override
    protected void initData() {
        // Registration is required for refreshDate to receive the close-all broadcast and is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadSupplierInfo();
        // geoCoder is only used after a click, so creating it after the request has been started
        // is enough.
        initGeoCoder();
    }

    private void loadSupplierInfo(){
        // Posts the member id, the shop id and the children id as form parameters; the reply is
        // parsed into WSupplierInfo.
        GsonRequest<WSupplierInfo> request = new GsonRequest<>("https://api.shop.example/shop-app/app/v1/md/supplier/basic/information", RequestMethod.POST, WSupplierInfo.class);
        HashMap map = new HashMap<>();
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        // The shop id is stored as an int and turned into a string by concatenation, so a missing
        // value is sent as "0".
        map.put("cSupplierId",MyApplication.preferences.get("shops_id",0) + "");
        map.put("cChildrenId", childrenId + "");
        requestWithParams(0, request, map, new ResultCallback<WSupplierInfo>() {
            @Override
            public void onSuccess(int what, Response<WSupplierInfo> response) {
                WSupplierInfo wSupplierInfo = response.get();
                // showSuccess runs first for any non-null body, and the code branches below may
                // then replace it with the error, permission or audit screen.
                if (wSupplierInfo != null) {
                    loadService.showSuccess();
                    if ("000000".equals(wSupplierInfo.code)) {
                        WSupplierInfo.SupplierInfo supplierInfo = wSupplierInfo.getData();
                        if (supplierInfo != null) {
                            // The edit button is hidden unless the user is boss and the status is
                            // 1; nothing in this class makes it visible again, so after a hide it
                            // stays hidden across reloads.
                            if (supplierInfo.getcIsBoss() != 1 || supplierInfo.getStatus() != 1) {
                                editButton.setVisibility(View.GONE);
                            }
                            // The shop-type label depends on the selfSupport and specially pair;
                            // any other combination leaves the text as it was.
                            if (supplierInfo.getSelfSupport() == 1 && supplierInfo.getSpecially() == 0) {
                                shopsTypeView.setText("自营");
                            } else if (supplierInfo.getSelfSupport() == 1 && supplierInfo.getSpecially() == 1) {
                                shopsTypeView.setText("自营特批");
                            } else if (supplierInfo.getSelfSupport() == 2 && supplierInfo.getSpecially() == 0) {
                                shopsTypeView.setText("");
                            } else if (supplierInfo.getSelfSupport() == 2 && supplierInfo.getSpecially() == 1) {
                                shopsTypeView.setText("特批");
                            }
                            // Saved for onClick, which enables editing and coordinate picking only
                            // when both values are 1.
                            bossFlag = supplierInfo.getcIsBoss();
                            auditStatus = supplierInfo.getStatus();
                            merchantNumberView.setText(supplierInfo.getSupplierNo());
                            licenseView.setText(supplierInfo.getBusinessNum());
                            merchantNameView.setText(supplierInfo.getSupplierName());
                            industryView.setText(supplierInfo.getTypeName());
                            // Region is a dash-joined string whose second segment becomes city,
                            // e.g. "A-B-C" gives "B"; this city later drives forward geocoding.
                            if (!TextUtils.isEmpty(supplierInfo.getRegion())) {
                                String[] region = supplierInfo.getRegion().split("-");
                                city = region[1];
                            }
                            regionView.setText(supplierInfo.getRegion());
                            addressView.setText(supplierInfo.getSupplierAddress());
                            // Kept so it can be passed to the position picker as its address
                            // extra.
                            address = supplierInfo.getSupplierAddress();
                            phoneView.setText(supplierInfo.getMemberMobile());
                            contactsView.setText(supplierInfo.getContact());
                            telephoneView.setText(supplierInfo.getPhone());
                            idNumberView.setText(supplierInfo.getIdentificationNum());
                            bankView.setText(supplierInfo.getBelongBank());
                            // branchType 0 gives the private-account label; any other value gives
                            // the corporate one.
                            if (supplierInfo.getBranchType() == 0) {
                                bankCardAttributeView.setText("对私");
                            } else {
                                bankCardAttributeView.setText("对公");
                            }
                            openBankView.setText(supplierInfo.getBranchName());
                            accountNameView.setText(supplierInfo.getRealName());
                            accountNumberView.setText(supplierInfo.getToemail());
                            operatorIdView.setText(supplierInfo.getOperatorId());
                            operatorNameView.setText(supplierInfo.getcOperatorName());
                            operatorContactView.setText(supplierInfo.getcOperatorPhone());
                            // Only positive pairs are accepted; otherwise the fields stay 0 and
                            // the labels keep their layout text, which sends a later click down
                            // the city or device-location route.
                            if (supplierInfo.getLongitude() > 0d && supplierInfo.getLatitude() > 0d) {
                                longitude = supplierInfo.getLongitude();
                                latitude = supplierInfo.getLatitude();
                                longitudeView.setText("经度" + coordinateFormat.format(supplierInfo.getLongitude()) + "°,");
                                latitudeView.setText("纬度" + coordinateFormat.format(supplierInfo.getLatitude()) + "°");
                            }
                            // Status 1 shows the approved view; 0 shows the in-review text in the
                            // clickable view; any other value shows the failure text there.
                            if (supplierInfo.getStatus() == 1) {
                                auditStatus = 1;
                                auditStatusOneView.setVisibility(View.GONE);
                                auditStatusView.setVisibility(View.VISIBLE);
                            } else if (supplierInfo.getStatus() == 0) {
                                auditStatusView.setVisibility(View.GONE);
                                auditStatusOneView.setVisibility(View.VISIBLE);
                                auditStatusOneView.setText("审核中");
                            } else {
                                auditStatusView.setVisibility(View.GONE);
                                auditStatusOneView.setVisibility(View.VISIBLE);
                                auditStatusOneView.setText("审核失败");
                            }
                        } else {

                            // A success code with no data object is treated as an error screen.
                            loadService.showCallback(ErrorCallback.class);
                        }
                    } else if ("1000001".equals(wSupplierInfo.code)) {
                        editButton.setVisibility(View.GONE);
                        loadService.showCallback(ErrorCallback.class);
                    } else if ("119119".equals(wSupplierInfo.code)) {
                        editButton.setVisibility(View.GONE);
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1888".equals(wSupplierInfo.code)) {
                        editButton.setVisibility(View.GONE);
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }
                }else {
                    editButton.setVisibility(View.GONE);
                    loadService.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WSupplierInfo> response) {
                // On a failed request the page shows the error screen, whose reload listener calls
                // loadSupplierInfo again.
                editButton.setVisibility(View.GONE);
                loadService.showCallback(ErrorCallback.class);
            }
        },true,false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_merchart_edit://编辑
                // Opens MerchantEditActivity with the audit_passed action only for a boss whose
                // status is 1.
                if (auditStatus == 1 && bossFlag == 1) {
                    Intent intent = new Intent(MerchantActivity.this, MerchantEditActivity.class);
                    intent.setAction("audit_passed");
                    startActivity(intent);
                }
                break;
            case R.id.rl_coordinate_selection:
                // Same boss-and-approved check as the edit button; for anyone else the coordinate
                // row does nothing.
                if (auditStatus == 1 && bossFlag == 1) {

                    // With known coordinates, the Android Geocoder is asked for at most one
                    // address on a worker thread; if it throws IOException or finds nothing, city
                    // and address keep their old values and the picker still opens.
                    if (longitude != 0d && latitude != 0d) {
                        new Thread(new Runnable() { // 反地理编码会阻塞, 不在主线程做
                            @Override
                            public void run() {
                                try {
                                    List<Address> addressList = new Geocoder(MerchantActivity.this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                                    if (addressList != null && !addressList.isEmpty()) {
                                        addressList.get(0).getCountryName();//返回国家
                                        Address mAddress = addressList.get(0);
                                        city = mAddress.getLocality();//返回城市
                                        // The address sent to the picker is the locality followed
                                        // by the feature name.
                                        address = mAddress.getLocality() + mAddress.getFeatureName();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Starting the activity has to happen back on the main thread, so
                                // the worker thread hands the launch to runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MerchantActivity.this, SelectionPositionActivity.class);
                                        intent.putExtra("Longitude", longitude);
                                        intent.putExtra("Latitude", latitude);
                                        intent.putExtra("mCity", city);
                                        intent.putExtra("address", address);
                                        startActivityForResult(intent, 0);
                                    }
                                });
                            }
                        }).start();

                    } else if (!TextUtils.isEmpty(city)) {
                        GeoCodeOption geoCodeOption = new GeoCodeOption();
                        geoCodeOption.city(city).address(city);
                        geoCoder.geocode(geoCodeOption);
                    } else {
                        // With neither coordinates nor a city, a device fix is needed; if
                        // permission is missing it is requested, and onRequestPermissionsResult
                        // starts the fix once it is granted.
                        if (ContextCompat.checkSelfPermission(MerchantActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MerchantActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
                        } else {
                            startLocation();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * eventbus接受事件
     *
     * @param event
     */
    @Subscribe
    public void refreshDate(String event) {
        // Any other event string is ignored.
        if ("refresh_closeall_activity".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // locationClient exists only if a device fix was ever requested.
        if (locationClient != null) {
            locationClient.stop();
        }
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 222 is treated as a picked point; the request code is not checked, so any
        // child returning 222 goes down this path.
        if (resultCode == 222) {
            // Missing extras read as 0.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            this.latitude = latitude;
            this.longitude = longitude;
            // The picker returns the city under mMCity, while this class sends it under mCity.
            this.city = data.getStringExtra("mMCity");
            address = data.getStringExtra("address");
            // The local fields hold the new point even if the upload fails, while the labels
            // change only when the upload succeeds.
            uploadCoordinates(latitude, longitude);
        }
    }

    /**
     * 上传经纬度
     */
    private void uploadCoordinates(final double latitude, final double longitude) {
        // Posts member id, shop id and both coordinates as strings, e.g. 116.40739 is sent as
        // "116.40739".
        GsonRequest<BaseBean> request = new GsonRequest<>("https://api.shop.example/shop-app/app/v1/md/supplier/update/longitudeAndLatitude", RequestMethod.POST, BaseBean.class);
        HashMap map = new HashMap<>();
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        map.put("cSupplierId", MyApplication.preferences.get("shops_id", 0) + "");
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        requestWithParams(0, request, map, new ResultCallback<BaseBean>() {

            @Override
            public void onSuccess(int what, Response<BaseBean> response) {
                BaseBean baseBean = response.get();
                if (baseBean != null) {
                    // On success the labels show the values that were uploaded, not the values
                    // read back from the server.
                    if ("000000".equals(baseBean.code)) {
                        longitudeView.setText("经度" + coordinateFormat.format(longitude) + "°,");
                        latitudeView.setText("纬度" + coordinateFormat.format(latitude) + "°");
                        showToast("更改成功");
                    } else if ("119119".equals(baseBean.code)) {
                        showToast(baseBean.errorMessage);
                    } else if ("1888".equals(baseBean.code)) {
                        showToast("您没用更改权限");
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<BaseBean> response) {

            }
        }, true, true);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        //声明LocationClient类, 先停掉上一次的定位
        if (locationClient != null) {
            // Stops any earlier client before replacing it, so an older listener can't open the
            // picker a second time.
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only GPS, offline and network fix types open the picker; any other type is
                // ignored, so with a single-fix scan span nothing happens until the row is tapped
                // again.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    bdLocation.getAdCode();//返回城市行政区代码
                    String city = bdLocation.getCity();//返回城市
                    String district = bdLocation.getDistrict();
                    // Saves the city and district to LocationCache before the picker opens.
                    LocationCache.saveLocation(city, district);
                    // Coordinates come from the fix in bd09ll, the type set by setCoorType below.
                    Intent intent = new Intent(MerchantActivity.this, SelectionPositionActivity.class);
                    intent.putExtra("Longitude", bdLocation.getLongitude());
                    intent.putExtra("Latitude", bdLocation.getLatitude());
                    intent.putExtra("mCity", city);
                    intent.putExtra("address", bdLocation.getAddrStr());
                    startActivityForResult(intent, 0);
                }
            }
        });
        //声明定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        //设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        locationClientOption.setIsNeedAddress(true);
        //设置返回经纬度类型,默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locationClientOption.setCoorType("bd09ll");
        //设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        locationClientOption.setScanSpan(0);
        //设置是否使用gps,默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        locationClientOption.setOpenGps(true);
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果,默认false
        locationClientOption.setLocationNotify(false);
        //设置是否在stop的时候杀死这个进程，默认(建议)不杀死，即setIgnoreKillProcess(true)
        locationClientOption.setIgnoreKillProcess(false);
        //设置是否收集CRASH信息，默认收集
        locationClientOption.SetIgnoreCacheException(false);
        //设置WiFi缓存的有效期，单位ms
        locationClientOption.setWifiCacheTimeOut(5 * 60 * 1000);
        //设置是否允许Gps仿真结果，false为不允许
        locationClientOption.setEnableSimulateGps(false);
        // Options are applied before start so that the single-fix, bd09ll settings take effect on
        // this request.
        locationClient.setLocOption(locationClientOption);
        locationClient.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result leaves the activity unchanged and no fix is started.
        if (permissionRequestCode == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            }
        }
    }

    /**
     * 解析地址信息
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // On a successful forward geocode the picker opens at the result's coordinates;
                // the city extra is the field value, not one taken from the result.
                if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    LatLng latLng = geoCodeResult.getLocation();//获得经纬度
                    Intent intent = new Intent(MerchantActivity.this, SelectionPositionActivity.class);
                    intent.putExtra("Longitude", latLng.longitude);
                    intent.putExtra("Latitude", latLng.latitude);
                    intent.putExtra("mCity", city);
                    intent.putExtra("address", geoCodeResult.getAddress());
                    startActivityForResult(intent, 0);
                } else {
                    Logger.e("获取地理编码----没有找到检索结果");
                }
            }

            // Left empty because this class only issues forward geocode requests.
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
    }
}
