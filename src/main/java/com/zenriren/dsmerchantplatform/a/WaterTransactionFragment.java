/*
 * Shows the merchant's transaction records as a paged, pull-to-refresh list. The list is split
 * over three tabs (offline today, offline history, online) and also shows page totals and optional
 * filters chosen on a search screen. Every load goes through loadData, which builds POST
 * parameters from saved preferences plus the shared filter and paging fields and sends them
 * through the hosting MainActivity. Its callback turns the response code into list rows, or an
 * empty, error, permission or audit screen, and advances pageNo. Tab selection, pull-to-refresh,
 * load-more, the search result and EventBus string events each adjust those shared fields before
 * calling loadData. The idle flag and tab clickability limit tab-driven loads that would overlap.
 */
package com.zenriren.dsmerchantplatform.a;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.MainActivity;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.SearchScreenActivity;
import com.zenriren.dsmerchantplatform.ahome.bean.WTransactionQuery;
import com.zenriren.dsmerchantplatform.ahome.bean.WTransactionQuery.TransactionQuery;
import com.zenriren.dsmerchantplatform.base.BaseFragment;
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
import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class WaterTransactionFragment extends BaseFragment implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {
    private TabLayout tabLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView totalText;
    private CommonAdapter<TransactionQuery> adapter;
    private DecimalFormat decimalFormat;
    /**
     * Sent as PageSize on every request; it never changes.
     */
    private int pageSize = 10;
    /**
     * Next page to request. It is reset to 1 by every path that starts a fresh list and
     * incremented only after a successful non-empty page, so a failed load-more asks for the same
     * page again.
     */
    private int pageNo = 1;
    /**
     * startTime and endTime are the full timestamps sent as start and end; an empty string means
     * no bound. They are built in onActivityResult from the raw query dates.
     */
    private String startTime = "";
    private String endTime = "";
    private String orderNo = "";
    /**
     * Sent as type. Tab 0 maps to 2, tab 1 to 3 and tab 2 to 1. The row binder and settlement
     * header also read it, and a value of 1 hides the settlement fields.
     */
    private int transactionType = 2;
    private String phone = "";
    /**
     * Raw dates from the search screen, kept only to prefill that screen again. They are separate
     * from startTime and endTime, which carry a time suffix.
     */
    private String queryStartDate = "";
    private String queryEndDate = "";
    /**
     * The one list the adapter is built on. It is cleared and appended in place, so assigning a
     * new list here would leave the adapter showing the old rows.
     */
    private ArrayList<TransactionQuery> transactions = new ArrayList<>();
    /**
     * Passed as the last argument of requestWithParams. Tab selection sets it to true, refresh and
     * load-more set it to false, and both callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Whether a tab selection may start a load. It is set to false by a tab-driven or event-driven
     * load and set back to true by either callback.
     */
    private boolean idle = true;
    private LoadService loadService;
    private LinearLayout waterLayout, settlementLayout;
    private TextView settlementText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_water;
    }

    @Override
    protected void initView() {
        // Subscribes refreshData to String events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Always two decimals, with no grouping: 5 becomes "5.00" and 1234.5 becomes "1234.50".
        decimalFormat = new DecimalFormat("0.00");
        rootView.findViewById(R.id.iv_query).setOnClickListener(this);
        totalText = (TextView) rootView.findViewById(R.id.tv_total);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_service);
        // The order the tabs are added in fixes the position-to-type mapping in onTabSelected, so
        // reordering them requires changing that switch.
        tabLayout.addTab(tabLayout.newTab().setText("线下(今日)"));
        tabLayout.addTab(tabLayout.newTab().setText("线下(历史)"));
        tabLayout.addTab(tabLayout.newTab().setText("线上"));

        waterLayout = (LinearLayout) rootView.findViewById(R.id.ll_water);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        // Load-more stays enabled; the end of the data is signalled through
        // finishLoadmoreWithNoMoreData instead, and the refresh paths undo it with
        // resetNoMoreData.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_water_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(),
                0, 30, getActivity().getResources().getColor(R.color._eeeeee), false, false));

        // Wraps refreshLayout so that loading, empty, error, permission and audit screens can
        // replace the list. It starts on the loading screen until loadData's callback calls
        // showSuccess or another callback.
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
                        // Tapping a status screen shows loading again and reloads page one with
                        // mode 4, which clears the no-more-data footer without finishing a refresh
                        // gesture.
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        loadData(4);
                    }
                });

        settlementLayout = (LinearLayout) rootView.findViewById(R.id.lll_water);

        settlementText = (TextView) rootView.findViewById(R.id.tv_jeisuan);


    }

    @Override
    protected void initData() {
        // The first load uses mode 1, which finishes no refresh-layout state because no gesture
        // started it. The tab listener is attached only afterwards.
        loadData(1);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection clears the filters and paging, even when idle is false and no
                // request follows, so the next load fetches an unfiltered page one.
                loading = true;
                pageNo = 1;
                startTime = "";
                endTime = "";
                orderNo = "";
                queryStartDate = "";
                queryEndDate = "";
                phone = "";
                // While a tab-driven or event-driven request is pending, a selection resets the
                // fields but starts no second request.
                if (idle) {
                    idle = false;
                    switch (tab.getPosition()) {
                        case 0: // 线下(今日)
                            transactionType = 2;
                            break;
                        case 1: // 线下(历史)
                            transactionType = 3;
                            break;
                        case 2: // 线上
                            transactionType = 1;
                            break;
                    }
                    loadData(2);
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

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Mode 2 starts over at page one; its callback finishes the refresh and clears the
        // no-more-data state so the footer can load again.
        loading = false;
        pageNo = 1;
        loadData(2);
    }

    // 上拉加载更多
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Tabs are locked so the type cannot change mid-append. pageNo is not reset: after the
        // first page it is 2, so PageNo=2 is sent, and a success makes it 3.
        setTabsClickable(false);
        loading = false;
        loadData(3);
    }

    /**
     * mode records what started the load: 1 is the initial load, 2 pull-to-refresh, 3 load-more,
     * and 4 a filter, reload or event. It only decides how the refresh layout is finished;
     * everything else depends on pageNo and transactionType.
     */
    private void loadData(final int mode) {
        // Page-one loads lock the tabs here, load-more locks them in onLoadmore, and both
        // callbacks unlock them.
        if (pageNo == 1) {
            setTabsClickable(false);
        }
        GsonRequest<WTransactionQuery> request = new GsonRequest<>("https://merchant.example/merchant-app/app/v2/md/supplier/query/transaction", RequestMethod.POST, WTransactionQuery.class);
        HashMap<String, String> map = new HashMap<>();
        // Identifiers come from preferences, and the fallback values are sent as text when a key
        // is missing.
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        map.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        map.put("supplierNo", "" + MyApplication.preferences.get("shops_code", ""));
        map.put("cChildrenId", "" + MyApplication.preferences.get("flowing_water_id", 12));
        map.put("PageSize", "" + pageSize);
        map.put("PageNo", "" + pageNo);
        map.put("start", startTime);
        map.put("end", endTime);
        map.put("orderNo", orderNo);
        map.put("type", "" + transactionType);
        map.put("memberMobile", phone);
        // The request goes through the hosting activity cast to MainActivity. With no activity
        // attached nothing is sent and neither callback runs.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, request, map, new ResultCallback<WTransactionQuery>() {
                @Override
                public void onSuccess(int what, Response<WTransactionQuery> response) {
                    // Finishes whichever refresh-layout state the starting gesture opened; mode 1
                    // needs nothing.
                    if (mode == 2) {
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    } else if (mode == 3) {
                        refreshLayout.finishLoadmore();
                    } else if (mode == 4) {
                        refreshLayout.resetNoMoreData();
                    }
                    // Runs for every response, whatever its code, so tabs and tab-driven loads
                    // become available again.
                    setTabsClickable(true);
                    idle = true;
                    loading = false;
                    WTransactionQuery query = response.get();
                    if (query != null) {
                        // The success view is shown before the code is checked, so the permission,
                        // audit and empty screens below replace it.
                        loadService.showSuccess();
                        if ("000000".equals(query.code)) {
                            ArrayList<TransactionQuery> data = query.getData();
                            if (data != null && data.size() > 0) {
                                // Old rows are dropped only when new page-one data arrives, so a
                                // refresh that fails or returns nothing leaves the previous rows
                                // in the list.
                                if (pageNo == 1 && transactions.size() > 0) {
                                    transactions.clear();
                                }
                                waterLayout.setVisibility(View.VISIBLE);
                                // The settlement total is hidden on the online tab, matching the
                                // per-row settlement field.
                                if (transactionType == 1) {
                                    settlementLayout.setVisibility(View.GONE);
                                } else {
                                    settlementLayout.setVisibility(View.VISIBLE);
                                }
                                // Advanced only here, after rows were received, so load-more
                                // always asks for the page after the last one shown.
                                pageNo++;
                                transactions.addAll(data);
                                refreshAdapter();
                                // Both totals are read from the first row of the page just
                                // returned, not summed over the rows.
                                totalText.setText(" ¥ " + decimalFormat.format(data.get(0).getTotalMoneyZj()));
                                settlementText.setText(" ¥ " + decimalFormat.format(data.get(0).getJieshuanMoneyZj()));
                            }
                        } else if ("1000001".equals(query.code)) {
                            if (pageNo == 1) {
                                waterLayout.setVisibility(View.GONE);
                                totalText.setText(" ¥ 0.00");
                                settlementLayout.setVisibility(View.GONE);
                                loadService.showCallback(EmptyCallback.class);
                            } else if (pageNo > 1) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        } else if ("119119".equals(query.code)) {
                            loadService.showCallback(PermissionCallback.class);
                        } else if ("1888".equals(query.code)) {
                            loadService.showCallback(AuditCallback.class);
                        }
                    } else {
                        // A null body shows the error screen only on page one; on later pages the
                        // rows already loaded stay visible.
                        if (pageNo == 1) {
                            loadService.showCallback(ErrorCallback.class);
                        }
                    }
                }

                @Override
                public void onFailure(int what, Response<WTransactionQuery> response) {
                    if (mode == 2) {
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    } else if (mode == 3) {
                        refreshLayout.finishLoadmore();
                    } else if (mode == 4) {
                        refreshLayout.resetNoMoreData();
                    }
                    setTabsClickable(true);
                    idle = true;
                    loading = false;
                    // On failure pageNo is unchanged. Page one resets the total and shows the
                    // error screen, while a failed load-more keeps the existing rows.
                    if (pageNo == 1) {
                        totalText.setText(" ¥ 0.00");
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }, true, loading);
        }
    }

    /**
     * Treats the first child of the TabLayout as the strip holding one view per tab and sets
     * clickable on each of them.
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
     * The adapter is created on the first data with the transactions list itself; later calls only
     * notify it, because it reads that same list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<TransactionQuery>(getActivity(), R.layout.item_water_search_two, transactions) {
                @Override
                protected void convert(ViewHolder holder, TransactionQuery transactionQuery, int position) {
                    ((TextView) holder.getView(R.id.tv_item_water_transaction_number)).setText(transactionQuery.getOrderNo()); // 交易订单号
                    // 手机号
                    if (transactionQuery.getMemberName() == null || TextUtils.isEmpty(transactionQuery.getMemberName())) {
                        ((TextView) holder.getView(R.id.tv_item_water_phone)).setText("手机号:");
                    } else {
                        ((TextView) holder.getView(R.id.tv_item_water_phone)).setText("手机号: " + transactionQuery.getMemberName());
                    }

                    ((TextView) holder.getView(R.id.tv_item_water_split)).setText(transactionQuery.getStatus()); //状态

                    TextView transactionTypeText = holder.getView(R.id.tv_item_water_type);
                    // The label uses the row's own type: 1 is online and any other value is
                    // offline.
                    if (1 == transactionQuery.getType()) {
                        transactionTypeText.setText("交易类型: 线上");
                    } else {
                        transactionTypeText.setText("交易类型: 线下");
                    }

                    ((TextView) holder.getView(R.id.tv_item_water_time)).setText(transactionQuery.getTime()); // 交易时间
                    ((TextView) holder.getView(R.id.tv_item_water_cost)).setText("¥ " + decimalFormat.format(transactionQuery.getMoney())); // 交易金额

                    // Unlike the label, this follows the current tab's type. The fee shows only on
                    // offline tabs when rateMoney is positive. Visibility is set in every branch
                    // because recycled views keep their previous state.
                    if (transactionType == 2 || transactionType == 3) {
                        if (transactionQuery.getRateMoney() > 0.0f) {
                            holder.getView(R.id.tv_item_water_procedures).setVisibility(View.VISIBLE);
                            ((TextView) holder.getView(R.id.tv_item_water_procedures)).setText(" (含手续费 ¥ " +
                                    decimalFormat.format(transactionQuery.getRateMoney()) + ")"); // 手续费
                        } else {
                            holder.getView(R.id.tv_item_water_procedures).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.tv_item_water_procedures).setVisibility(View.GONE);
                    }

                    // The per-row settlement amount is hidden on the online tab and shown on both
                    // offline tabs.
                    if (transactionType == 1) {
                        holder.getView(R.id.ll_jisuan).setVisibility(View.GONE);

                    } else {
                        holder.getView(R.id.ll_jisuan).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.tv_jiesuan)).setText("¥ " + decimalFormat.format(transactionQuery.getJieshuanMoney())); //结算金额
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the raw dates, order number and phone so the search screen opens prefilled;
            // the result comes back to onActivityResult.
            case R.id.iv_query:// 查询
                Intent intent = new Intent(getActivity(), SearchScreenActivity.class);
                intent.putExtra("record_start_t", queryStartDate);
                intent.putExtra("record_end_t", queryEndDate);
                intent.putExtra("record_orderno_t", orderNo);
                intent.putExtra("record_phone_t", phone);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 applies filters; any other result leaves the list and fields as
        // they are.
        if (111 == resultCode) {
            String startQuery = data.getStringExtra("start");
            String endQuery = data.getStringExtra("end");
            String orderNo = data.getStringExtra("orderno");
            String phone = data.getStringExtra("phone");
            queryStartDate = startQuery;
            queryEndDate = endQuery;
            // A date D is sent as "D 00:00:00", and an end date E as "E 23:59:59" so the whole end
            // day is included. Empty dates send no bound.
            if (!TextUtils.isEmpty(startQuery)) {
                startTime = startQuery + " 00:00:00";
            } else {
                startTime = "";
            }
            if (!TextUtils.isEmpty(endQuery)) {
                endTime = endQuery + " 23:59:59";
            } else {
                endTime = "";
            }
            this.phone = phone;
            this.orderNo = orderNo;
            // Reloads page one of the current tab with the new filters; mode 4 clears any
            // no-more-data footer.
            pageNo = 1;
            loadData(4);
        }
    }

    @Subscribe
    public void refreshData(String event) {
        // Returns to tab 0 with type 2 and no filters. idle is set to false before selecting the
        // tab, so onTabSelected, if it runs, starts no request of its own.
        if ("refresh_water_tixian_merchant".equals(event)) {
            startTime = "";
            endTime = "";
            orderNo = "";
            phone = "";
            pageNo = 1;
            transactionType = 2;
            queryStartDate = "";
            queryEndDate = "";
            idle = false; // 由下面的 loadData(4) 加载, 切换到第一页时不再重复加载
            tabLayout.getTabAt(0).select();
            totalText.setText(" ¥ 0.00");
            loadData(4);
        }
        // Same reset as the event above: tab 0, type 2, no filters, and a single page-one load.
        if ("refresh_water".equals(event)) {
            startTime = "";
            endTime = "";
            orderNo = "";
            phone = "";
            pageNo = 1;
            transactionType = 2;
            queryStartDate = "";
            queryEndDate = "";
            idle = false;
            tabLayout.getTabAt(0).select();
            totalText.setText(" ¥ 0.00");
            loadData(4);
        }
        // Keeps the current tab and type, clears the filters, covers the list with the loading
        // screen and reloads page one.
        if ("refresh_water_success".equals(event)) {
            startTime = "";
            endTime = "";
            orderNo = "";
            phone = "";
            pageNo = 1;
            queryStartDate = "";
            queryEndDate = "";
            loadService.showCallback(LoadingCallback.class);
            totalText.setText(" ¥ 0.00");
            loadData(4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in initView so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On a hide or show change, stops any running refresh or load-more animation while the
        // layout is visible.
        if (refreshLayout.isShown()) {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefresh();
        }
    }
}
