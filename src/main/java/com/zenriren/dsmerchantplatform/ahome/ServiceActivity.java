/*
 * Shows a merchant's service-charge records as a paged list filtered by one of three states picked
 * from tabs, fetched by POST, with a running total shown above the list. initView builds the tabs,
 * the pull-to-refresh layout, the list and a LoadSir status overlay; initData makes the first load
 * and wires tab selection. Every load goes through loadData, whose type argument (1 first load, 2
 * pull refresh, 3 load more, 4 tab switch or reload) picks which refresh-layout state to end.
 * pageNo, tabState, tabReady and isRefreshing are shared by these callbacks, and the tabs are made
 * unclickable while a first page loads and clickable again on success or failure.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WServiceCharge;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.EmptyCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.view.DividerItemDecoration2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    /**
     * Read from the "EcChildrenId" intent extra, with 9 when absent, and sent unchanged as
     * cChildrenId on every request.
     */
    private int childrenId;

    private LinearLayout serviceLayout;

    private TextView totalText;

    private SmartRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private LoadService loadService;
    private DecimalFormat moneyFormat;
    /**
     * Passed as the last argument of requestWithParams, so its value at the moment loadData runs
     * is what the request sees.
     */
    private boolean isRefreshing=false;//是否正在加载,默认否
    /**
     * Cleared when a tab switch starts its load and set again in every path that ends a load, so
     * tab selections made in between fetch nothing.
     */
    private boolean tabReady=true;//tab切换是否可用

    private int pageSize = 10;
    /**
     * One-based page to request next; raised only after a non-empty page arrives, and a value of 1
     * means the next result replaces the list instead of extending it.
     */
    private int pageNo = 1;
    private int tabState = 1;//申请状态,1到账,2未到账,3撤单

    /**
     * The adapter is built over this same list, so it is cleared and extended in place rather than
     * replaced.
     */
    private ArrayList<WServiceCharge.ServiceCharge> serviceCharges = new ArrayList<>();
    private CommonAdapter<WServiceCharge.ServiceCharge> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service;
    }

    @Override
    protected void initView() {
        childrenId = getIntent().getIntExtra("EcChildrenId",9);
        moneyFormat = new DecimalFormat("0.00");

        totalText = (TextView) findViewById(R.id.tv_total);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serviceLayout = (LinearLayout)findViewById( R.id.ll_service);

        tabLayout = (TabLayout) findViewById(R.id.tl_service);
        // Tab positions 0, 1, 2 map to tabState 1, 2, 3 in onTabSelected and back in
        // selectTabByState, so the order here must match both.
        tabLayout.addTab(tabLayout.newTab().setText("已到账"));
        tabLayout.addTab(tabLayout.newTab().setText("未到账"));
        tabLayout.addTab(tabLayout.newTab().setText("撤单"));


        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout); //刷新加载携带元素
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(this);  //下拉监听器
        refreshLayout.setOnLoadmoreListener(this); //上拉监听器

        recyclerView = (RecyclerView) findViewById(R.id.rv_service);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(this, 0,  30,
                getResources().getColor(R.color._eeeeee), false, false);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The overlay wraps refreshLayout and starts on the loading view until a response calls
        // showSuccess or shows another callback.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(refreshLayout, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadService.showCallback(LoadingCallback.class);
                setTabsClickable(true);
                isRefreshing = false;
                tabReady = true;
                // Resetting to page 1 makes the reload replace whatever rows and total were left
                // from before the error.
                pageNo = 1;
                loadData(4);
            }
        });
    }

    @Override
    protected void initData() {
        loadData(1);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Set before the tabReady check, so it is set even when the selection is ignored.
                isRefreshing = true;
                pageNo = 1;
                // While a load is running the selection is dropped, yet pageNo was already reset
                // above; the running load still uses the old state.
                if(tabReady){
                    tabReady = false;
                    final int tabPosition = tab.getPosition();
                    switch (tabPosition){
                        case 0:
                            tabState = 1;
                            break;
                        case 1:
                            tabState = 2;
                            break;
                        case 2:
                            tabState = 3;
                            break;
                    }
                    loadData(4);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull refresh restarts from page 1 in the current state; selectTabByState keeps the
        // highlighted tab in line with tabState.
        setTabsClickable(true);
        selectTabByState();
        tabReady = true;
        isRefreshing = false;
        pageNo = 1;
        loadData(2);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Tabs are locked here because loadData only locks them for page 1; pageNo is kept, so the
        // next page of the same state is requested.
        setTabsClickable(false);
        selectTabByState();
        tabReady = true;
        isRefreshing = false;
        loadData(3);
    }

    /**
     * Relies on the tab strip being the first child of the TabLayout and each tab view being its
     * child.
     */
    private void setTabsClickable(boolean isClickable){
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if(child != null){
                child.setClickable(isClickable);
            }
        }
    }

    private void loadData(final int type){
        // Only a first-page load locks the tabs; load-more callers lock them themselves.
        if(pageNo == 1){
            setTabsClickable(false);
        }

        GsonRequest<WServiceCharge> gsonRequest = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/md/supplier/service/money", RequestMethod.POST, WServiceCharge.class);
        HashMap<String, String> map = new HashMap<>();
        // Values come from stored preferences; missing keys fall back to "" or 0, which is sent as
        // the text "0".
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        map.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        map.put("supplierNo", "" + MyApplication.preferences.get("shops_code", ""));
        map.put("cChildrenId", childrenId + "");
        // With pageSize 10 and pageNo 2 the body carries PageSize "10" and PageNo "2", so the
        // server is asked for the second ten rows.
        map.put("PageSize", pageSize + "");
        map.put("PageNo",  pageNo + "");
        map.put("state", tabState + "");


        requestWithParams(0, gsonRequest, map, new ResultCallback<WServiceCharge>() {
            @Override
            public void onSuccess(int what, Response<WServiceCharge> response) {
                setTabsClickable(true);
                tabReady = true;
                isRefreshing = false;
                // Ends only the refresh-layout state that the calling path started: pull refresh,
                // load more, or a tab switch/reload.
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                } else if (type ==4 ){
                    refreshLayout.resetNoMoreData();
                }


                // pageNo has not been raised yet, so this still means the response is for page 1;
                // old rows and total are cleared before the new data is added.
                if (pageNo == 1) {
                    serviceCharges.clear();
                    totalText.setText(" ¥ 0.00");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                WServiceCharge wServiceCharge = response.get();
                if (wServiceCharge != null) {
                    loadService.showSuccess();
                    if ("000000".equals(wServiceCharge.code)) {

                        ArrayList<WServiceCharge.ServiceCharge> page = wServiceCharge.getData();
                        if (page != null && page.size() > 0) {
                            serviceLayout.setVisibility( View.VISIBLE);
                            // Example: page 1 returns 10 rows, pageNo becomes 2, and the next
                            // load-more asks for page 2; an empty page leaves pageNo unchanged.
                            pageNo++;
                            serviceCharges.addAll(page);
                            refreshAdapter();
                            // The total label is overwritten from the first record of each page
                            // received, not summed over rows.
                            double totalDown = page.get(0).getTotalMoneyZj();
                            totalText.setText(" ¥ " + moneyFormat.format(totalDown));
                        }
                    } else if ("1000001".equals(wServiceCharge.code)){
                        if (pageNo == 1) {

                            serviceLayout.setVisibility( View.GONE);
                            totalText.setText(" ¥ 0.00");
                            loadService.showCallback(EmptyCallback.class);
                        }else if (pageNo > 1){
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }

                    } else if ("119119".equals(wServiceCharge.code)){
                        // This code and "1888" post the same EventBus string but show different
                        // overlays; any other code changes no view beyond the reset above.
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1888".equals(wServiceCharge.code)){
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }

                } else {
                    // A null body shows the error view only on page 1; on later pages the rows
                    // already shown stay.
                    if (pageNo == 1)
                        loadService.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WServiceCharge> response) {
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                } else if (type ==4 ){
                    refreshLayout.resetNoMoreData();
                }
                // Unlike the success path, the refresh-layout state is ended before the flags are
                // restored.
                setTabsClickable(true);
                tabReady = true;
                isRefreshing = false;
                if(pageNo == 1){
                    totalText.setText(" ¥ 0.00");
                    serviceCharges.clear();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                        // Dropping the adapter makes the next non-empty success build a new one
                        // and attach it again to the list.
                        adapter = null;
                    }
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, false, isRefreshing);
    }

    /**
     * Reverse of the mapping in onTabSelected; a tabState outside 1 to 3 leaves the selection as
     * it is.
     */
    private void selectTabByState(){
        if(tabState == 1){
            tabLayout.getTabAt(0).select();
        } else if(tabState == 2){
            tabLayout.getTabAt(1).select();
        }else if(tabState ==3){
            tabLayout.getTabAt(2).select();
        }

    }

    /**
     * The adapter is created on the first non-empty page and attached once; later pages only
     * notify it, since it shares serviceCharges.
     */
    private void refreshAdapter(){
        if (adapter == null) {
            adapter = new CommonAdapter<WServiceCharge.ServiceCharge>(this, R.layout.item_service, serviceCharges) {
                @Override
                protected void convert(ViewHolder holder, WServiceCharge.ServiceCharge serviceCharge, int position) {
                    TextView tv = holder.getView(R.id.tv_item_service_number);
                    tv.setText("交易单号: " + serviceCharge.getOrderNo());
                    TextView tvShopNname = (TextView)holder.getView(R.id.tv_shopname);
                    tvShopNname.setText("商户名称: "+serviceCharge.getSupplierName());
                    tv = holder.getView(R.id.tv_itme_service_time);
                    tv.setText(serviceCharge.getOperatorRebateRecordRebateTime());
                    tv = holder.getView(R.id.tv_item_service_money_one);
                    // Both amounts go through the shared "0.00" format, so 12.5 is shown as "¥
                    // 12.50".
                    tv.setText("¥ " + moneyFormat.format(serviceCharge.getTotalMoney()));
                    tv = holder.getView(R.id.tv_item_service_money_two);
                    tv.setText("¥ " + moneyFormat.format(serviceCharge.getOperatorRebateRecordRebateMoney()));
                    tv = (TextView)holder.getView(R.id.tv_itme_service_type);
                    // Only types 1 and 2 set this label; any other type leaves the text view as it
                    // was.
                    if(1==serviceCharge.getType()){
                        tv.setText("交易类型: 线上");
                    }else if(2==serviceCharge.getType()){
                        tv.setText("交易类型: 线下");
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
