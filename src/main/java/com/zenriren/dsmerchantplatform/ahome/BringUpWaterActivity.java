/*
 * Shows a paged list of money records for the stored supplier and a child account, each row with
 * an arrival state, account, bank, time and amount, plus a header total, pull to refresh and load
 * more. initView wires the views and wraps the refresh layout in a LoadSir LoadService; initData,
 * onRefresh, onLoadmore and the reload handler all call loadData, whose type argument says which
 * refresh animation to finish. The shared pageNo field is reset to 1 by callers for a fresh list
 * and advanced by loadData only after a non-empty page arrives. dataList is handed to the adapter
 * once and changed in place, and refreshAdapter then notifies the adapter.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WBringUpWater;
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
import com.zenriren.dsmerchantplatform.view.MyLinearLayoutManager;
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

public class BringUpWaterActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    private LoadService loadService;
    private DecimalFormat decimalFormat;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<WBringUpWater.BringUpWater> adapter;
    private TextView totalView;
    private LinearLayout contentLayout;
    /**
     * Read from the launching intent in initView, with 30 used when the extra is absent.
     */
    private int childrenId;
    private int pageSize = 10;
    /**
     * Next page to request, counted from 1; reset by refresh and reload, advanced only after a
     * non-empty page, so a failed load more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Backing list given to the adapter by reference and changed in place.
     */
    private ArrayList<WBringUpWater.BringUpWater> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bringupwater;
    }

    @Override
    protected void initView() {
        childrenId = getIntent().getIntExtra("HcChildrenId", 30);
        decimalFormat = new DecimalFormat("0.00");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_bringupwater);
        totalView = (TextView) findViewById(R.id.tv_total);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_bringupwater);
        recyclerView.addItemDecoration(new DividerItemDecoration2(BringUpWaterActivity.this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // The list area can be swapped for loading, empty, error, permission or audit pages and
        // starts on loading; a reload here uses type 1, so it finishes no animation and does not
        // clear a no-more-data state.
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
                        loadData(1);
                    }
                });
    }

    @Override
    protected void initData() {
        // Type 1 touches no refresh animation because none was started.
        loadData(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh restarts at page 1; old rows are cleared only when the new page arrives.
        pageNo = 1;
        loadData(2);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // pageNo already points past the last page loaded.
        loadData(3);
    }

    // type: 1 first load or reload, 2 pull to refresh, 3 load more
    private void loadData(final int type) {
        // Same member, supplier, child and paging parameters as a list request, with no date
        // bounds.
        GsonRequest<WBringUpWater> request = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/md/supplier/deposit/money", RequestMethod.POST, WBringUpWater.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", MyApplication.preferences.get("member_id", ""));
        map.put("cSupplierId", MyApplication.preferences.get("shops_id", 0) + "");
        map.put("cChildrenId", "" + childrenId);
        map.put("PageSize", pageSize + "");
        map.put("PageNo", pageNo + "");
        requestWithParams(0, request, map, new ResultCallback<WBringUpWater>() {
            @Override
            public void onSuccess(int what, Response<WBringUpWater> response) {
                // Finish the animation this load started; a refresh also clears an earlier
                // no-more-data state so load more works again.
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();

                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                }
                WBringUpWater bring = response.get();
                // The status page is hidden before the null check; a body that did not parse then
                // shows the error page only on a page-1 load.
                loadService.showSuccess();
                if (bring != null) {
                    if ("000000".equals(bring.code)) {
                        ArrayList<WBringUpWater.BringUpWater> data = bring.getData();
                        if (data != null && data.size() > 0) {
                            // A page-1 result replaces the old rows and later pages append; e.g.
                            // with 10 rows per page, after the first page pageNo is 2 and load
                            // more appends rows 11 to 20 and moves it to 3.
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
                    } else if ("1000001".equals(bring.code)) {
                        // With code 1000001 a page-1 load hides the list, zeroes the total and
                        // shows the empty page; a later page instead marks the end so load more
                        // stops.
                        if (pageNo == 1) {
                            contentLayout.setVisibility(View.GONE);
                            totalView.setText(" ¥ 0.00");
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    } else if ("119119".equals(bring.code)) {
                        // Codes 119119 and 1888 post the same EventBus string event, then show the
                        // permission or the audit page.
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1888".equals(bring.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }
                } else {
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WBringUpWater> response) {
                if (type == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (type == 3) {
                    refreshLayout.finishLoadmore();
                }
                // On request failure only a page-1 load zeroes the total and shows the error page;
                // the reload listener then starts over from page 1.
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
            adapter = new CommonAdapter<WBringUpWater.BringUpWater>(BringUpWaterActivity.this, R.layout.item_bringupwater, dataList) {
                @Override
                protected void convert(ViewHolder holder, WBringUpWater.BringUpWater item, int pos) {
                    TextView arrival = holder.getView(R.id.tv_item_arrival);
                    // State 1 gets a green label, states 0 and 2 get red labels with different
                    // text, and any other value leaves the label as it was.
                    if (1 == item.getState()) {
                        arrival.setTextColor(mContext.getResources().getColor(R.color._1ca455));
                        arrival.setText("已到账");
                    } else if (item.getState() == 0) {
                        arrival.setTextColor(mContext.getResources().getColor(R.color._fb0000));
                        arrival.setText("未到账");
                    } else if (2 == item.getState()) {
                        arrival.setTextColor(mContext.getResources().getColor(R.color._fb0000));
                        arrival.setText("驳回");
                    }
                    TextView account = holder.getView(R.id.tv_item_backflow_account);
                    // Account and bank lines always use the full "email ( name )" and
                    // "bank-branch" forms, with no check for empty parts.
                    account.setText(item.getToemail() + " ( " + item.getRealName() + " )");
                    TextView address = holder.getView(R.id.tv_item_backflow_address);
                    address.setText(item.getBelongBank() + "-" + item.getBranchName());
                    TextView text = holder.getView(R.id.tv_item_backflow_time);
                    text.setText(item.getApplytime());
                    TextView money = holder.getView(R.id.tv_item_backflow_money);
                    // Same two-decimal format as the header total, e.g. 3 becomes 3.00.
                    money.setText("¥ " + decimalFormat.format(item.getCashfee()));
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            Logger.e("AAA" + adapter.getItemCount());
        }
    }
}
