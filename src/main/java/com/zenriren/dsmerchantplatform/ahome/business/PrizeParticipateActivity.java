/*
 * Shows two paged lists for one activity, participation records and prize records, switched by a
 * TabLayout and sharing one list and adapter. The activity id comes from the launching Intent, and
 * the selected tab maps to type "2" or "1", which is sent with each request and also decides how
 * convert fills each row. loadData takes a mode (1 initial, 2 refresh, 3 load more, 4 tab switch
 * or reload) that picks which refresh-layout calls end the request. isReady, isTabSwitching and
 * tab clickability are changed before a request and restored in both callbacks, so a tab selection
 * starts no load while isReady is false.
 */
package com.zenriren.dsmerchantplatform.ahome.business;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WActivityDetailLis;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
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
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PrizeParticipateActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private CommonAdapter<WActivityDetailLis.ActivityDetailLis> adapter;
    private int pageSize = 10;
    private int pageNo = 1;
    private String activityId;
    /**
     * Record type sent to the server and read by convert: "2" for the participation tab at
     * position 0, "1" for the prize tab at position 1. It starts as "2" to match the first tab.
     */
    private String type = "2";
    private ArrayList<WActivityDetailLis.ActivityDetailLis> activities = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * Set by a tab selection and cleared when a request ends; its value at the moment loadData
     * runs is passed as the last argument to requestWithParams.
     */
    private boolean isTabSwitching = false;
    private LoadService loadService;
    private SmartRefreshLayout refreshLayout;
    /**
     * Gate for onTabSelected: while false, a selection still resets pageNo but starts no request
     * and leaves type unchanged.
     */
    private boolean isReady = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prizeparticipate;
    }    //---------------------------------------初始化视图-----------------------------------------------

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read as a String, matching how BusinessActivity puts it, and sent unchanged with every
        // request.
        activityId = getIntent().getStringExtra("activityId");
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("参与记录"));
        tabLayout.addTab(tabLayout.newTab().setText("中奖记录"));
        // The TabLayout's first child is its tab strip; dividers are drawn between the tab views
        // inside it, and setTabsClickable walks the same child.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //设置分割线
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));
        // LoadSir wraps refreshLayout, so the state pages cover the list area; it shows loading
        // until the first callback arrives.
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
                        // A retry clears all request flags, unlocks the tabs and reloads page 1 of
                        // the current type as a mode-4 request.
                        setTabsClickable(true);
                        isTabSwitching = false;
                        isReady = true;
                        pageNo = 1;
                        loadData(4);
                    }
                });
    }    //--------------------------初始化数据-----------------------------------------------------

    @Override
    protected void initData() {
        // Mode 1 ends no refresh-layout action in the callbacks, since no refresh or load-more is
        // running for the first load.
        loadData(1);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // pageNo is reset even when isReady is false and no request follows.
                isTabSwitching = true;
                pageNo = 1;
                if (isReady) {
                    isReady = false;
                    switch (tab.getPosition()) {
                        case 0:
                            type = "2";
                            break;
                        case 1:
                            type = "1";
                            break;
                    }
                    // Mode 4 clears the no-more-data state when the request ends, because a new
                    // type starts a fresh list.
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
    public void onLoadmore(RefreshLayout refreshlayout) {
        //加载更多时设置TabLayout不可点击, 请求结束后恢复
        setTabsClickable(false);
        //Tab切换
        updateTabSelection();
        // These flags are set only after updateTabSelection, so any onTabSelected it triggers
        // still sees the previous isReady value.
        isReady = true;
        isTabSwitching = false;
        // Load-more keeps pageNo, which already points to the next page; the tabs stay locked
        // until a callback unlocks them.
        loadData(3);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //设置TabLayout可点击
        setTabsClickable(true);
        //Tab切换
        updateTabSelection();
        isReady = true;
        isTabSwitching = false;
        // Refresh restarts at page 1 and clears no-more-data before the request; mode 2 clears it
        // again when the request ends.
        pageNo = 1;
        refreshlayout.resetNoMoreData();
        loadData(2);
    }

    /**
     * 切换Tab
     */
    private void updateTabSelection() {
        // Selects the tab that matches type; if that tab is already selected, TabLayout reports a
        // reselect, which the listener ignores.
        if (type.equals("2")) {
            tabLayout.getTabAt(0).select();
        } else if (type.equals("1")) {
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * 设置TabLayout中各Tab的可点击性
     *
     * @param isEnabled false为不可点击，true为可点击
     */
    private void setTabsClickable(boolean isEnabled) {
        // Each child of the tab strip is one tab view, two here; null children are skipped.
        LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
        //循环TabLayout中的控件，设置其可点击性
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(isEnabled);
            }
        }
    }

    private void loadData(final int mode) {
        // Only first-page loads lock the tabs here; load-more locks them itself in onLoadmore.
        if (pageNo == 1) {
            //加载第一页时设置TabLayout不可点击
            setTabsClickable(false);
        }
        //创建一个请求对象
        GsonRequest<WActivityDetailLis> request = new GsonRequest<WActivityDetailLis>("https://api.merchant-platform.example/mall-app/app/v1/md/supplier/activityDetailList", RequestMethod.POST, WActivityDetailLis.class);

        HashMap<String, String> param = new HashMap<>();
        param.put("activityId", "" + activityId);

        param.put("PageSize", "" + pageSize);

        param.put("PageNo", "" + pageNo);

        // type is read when the request is built, so it must be set before loadData is called.
        param.put("type", type);
        //调用requestWithParams方法请求
        requestWithParams(0, request, param, new ResultCallback<WActivityDetailLis>() {
            @Override
            public void onSuccess(int what, Response<WActivityDetailLis> response) {
                //请求完成，恢复Tab可点击
                setTabsClickable(true);
                // Tabs and flags are restored first, so every successful response unlocks
                // switching whatever its content.
                isReady = true;
                isTabSwitching = false;
                // Mode 1 matches no branch; 2 ends the refresh, 3 ends the load-more and 4 only
                // clears the no-more-data flag.
                if (mode == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    refreshLayout.finishLoadmore();
                } else if (mode == 4) {
                    refreshLayout.resetNoMoreData();
                }
                loadService.showSuccess();
                WActivityDetailLis activityList = response.get();
                if (activityList != null) {
                    ArrayList<WActivityDetailLis.ActivityDetailLis> data = activityList.data;
                    if (data != null && data.size() > 0) {

                        Logger.e(data.toString());
                        // Page 1 replaces the rows, so after a tab switch the list holds only the
                        // new type's records.
                        if (pageNo == 1) {
                            if (activities.size() > 0) {
                                activities.clear();
                            }
                        }
                        pageNo++;
                        activities.addAll(data);

                        refreshAdapter();
                    } else {
                        // An empty page 1 shows the empty view; an empty later page ends load-more
                        // until a refresh or tab switch resets it.
                        if (pageNo == 1) {
                            //显示数据为空
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null body only shows the error view on page 1; later pages keep the rows
                    // already loaded.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WActivityDetailLis> response) {
                //刷新完毕
                if (mode == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    refreshLayout.finishLoadmore();
                } else if (mode == 4) {
                    refreshLayout.resetNoMoreData();
                }
                if (pageNo == 1) {
                    //显示错误页
                    loadService.showCallback(ErrorCallback.class);
                }
                setTabsClickable(true);
                isReady = true;
                isTabSwitching = false;
            }
        }, true, isTabSwitching);
    }


    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        if (adapter == null) {
            // Built once; convert reads the current type on every bind, so after a tab switch the
            // same adapter lays rows out in the other format.
            adapter = new CommonAdapter<WActivityDetailLis.ActivityDetailLis>(this, R.layout.item_activitydetaillist, activities) {
                @Override
                protected void convert(ViewHolder holder, WActivityDetailLis.ActivityDetailLis activity, int position) {
                    ((TextView) holder.getView(R.id.tv_name)).setText("活动名称: " + activity.activityName);
                    if (type.equals("2")) {
                        ((TextView) holder.getView(R.id.tv_prize_name)).setText("会员名称: " + activity.memberName);
                        ((TextView) holder.getView(R.id.tv_user_name)).setText("活动时间: " + activity.startTime + "~" + activity.endTime);
                        // Participation rows hide these views explicitly because recycled holders
                        // may still show them from a prize row.
                        holder.getView(R.id.tv_time_).setVisibility(View.GONE);
                        holder.getView(R.id.tv_state).setVisibility(View.GONE);
                        ((TextView) holder.getView(R.id.tv_time)).setText("参与时间: " + activity.createTime);
                        holder.getView(R.id.v_prize).setVisibility(View.GONE);
                        holder.getView(R.id.tv_prizecode).setVisibility(View.GONE);
                    } else if (type.equals("1")) {
                        ((TextView) holder.getView(R.id.tv_prize_name)).setText("奖品名称: " + activity.prizeName);
                        ((TextView) holder.getView(R.id.tv_user_name)).setText("会员名称: " + activity.memberName);
                        // Prize rows make the views visible again since a recycled holder may have
                        // hidden them in participation format.
                        holder.getView(R.id.tv_time_).setVisibility(View.VISIBLE);
                        ((TextView) holder.getView(R.id.tv_time_)).setText("活动时间: " + activity.startTime + "-" + activity.endTime);
                        holder.getView(R.id.tv_state).setVisibility(View.VISIBLE);
                        // received 0 means unclaimed and 1 means claimed; only claimed rows show
                        // the prize code line.
                        if (activity.received == 0) {
                            ((TextView) holder.getView(R.id.tv_state)).setText("状态: 未领取");
                            ((TextView) holder.getView(R.id.tv_time)).setText("时间: " + activity.createTime);
                            holder.getView(R.id.v_prize).setVisibility(View.GONE);
                            holder.getView(R.id.tv_prizecode).setVisibility(View.GONE);
                        } else if (activity.received == 1) {
                            ((TextView) holder.getView(R.id.tv_state)).setText("状态: 已领取");
                            ((TextView) holder.getView(R.id.tv_time)).setText("中奖时间: " + activity.createTime);
                            holder.getView(R.id.v_prize).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_prizecode).setVisibility(View.VISIBLE);
                            ((TextView) holder.getView(R.id.tv_prizecode)).setText("兑奖金码: " + activity.prizeCode);
                        }
                    }
                }

            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
