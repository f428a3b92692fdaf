/*
 * Shows a paged, pull-to-refresh list of the supplier's activities and opens a records page for a
 * tapped one. initView wires the refresh layout and puts a LoadSir state view over it; initData
 * then makes the first loadData call. Each loadData posts the shop code, pageSize and pageNo, and
 * its callback either replaces (page 1) or extends the activities list, advances pageNo and builds
 * or notifies the adapter. Refresh and reload reset pageNo to 1 before loading, while load-more
 * reuses the already advanced pageNo.
 */
package com.zenriren.dsmerchantplatform.ahome.business;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WActivityList;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both SmartRefresh listeners itself, so the refresh layout calls back into onRefresh
 * and onLoadmore below.
 */
public class BusinessActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private CommonAdapter<WActivityList.ActivityList> adapter;
    private LoadService loadService;
    /**
     * Sent with every request as PageSize.
     */
    private int pageSize = 10;
    /**
     * Next page to request, 1-based. It is advanced only after a non-empty page arrives, so after
     * the first successful page it holds 2 and a load-more asks for page 2.
     */
    private int pageNo = 1;
    /**
     * The same list instance is given to the adapter and only changed in place with clear and
     * addAll, never reassigned.
     */
    private ArrayList<WActivityList.ActivityList> activities = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business;
    }    //---------------------------------------初始化视图-----------------------------------------------

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_xchangeprizes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessActivity.this, RecordOfExchangeActicity.class);
                startActivity(intent);
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_water_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));
        // LoadSir wraps refreshLayout, so the loading, empty, error, permission and audit pages
        // replace the whole list area; it starts in the loading state until loadData reports back.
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
                        // A retry from the error or empty page restarts paging from the first
                        // page.
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        loadData();
                    }
                });
    }    //--------------------------初始化数据-----------------------------------------------------

    @Override
    protected void initData() {
        loadData();
    }    //----------------------------------------获取网络数据----------------------------------------------

    private void loadData() {
        //创建一个请求对象
        GsonRequest<WActivityList> request = new GsonRequest<WActivityList>("https://api.merchant-platform.example/mall-app/app/v1/md/supplier/activityList", RequestMethod.POST, WActivityList.class);

        HashMap<String, String> param = new HashMap<>();
        // Concatenating with a string turns whatever is stored under shops_code into text for the
        // request map.
        param.put("supplierNo", "" + MyApplication.preferences.get("shops_code", ""));

        param.put("PageSize", "" + pageSize);

        param.put("PageNo", "" + pageNo);
        //调用requestWithParams方法请求
        requestWithParams(0, request, param, new ResultCallback<WActivityList>() {
            @Override
            public void onSuccess(int what, Response<WActivityList> response) {
                //隐藏加载中
                if (refreshLayout.isShown()) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
                WActivityList activityList = response.get();
                // The success view is shown first so the empty or error states set below can
                // replace it.
                loadService.showSuccess();
                if (activityList != null) {
                    ArrayList<WActivityList.ActivityList> data = activityList.data;
                    if (data != null && data.size() > 0) {
                        // On page 1 (initial load, refresh or reload) the old rows are dropped, so
                        // the list is replaced rather than appended.
                        if (pageNo == 1) {
                            if (activities.size() > 0) {
                                activities.clear();
                            }
                        }
                        pageNo++;
                        activities.addAll(data);

                        refreshAdapter();
                    } else {
                        // An empty page 1 means there are no activities; an empty later page means
                        // the previous one was the last, so load-more stays off until onRefresh
                        // calls resetNoMoreData.
                        if (pageNo == 1) {
                            //显示数据为空
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null body only changes the screen on page 1; later pages keep the rows
                    // already shown.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WActivityList> response) {
                //隐藏加载中
                if (refreshLayout.isShown()) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
                // A failed later page leaves the loaded rows visible; only a failed first page
                // switches to the error view.
                if (pageNo == 1) {
                    //显示错误页
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true, false);
    }    //-----------------------------------------刷新适配器-------------------------------------------

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        // The adapter is built on the first non-empty page and bound to activities; later pages
        // only notify it.
        if (adapter == null) {
            adapter = new CommonAdapter<WActivityList.ActivityList>(this, R.layout.item_activitylist, activities) {
                @Override
                protected void convert(ViewHolder holder, final WActivityList.ActivityList activity, int position) {
                    ((TextView) holder.getView(R.id.tv_name)).setText(activity.activityName);
                    ((TextView) holder.getView(R.id.tv_time)).setText("活动时间:" + activity.startTime + " 至" + activity.endTime);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BusinessActivity.this, PrizeParticipateActivity.class);
                            // The id travels as a String extra, which PrizeParticipateActivity
                            // reads back with getStringExtra.
                            intent.putExtra("activityId", "" + activity.id);
                            startActivity(intent);
                        }
                    });
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }    //-----------------------------------------加载更多与刷新-------------------------------------------

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Uses the current pageNo, which already points one past the last loaded page.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageNo = 1;
        // Re-enables load-more after an earlier finishLoadmoreWithNoMoreData.
        refreshlayout.resetNoMoreData();
        loadData();
    }
}
