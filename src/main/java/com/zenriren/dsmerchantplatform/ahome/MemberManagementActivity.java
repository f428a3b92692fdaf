/*
 * Shows a paged, pull-to-refresh list of members bound to the stored shop, filtered by an optional
 * date range and mobile number chosen on a search screen. loadMembers posts the filters and
 * pageNo, and its callbacks use a mode code to finish the matching refresh gesture, append the
 * page and advance pageNo. pageNo is shared state, so every path that wants a fresh list sets it
 * to 1 before calling. LoadSir covers the refresh layout with loading, empty or error views.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WManaGeMentBean;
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

public class MemberManagementActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {

    private TextView numberText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonAdapter<WManaGeMentBean.ManaGeMentBean> adapter;
    /**
     * Sent as cChildrenId; 36 when the intent carries no "GcChildrenId".
     */
    private int childrenId;
    private LoadService loadService;
    private int pageSize = 10;
    /**
     * Next page to request. It only advances after a successful non-empty page.
     */
    private int pageNo = 1;
    /**
     * startTime, endTime and mobile are sent as "start", "end" and "mobile"; an empty string means
     * no filter.
     */
    private String startTime = "";
    private String endTime = "";
    private String mobile = "";
    /**
     * Backing list handed to the adapter and changed in place, so notifyDataSetChanged() picks up
     * the changes.
     */
    private ArrayList<WManaGeMentBean.ManaGeMentBean> members = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isFirstPage = true;
    /**
     * Raw dates from the search screen, handed back to it to prefill; startTime and endTime hold
     * the same dates with a time of day appended.
     */
    private String startDate = "";
    private String endDate = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_membermanagement;
    }

    @Override
    protected void initView() {
        childrenId = getIntent().getIntExtra("GcChildrenId", 36);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.et_back_flow).setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.tv_number);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_water_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));

        // Starts on the loading view until the first response replaces it.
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
                        // Reloading from the error or empty view restarts at page 1 and uses mode
                        // 4.
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        loadMembers(4);
                    }
                });
    }

    @Override
    protected void initData() {
        loadMembers(1);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadMembers(3);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        // Clears the no-more-data state so load more works again; it is cleared again when the
        // request ends.
        refreshLayout.resetNoMoreData();
        loadMembers(2);
    }

    /**
     * mode is 1 for the first load, 2 for pull-to-refresh, 3 for load more and 4 for a reload or a
     * new search; it only decides which refresh-layout state gets reset.
     */
    private void loadMembers(final int mode) {
        String url = "https://api.merchant.example/merchant-app/app/v1/md/supplier/member/management";
        GsonRequest<WManaGeMentBean> request = new GsonRequest<>(url, RequestMethod.POST, WManaGeMentBean.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cSupplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        hashMap.put("cChildrenId", "" + childrenId);
        hashMap.put("PageSize", "" + pageSize);
        hashMap.put("PageNo", "" + pageNo);
        hashMap.put("start", startTime);
        hashMap.put("end", endTime);
        hashMap.put("mobile", mobile);
        requestWithParams(0, request, hashMap, new ResultCallback<WManaGeMentBean>() {
            @Override
            public void onSuccess(int what, Response<WManaGeMentBean> response) {
                WManaGeMentBean bean = response.get();
                // Only the gesture that started this request is finished; mode 1 needs nothing.
                if (mode == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    refreshLayout.finishLoadmore();
                } else if (mode == 4) {
                    refreshLayout.resetNoMoreData();
                }

                if (bean != null) {
                    if ("000000".equals(bean.code)) {
                        loadService.showSuccess();
                        ArrayList<WManaGeMentBean.ManaGeMentBean> data = bean.getData();
                        if (data != null && data.size() > 0) {
                            // Old rows are cleared only once a fresh first page arrives, so a
                            // failed or empty refresh leaves the list as it was.
                            if (pageNo == 1 && members.size() > 0) {
                                members.clear();
                            }
                            // For example, after page 1 succeeds pageNo becomes 2, so the next
                            // load more asks for page 2.
                            pageNo++;
                            members.addAll(data);
                            refreshList();
                            numberText.setVisibility(View.VISIBLE);
                            // The header count is read from the first row of the page just
                            // received.
                            numberText.setText("会员数 : " + data.get(0).getTotalMoneyZj() + " (人)");
                        }

                    } else if ("1000001".equals(bean.code)) {
                        if (pageNo == 1) {
                            numberText.setVisibility(View.GONE);
                            loadService.showCallback(EmptyCallback.class);
                            numberText.setText("会员数 : 0 (人)");
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    } else {
                        // Any other code shows the empty view whatever page was asked for.
                        loadService.showCallback(EmptyCallback.class);
                        numberText.setText("会员数 : 0 (人)");
                    }
                } else {
                    // An unparsed body only replaces the screen on the first page; later pages
                    // keep the rows already shown.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WManaGeMentBean> response) {
                if (mode == 2) {
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    refreshLayout.finishLoadmore();
                } else if (mode == 4) {
                    refreshLayout.resetNoMoreData();
                }
                // pageNo is unchanged on failure, so the next load more asks for the same page
                // again.
                if (pageNo == 1) {
                    numberText.setText("会员数 : 0 (人)");
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true,false);
    }

    private void refreshList() {
        // Created on the first non-empty page and bound to members; later pages only need a
        // notify.
        if (adapter == null) {
            adapter = new CommonAdapter<WManaGeMentBean.ManaGeMentBean>(this, R.layout.item_management_search, members) {
                @Override
                protected void convert(ViewHolder holder, WManaGeMentBean.ManaGeMentBean data, int position) {
                    ((TextView) holder.getView(R.id.tv_item_water_transaction_number)).setText(data.getMemberMobile());
                    ((TextView) holder.getView(R.id.tv_item_water_phone)).setText("姓名:" + data.getMemberRealName());
                    ((TextView) holder.getView(R.id.tv_item_water_type)).setText("绑定时间:" + data.getUpdateDateTime());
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
                //跳转出化搜索界面
                Intent intent = new Intent(this, MemberManagementSearchActivity.class);
                intent.putExtra("record_start_t", startDate);
                intent.putExtra("record_end_t", endDate);
                intent.putExtra("record_phone_t", mobile);
                // The search screen answers through onActivityResult with result code 111.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 is treated as a search; any other result leaves the filters as they
        // are.
        if (111 == resultCode) {
            //搜索
            String start = data.getStringExtra("start");
            String end = data.getStringExtra("end");
            String phone = data.getStringExtra("phone");
            startDate = start;
            endDate = end;
            if (!TextUtils.isEmpty(start)) {
                // A start date X becomes "X 00:00:00" and an end date Y becomes "Y 23:59:59", so
                // both whole days are included.
                startTime = start + " 00:00:00";
            } else {
                startTime = "";
            }
            if (!TextUtils.isEmpty(end)) {
                endTime = end + " 23:59:59";
            } else {
                endTime = "";
            }
            mobile = phone;
            // A new search restarts at page 1 in mode 4, which also re-enables load more.
            pageNo = 1;
            loadMembers(4);
        }
    }
}
