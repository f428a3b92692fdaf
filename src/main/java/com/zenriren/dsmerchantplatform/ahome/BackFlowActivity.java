/*
 * Shows a paged list of returned-money records for the stored supplier and a child account, with a
 * header total, pull to refresh, load more and an optional date range chosen on a search screen.
 * initView wires the views and wraps the refresh layout in a LoadSir LoadService; initData,
 * onRefresh, onLoadmore, the reload handler and onActivityResult all lead into loadData, whose
 * type argument says which refresh animation to finish. The shared pageNo field drives paging:
 * callers reset it to 1 for a fresh list, and loadData advances it only after a non-empty page
 * arrives. dataList is handed to the adapter once and then changed in place, after which
 * refreshAdapter notifies the adapter.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WBackFlow;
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

public class BackFlowActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {
    /**
     * Rows asked for per request, sent as PageSize.
     */
    private int pageSize = 10;
    /**
     * Next page to request, counted from 1; reset to 1 before each fresh load and advanced only
     * after a non-empty page succeeds, so a failed or empty load leaves it where it was and load
     * more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Read from the launching intent in initView, with 11 used when the extra is absent.
     */
    private int childrenId;
    /**
     * Date-time bounds sent as start and end; an empty string sends no bound, and onActivityResult
     * fills them with the chosen day plus a start-of-day or end-of-day time.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Bare dates as the search screen returned them, handed back to it so it opens on the current
     * range.
     */
    private String startDisplay = "";
    private String endDisplay = "";
    private LoadService loadService;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView totalView;
    /**
     * Formats amounts with exactly two decimals, e.g. 12.5 becomes 12.50.
     */
    private DecimalFormat decimalFormat;
    private CommonAdapter<WBackFlow.BackFlow> adapter;
    private LinearLayout contentLayout;
    /**
     * Backing list given to the adapter by reference; it is cleared and refilled in place so the
     * adapter sees changes without being rebuilt.
     */
    private ArrayList<WBackFlow.BackFlow> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_back_flow;
    }

    @Override
    protected void initView() {
        decimalFormat = new DecimalFormat("0.00");
        childrenId = getIntent().getIntExtra("CcChildrenId", 11);
        findViewById(R.id.iv_back).setOnClickListener(this);
        totalView = (TextView) findViewById(R.id.tv_total);
        ((EditText) findViewById(R.id.et_back_flow)).setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_bcak_flow);
        recyclerView = (RecyclerView) findViewById(R.id.rv_backflow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(BackFlowActivity.this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));
        // The list area can be swapped for loading, empty, error, permission or audit pages and
        // starts on the loading page; tapping a status page shows loading again and reloads page 1
        // with type 4.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(refreshLayout, new com.kingja.loadsir.callback.Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        loadData(4);
                    }
                });
    }

    @Override
    protected void initData() {
        // Type 1 finishes no refresh animation because none was started.
        loadData(1);
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull to refresh restarts at page 1; old rows are cleared only when the new page arrives,
        // so they stay visible if it fails.
        pageNo = 1;
        loadData(2);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // pageNo already points past the last page loaded, so it is not changed here.
        loadData(3);
    }

    // type: 1 first load, 2 pull to refresh, 3 load more, 4 reload after an error page
    private void loadData(final int type) {
        // Member and supplier ids come from stored preferences, the supplier id defaulting to 0;
        // the date bounds are empty strings when no range is set.
        GsonRequest<WBackFlow> request = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/md/supplier/returned/money", RequestMethod.POST, WBackFlow.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        map.put("cSupplierId", MyApplication.preferences.get("shops_id", 0) + "");
        map.put("cChildrenId", childrenId + "");
        map.put("PageSize", pageSize + "");
        map.put("PageNo", pageNo + "");
        map.put("start", startDate);
        map.put("end", endDate);
        requestWithParams(0, request, map, new ResultCallback<WBackFlow>() {
            @Override
            public void onSuccess(int what, Response<WBackFlow> response) {
                // Stop whichever animation this load started before looking at the body; types 2
                // and 4 also clear an earlier no-more-data state so load more works again, while
                // type 1 touches nothing.
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();

                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                } else if (type == 4) {
                    refreshLayout.resetNoMoreData();
                }
                WBackFlow back = response.get();
                if (back != null) {
                    // Any parsed body hides the status page first; the code branches below may
                    // then show another one.
                    loadService.showSuccess();
                    if ("000000".equals(back.code)) {
                        ArrayList<WBackFlow.BackFlow> data = back.getData();
                        if (data != null && data.size() > 0) {
                            // A page-1 result replaces the old rows and later pages append; e.g.
                            // after two pages of 10 rows pageNo is 3, a refresh sets it to 1, the
                            // new page clears the 20 rows, adds 10, and pageNo becomes 2.
                            if (pageNo == 1 && dataList.size() > 0) {
                                dataList.clear();
                            }
                            contentLayout.setVisibility(View.VISIBLE);
                            pageNo++;
                            dataList.addAll(data);
                            refreshAdapter();
                            // The header total is read from the first row of the page just
                            // received, not summed over dataList.
                            totalView.setText(" ¥ " + decimalFormat.format(data.get(0).getTotalMoneyZj()));
                        }
                    } else if ("1000001".equals(back.code)) {
                        if (pageNo == 1) {
                            contentLayout.setVisibility(View.GONE);
                            totalView.setText(" ¥ 0.00");
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    } else if ("119119".equals(back.code)) {
                        // Codes 119119 and 1888 post the same EventBus string event, then show the
                        // permission or the audit page.
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1888".equals(back.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }
                } else {
                    // A body that did not parse shows the error page only on a page-1 load; after
                    // a failed load more, the rows already shown stay.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WBackFlow> response) {
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                } else if (type == 4) {
                    refreshLayout.resetNoMoreData();
                }
                // On request failure only a page-1 load zeroes the total and shows the error page,
                // whose reload listener starts over with type 4.
                if (pageNo == 1) {
                    totalView.setText(" ¥ 0.00");
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true, false);
    }

    /**
     * Creates the adapter on the first successful page and afterwards only notifies it, since it
     * already holds dataList.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<WBackFlow.BackFlow>(BackFlowActivity.this, R.layout.item_backflow, dataList) {
                @Override
                protected void convert(ViewHolder holder, WBackFlow.BackFlow item, int pos) {
                    // Account line: email and real name as "email ( name )" when both are present,
                    // either one alone when the other is empty, blank when both are empty; each
                    // path sets the view, so a recycled holder never keeps an earlier row's text.
                    if (TextUtils.isEmpty(item.getToemail())) {
                        if (!TextUtils.isEmpty(item.getRealName())) {
                            TextView account = holder.getView(R.id.tv_item_backflow_account);
                            account.setText(" ( " + item.getRealName() + " )");
                        } else {
                            ((TextView) holder.getView(R.id.tv_item_backflow_account)).setText("");
                        }
                    } else if (TextUtils.isEmpty(item.getRealName())) {
                        if (!TextUtils.isEmpty(item.getToemail())) {
                            TextView account = holder.getView(R.id.tv_item_backflow_account);
                            account.setText(item.getToemail());
                        }
                    } else if (!TextUtils.isEmpty(item.getToemail()) && !TextUtils.isEmpty(item.getRealName())) {
                        TextView account = holder.getView(R.id.tv_item_backflow_account);
                        account.setText(item.getToemail() + " ( " + item.getRealName() + " )");
                    }
                    // Bank line follows the same pattern: "bank - branch" when both are present,
                    // whichever one exists otherwise, blank when neither does.
                    if (TextUtils.isEmpty(item.getBelongBank())) {
                        if (!TextUtils.isEmpty(item.getBranchName())) {
                            TextView address = holder.getView(R.id.tv_item_backflow_address);
                            address.setText(item.getBranchName());
                        } else {
                            ((TextView) holder.getView(R.id.tv_item_backflow_address)).setText("");
                        }
                    } else if (TextUtils.isEmpty(item.getBranchName())) {
                        if (!TextUtils.isEmpty(item.getBelongBank())) {
                            TextView address = holder.getView(R.id.tv_item_backflow_address);
                            address.setText(item.getBelongBank());
                        }
                    } else if (!TextUtils.isEmpty(item.getBelongBank()) && !TextUtils.isEmpty(item.getBelongBank())) {
                        TextView address = holder.getView(R.id.tv_item_backflow_address);
                        address.setText(item.getBelongBank() + " - " + item.getBranchName());
                    }
                    TextView text = holder.getView(R.id.tv_item_backflow_time);
                    text.setText(item.getApplytime());
                    TextView money = holder.getView(R.id.tv_item_backflow_money);
                    // Same two-decimal format as the header total.
                    money.setText("¥ " + decimalFormat.format(item.getCashfee()));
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_back_flow:
                // Passes the current bare dates so the search screen opens on the active range;
                // its result arrives in onActivityResult under request code 0.
                Intent intent = new Intent(BackFlowActivity.this, BackFlowSearchActivity.class);
                intent.putExtra("record_start_h", startDisplay);
                intent.putExtra("record_end_h", endDisplay);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is set by BackFlowSearchActivity when a date range is confirmed
        if (222 == resultCode) {
            // An empty or missing value clears that bound; otherwise a start of D becomes "D
            // 00:00:00" and an end of D becomes "D 23:59:59", so both whole days are covered.
            String start = data.getStringExtra("start");
            String end = data.getStringExtra("end");
            startDisplay = start;
            endDisplay = end;
            if (!TextUtils.isEmpty(start)) {
                startDate = start + " 00:00:00";
            } else {
                startDate = "";
            }
            if (!TextUtils.isEmpty(end)) {
                endDate = end + " 23:59:59";
            } else {
                endDate = "";
            }
            // A new filter restarts paging and shows the loading page; type 1 is used because no
            // refresh animation is running.
            pageNo = 1;
            loadService.showCallback(LoadingCallback.class);
            loadData(1);
        }
    }

}
