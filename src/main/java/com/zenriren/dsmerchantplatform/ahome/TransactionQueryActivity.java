/*
 * Shows a paged list of merchant transactions under three tabs: offline today, offline history and
 * online. Each load goes through requestTransactions: the first load, a tab switch,
 * pull-to-refresh, load-more, a reload from a status page, and a search result.
 * requestTransactions posts the current tab type, filter fields and pageNo. On success it appends
 * the page to the shared transactions list, advances pageNo and rebinds the adapter. While a
 * page-1 request is pending the tabs are made unclickable, and both callbacks re-enable them and
 * restore tabReady. A LoadSir overlay on the refresh layout shows the loading, empty, error,
 * permission and audit states.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WTransactionQuery;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.EmptyCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.view.DividerItemDecoration2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description :交易查询
 */
public class TransactionQueryActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {

    private TabLayout tabLayout;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private TextView totalText, settlementText;
    /**
     * Page size sent as PageSize on every request; it never changes.
     */
    private int pageSize = 10;
    /**
     * Next page to request. Refresh, a tab switch, a reload and a new search reset it to 1. It
     * only advances after a non-empty page arrives, so a failed or empty load-more asks for the
     * same page again.
     */
    private int pageNo = 1;
    /**
     * Full datetime bounds sent as start and end; an empty string means no bound. onActivityResult
     * builds them from startDate and endDate.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Order-number filter from the search screen, sent as orderNo and passed back to the search
     * screen to prefill it.
     */
    private String orderNo = "";
    //交易类型: 1线上 2线下(今日) 3线下(历史)
    private int transactionType = 2;
    /**
     * Member mobile filter, sent as memberMobile; tab switches clear it with the other filters.
     */
    private String memberPhone = "";
    /**
     * Raw dates as the search screen returned them, kept so the search screen can be prefilled on
     * its next opening.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Backing list shared with the adapter. It is cleared only when page 1 returns rows, so an
     * empty or failed page 1 leaves the old rows in place.
     */
    private ArrayList<WTransactionQuery.TransactionQuery> transactions = new ArrayList<>();
    private CommonAdapter<WTransactionQuery.TransactionQuery> adapter;
    /**
     * Forwarded as the last argument of requestWithParams. A tab switch sets it to true, and
     * refresh, load-more and every response set it back to false.
     */
    private boolean isLoading = false;
    private LoadService loadService;
    /**
     * Tab-switch guard: onTabSelected only sends a request while this is true, and both request
     * callbacks set it back to true.
     */
    private boolean tabReady = true;
    /**
     * Sent as cChildrenId; read from the "DcChildrenId" extra, defaulting to 12.
     */
    private int childrenId;
    private DecimalFormat moneyFormat;
    private LinearLayout waterLayout, waterHiddenLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_water;
    }

    @Override
    protected void initView() {
        moneyFormat = new DecimalFormat("0.00");
        // Read once here, so every later request uses the same value.
        childrenId = getIntent().getIntExtra("DcChildrenId", 12);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        findViewById(R.id.iv_query).setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tl_service);
        // Tab order matters: onTabSelected maps positions 0, 1 and 2 to transactionType 2, 3 and
        // 1.
        tabLayout.addTab(tabLayout.newTab().setText("线下(今日)"));
        tabLayout.addTab(tabLayout.newTab().setText("线下(历史)"));
        tabLayout.addTab(tabLayout.newTab().setText("线上"));
        totalText = (TextView) findViewById(R.id.tv_total);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_water_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration2 decoration = new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee), false, false);
        recyclerView.addItemDecoration(decoration);
        // The overlay replaces refreshLayout and starts on the loading page. Tapping a status page
        // resets to page 1 and re-requests as a reload.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build().register(refreshLayout, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        requestTransactions(REQUEST_RELOAD_DATA);
                    }
                });
        waterLayout = (LinearLayout) findViewById(R.id.ll_water);
        waterHiddenLayout = (LinearLayout) findViewById(R.id.lll_water);
        settlementText = (TextView) findViewById(R.id.tv_jeisuan);
    }


    @Override
    protected void initData() {

        // The first request uses the default transactionType 2, matching the first tab. The
        // listener is only attached afterwards.
        requestTransactions(REQUEST_INIT_DATA);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change drops every search filter, so the new tab starts unfiltered from
                // page 1.
                isLoading = true;
                pageNo = 1;
                startTime = "";
                endTime = "";
                orderNo = "";
                memberPhone = "";
                startDate = "";
                endDate = "";
                if (tabReady) {
                    tabReady = false;
                    // Example: tapping the third tab (position 2) sets transactionType to 1,
                    // online, and refreshes.
                    switch (tab.getPosition()) {
                        case 0:
                            transactionType = 2;
                            break;
                        case 1:
                            transactionType = 3;
                            break;
                        case 2:
                            transactionType = 1;
                            break;
                    }
                    requestTransactions(REQUEST_REFRESH_DATA);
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

    /**
     * Request kinds; the callbacks use them to finish the refresh-layout animation that started
     * the request. INIT_DATA needs none.
     */
    private static final int REQUEST_INIT_DATA = 1;
    private static final int REQUEST_REFRESH_DATA = 2;
    private static final int REQUEST_LOAD_MORE = 3;
    private static final int REQUEST_RELOAD_DATA = 4;

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull-to-refresh starts over from page 1 and clears any no-more-data footer left by an
        // earlier load-more.
        pageNo = 1;
        isLoading = false;
        refreshlayout.resetNoMoreData();
        requestTransactions(REQUEST_REFRESH_DATA);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // pageNo already points at the next unseen page, so it is not changed here.
        isLoading = false;
        requestTransactions(REQUEST_LOAD_MORE);
    }

    private void requestTransactions(final int type) {
        // Only page-1 requests lock the tabs; both callbacks always unlock them.
        if (pageNo == 1) setTabsClickable(false);
        GsonRequest<WTransactionQuery> request = new GsonRequest<>("https://b.merchant.example/merchant-app/app/v2/md/supplier/query/transaction", RequestMethod.POST, WTransactionQuery.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        // shops_id is read with an int default and sent as a string, so a missing value becomes
        // "0".
        params.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("supplierNo", "" + MyApplication.preferences.get("shops_code", ""));
        params.put("cChildrenId", "" + childrenId);
        params.put("PageSize", "" + pageSize);
        params.put("PageNo", "" + pageNo);
        params.put("start", startTime);
        params.put("end", endTime);
        params.put("orderNo", orderNo);
        // Type codes: 1 is online, 2 is offline today, 3 is offline history.
        params.put("type", transactionType + "");
        params.put("memberMobile", memberPhone);

        requestWithParams(0, request, params, new ResultCallback<WTransactionQuery>() {
            @Override
            public void onSuccess(int what, Response<WTransactionQuery> response) {
                // Stops the spinner that matches the gesture; a refresh also clears the
                // no-more-data footer.
                switch (type) {
                    case REQUEST_REFRESH_DATA:
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        break;
                    case REQUEST_LOAD_MORE:
                        refreshLayout.finishLoadmore();
                        break;
                    case REQUEST_RELOAD_DATA:
                        refreshLayout.resetNoMoreData();
                        break;
                }
                setTabsClickable(true);
                tabReady = true;
                isLoading = false;
                WTransactionQuery data = response.get();
                // A null body shows the error page only when it was a first-page load; for later
                // pages the existing list stays visible.
                if (data != null) {
                    loadService.showSuccess();
                    // "000000" means success; an empty or null list then changes nothing, not even
                    // pageNo.
                    if ("000000".equals(data.code)) {
                        ArrayList<WTransactionQuery.TransactionQuery> dataList = data.getData();
                        if (dataList != null && dataList.size() > 0) {
                            // pageNo is checked before it is incremented, so a refresh replaces
                            // the list instead of appending to it.
                            if (pageNo == 1 && transactions.size() > 0) transactions.clear();
                            waterLayout.setVisibility(View.VISIBLE);
                            // The settlement summary row is shown for the two offline tabs and
                            // hidden for online.
                            if (transactionType == 1) {
                                waterHiddenLayout.setVisibility(View.GONE);
                            } else {
                                waterHiddenLayout.setVisibility(View.VISIBLE);
                            }
                            pageNo++;
                            transactions.addAll(dataList);
                            refreshAdapter();
                            // Both totals come from the first row of the returned page, not from a
                            // sum. After a load-more they are overwritten with page 2's first-row
                            // values.
                            totalText.setText(" ¥ " + moneyFormat.format(dataList.get(0).getTotalMoneyZj()));
                            settlementText.setText(" ¥ " + moneyFormat.format(dataList.get(0).getJieshuanMoneyZj()));
                        }
                    } else if ("1000001".equals(data.code)) {
                        if (pageNo == 1) {
                            waterLayout.setVisibility(View.GONE);
                            loadService.showCallback(EmptyCallback.class);
                            totalText.setText(" ¥ 0.00");
                            waterHiddenLayout.setVisibility(View.GONE);
                        } else if (pageNo > 1) refreshLayout.finishLoadmoreWithNoMoreData();
                    } else if ("119119".equals(data.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1888".equals(data.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }
                } else {
                    if (pageNo == 1) loadService.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WTransactionQuery> response) {
                switch (type) {
                    case REQUEST_REFRESH_DATA:
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        break;
                    case REQUEST_LOAD_MORE:
                        refreshLayout.finishLoadmore();
                        break;
                    case REQUEST_RELOAD_DATA:
                        refreshLayout.resetNoMoreData();
                        break;
                }
                setTabsClickable(true);
                tabReady = true;
                isLoading = false;
                // A failure only replaces the screen on page 1. A failed load-more keeps the list,
                // and pageNo is unchanged for a retry.
                if (pageNo == 1) {
                    totalText.setText(" ¥ 0.00");
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true, isLoading);
    }

    /**
     * Relies on the TabLayout's first child being the LinearLayout strip that holds one view per
     * tab, and toggles each tab view's clickability.
     */
    private void setTabsClickable(boolean clickable) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(clickable);
            }
        }
    }

    /**
     * The adapter is created on the first non-empty page, bound to the transactions list itself;
     * after that only a change notification is needed.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<WTransactionQuery.TransactionQuery>(this, R.layout.item_water_search_two, transactions) {
                @Override
                protected void convert(ViewHolder holder, WTransactionQuery.TransactionQuery query, int position) {
                    TextView numberTxt = holder.getView(R.id.tv_item_water_transaction_number);
                    numberTxt.setText(query.getOrderNo());
                    // The label always shows, with an empty value when the member name is null or
                    // empty.
                    if (query.getMemberName() != null && !TextUtils.isEmpty(query.getMemberName())) {
                        TextView phoneTxt = holder.getView(R.id.tv_item_water_phone);
                        phoneTxt.setText("手机号: " + query.getMemberName());
                    } else {
                        TextView phoneTxt = holder.getView(R.id.tv_item_water_phone);
                        phoneTxt.setText("手机号:");
                    }
                    TextView stateTxt = holder.getView(R.id.tv_item_water_split);
                    stateTxt.setText(query.getStatus());
                    //交易类型: 1线上 其他线下
                    TextView typeTxt = holder.getView(R.id.tv_item_water_type);
                    // Follows each row's own type field, not the selected tab, so any row with
                    // type 1 reads as online.
                    if (1 == query.getType()) {
                        typeTxt.setText("交易类型: 线上");
                    } else {
                        typeTxt.setText("交易类型: 线下");
                    }
                    TextView timeTxt = holder.getView(R.id.tv_item_water_time);
                    timeTxt.setText(query.getTime());
                    TextView costTxt = holder.getView(R.id.tv_item_water_cost);
                    costTxt.setText("¥ " + moneyFormat.format(query.getMoney()));
                    // Visibility is set in every branch because row views are recycled and could
                    // keep a fee line from an earlier row.
                    if (transactionType == 2 || transactionType == 3) {
                        if (query.getRateMoney() > 0) {
                            TextView procedures = holder.getView(R.id.tv_item_water_procedures);
                            procedures.setVisibility(View.VISIBLE);
                            procedures.setText(" (含手续费 ¥ " + moneyFormat.format(query.getRateMoney()) + ")");
                        } else {
                            holder.getView(R.id.tv_item_water_procedures).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.tv_item_water_procedures).setVisibility(View.GONE);
                    }
                    // transactionType is read at bind time, so after a tab switch every rebound
                    // row follows the new tab.
                    if (transactionType == 1) {
                        holder.getView(R.id.ll_jisuan).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.ll_jisuan).setVisibility(View.VISIBLE);
                        TextView jiesuanMoneyZj = holder.getView(R.id.tv_jiesuan);
                        jiesuanMoneyZj.setText("¥ " + moneyFormat.format(query.getJieshuanMoney()));
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            Logger.e("AAAAA" + adapter.getItemCount());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_query:
                // Passes the current raw filters so the search screen opens prefilled.
                Intent intent = new Intent(this, SearchScreenActivity.class);
                intent.putExtra("record_start_t", startDate);
                intent.putExtra("record_end_t", endDate);
                intent.putExtra("record_orderno_t", orderNo);
                intent.putExtra("record_phone_t", memberPhone);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 applies filters; any other result, including a plain back press,
        // leaves the list alone.
        if (111 == resultCode) {
            String start = data.getStringExtra("start");
            String end = data.getStringExtra("end");
            String orderno = data.getStringExtra("orderno");
            String phone = data.getStringExtra("phone");
            startDate = start;
            endDate = end;
            // A chosen start day D is sent as "D 00:00:00" and an end day E as "E 23:59:59", so
            // both whole days are covered.
            if (!TextUtils.isEmpty(start)) startTime = start + " 00:00:00";
            else startTime = "";
            if (!TextUtils.isEmpty(end)) endTime = end + " 23:59:59";
            else endTime = "";
            memberPhone = phone;
            orderNo = orderno;
            // A new search restarts paging and shows the loading overlay through the reload path.
            pageNo = 1;
            requestTransactions(REQUEST_RELOAD_DATA);
        }
    }
}
