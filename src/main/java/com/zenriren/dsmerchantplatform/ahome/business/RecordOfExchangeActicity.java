/*
 * Shows a merchant's redemption records in a paged pull-to-refresh list and lets the merchant look
 * up a redeem code, then confirm it. The requestExchangeList method posts the supplier id and page
 * to the list endpoint and adds each page to exchangeList, which the adapter displays; pageNo
 * moves forward only after a page that has data. Tapping exchange calls requestActivityInfo, which
 * opens a prize popup; confirming in that popup posts the same code for checking and, on success,
 * reloads from page 1. The flags canQuery and canCheck stop a lookup or a confirm from being sent
 * while one is still pending, and loadService swaps loading, empty and error views over the
 * refresh layout.
 */
package com.zenriren.dsmerchantplatform.ahome.business;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WExchange;
import com.zenriren.dsmerchantplatform.ahome.bean.WInquiringPrizes;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.EmptyCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.KeyboardHelper;
import com.zenriren.dsmerchantplatform.util.WindowAlphaUtil;
import com.zenriren.dsmerchantplatform.view.AddressPopupWindow;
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
 * 兑换记录
 */
public class RecordOfExchangeActicity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadService loadService;
    private CommonAdapter<WExchange.Exchange> adapter;
    /**
     * Fixed page size sent as PageSize on every list request.
     */
    private int pageSize = 10;
    /**
     * The next page to request, starting at 1. It goes up only after a page with data arrives, and
     * refresh, reload and a confirmed check reset it to 1.
     */
    private int pageNo = 1;
    /**
     * The adapter is built over this same list object, so it must be changed in place with clear
     * and addAll, never reassigned, or the view stops tracking it.
     */
    private ArrayList<WExchange.Exchange> exchangeList = new ArrayList<>();//兑换记录
    /**
     * Set from the input on each exchange tap and read later by both the lookup and the confirm
     * request, so clearing it changes what a pending confirm sends.
     */
    private String redeemCode;//兑换码
    private EditText redeemCodeEditText;
    /**
     * False while a lookup request is in flight; both of its callbacks set it back to true.
     */
    private boolean canQuery = true;
    /**
     * Same guard for the confirm request fired from the popup's OK button.
     */
    private boolean canCheck = true;
    /**
     * Created lazily on the first successful lookup and reused after that, together with
     * popupView.
     */
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Anchor view for centring the prize popup.
     */
    private LinearLayout rootLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recordodexchange;
    }

    @Override
    protected void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_record);
        findViewById(R.id.iv_back).setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_water_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee), false, false));
        redeemCodeEditText = (EditText) findViewById(R.id.et_redeem_code);
        findViewById(R.id.tv_exchange).setOnClickListener(this);
        // LoadingCallback is the default, so the list area shows loading until the first response
        // calls showSuccess or swaps in the empty or error view.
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
                        // Reload goes back to page 1 so the response replaces the list instead of
                        // adding to it.
                        loadService.showCallback(LoadingCallback.class);
                        pageNo = 1;
                        requestExchangeList();
                    }
                });
    }

    @Override
    protected void initData() {
        requestExchangeList();
    }

    /**
     * 获取兑换记录列表
     */
    private void requestExchangeList() {
        GsonRequest<WExchange> request = new GsonRequest<>("https://api.shop.example/merchant-app/app/v1/md/supplier/SupplierActivityController/activityPriceList", RequestMethod.POST, WExchange.class);
        HashMap<String, String> params = new HashMap<>();
        // The supplier id comes from the stored shops_id preference and is 0 when that key was
        // never saved.
        params.put("supplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        params.put("PageSize", "" + pageSize);
        params.put("PageNo", "" + pageNo);
        requestWithParams(0, request, params, new ResultCallback<WExchange>() {
            @Override
            public void onSuccess(int what, Response<WExchange> response) {

                // Both finish calls are made because either a pull-to-refresh or a load-more may
                // have started this request.
                if (refreshLayout.isShown()) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
                WExchange w = response.get();
                // The success view is shown first; the branches below may then replace it with the
                // empty or error view.
                loadService.showSuccess();
                if (w != null) {
                    ArrayList<WExchange.Exchange> data = w.data;
                    if (data != null && data.size() > 0) {
                        // Only page 1 clears old records. Example: after pages 1 and 2 (20 items,
                        // pageNo 3), a refresh sets pageNo to 1; a 10-item reply clears the list,
                        // leaves 10 items and sets pageNo to 2.
                        if (pageNo == 1 && exchangeList.size() > 0) {
                            exchangeList.clear();
                        }
                        // Advanced before the adapter refresh, so the next load-more asks for the
                        // page after this one.
                        pageNo++;
                        exchangeList.addAll(data);
                        refreshAdapter();
                    } else {
                        // An empty first page shows the empty view, while an empty later page
                        // marks the footer as having no more data. Since pageNo starts at 1, the
                        // second test holds whenever the first fails.
                        if (pageNo == 1) {
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null body only shows the error view on page 1; on later pages the records
                    // already loaded stay visible.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WExchange> response) {

                if (refreshLayout.isShown()) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
                // Same rule as for a null body: a failed load-more leaves the current list in
                // place.
                if (pageNo == 1) {
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true, false);
    }

    /**
     * Builds the adapter the first time data arrives and only notifies it on later pages, so
     * appended and cleared items both show through the shared exchangeList.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<WExchange.Exchange>(this, R.layout.item_recordofexchange, exchangeList) {
                @Override
                protected void convert(ViewHolder holder, WExchange.Exchange exchange, int position) {
                    ((TextView) holder.getView(R.id.tv_name)).setText("活动名称: " + exchange.activityName);
                    ((TextView) holder.getView(R.id.tv_prize_name)).setText("奖品名称: " + exchange.prizeName);
                    ((TextView) holder.getView(R.id.tv_user_name)).setText("会员名称: " + exchange.memberName);
                    // Only received values 0 and 1 set the state label.
                    if (exchange.received == 0) {
                        ((TextView) holder.getView(R.id.tv_state)).setText("状态: 未领取");
                    } else if (exchange.received == 1) {
                        ((TextView) holder.getView(R.id.tv_state)).setText("状态: 已领取");
                    }
                    ((TextView) holder.getView(R.id.tv_time)).setText("活动时间: " + exchange.createTime);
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
            case R.id.tv_exchange:
                // Trimmed, so input made only of spaces counts as empty and gets the prompt toast.
                redeemCode = redeemCodeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(redeemCode)) {
                    /** 请求活动信息 **/
                    if (canQuery) {
                        requestActivityInfo();
                    }
                } else {
                    showToast("请输入兑换码");
                }
                // The keyboard is hidden in every branch, including the empty-input case.
                KeyboardHelper.hideKeyboard(this, redeemCodeEditText);
                break;
        }
    }

    /**
     * 请求活动信息
     */
    private void requestActivityInfo() {
        // Cleared before sending; onSuccess and onFailure both set it back, whatever the response
        // holds.
        canQuery = false;
        GsonRequest<WInquiringPrizes> request = new GsonRequest<>("https://api.shop.example/merchant-app/app/v1/md/supplier/SupplierActivityController/lookActivity", RequestMethod.POST, WInquiringPrizes.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        params.put("activityNo", "" + redeemCode);
        requestWithParams(0, request, params, new ResultCallback<WInquiringPrizes>() {
            @Override
            public void onSuccess(int what, Response<WInquiringPrizes> response) {
                canQuery = true;
                WInquiringPrizes wInquiringPrizes = response.get();
                if (wInquiringPrizes != null) {
                    // Only the "000000" code opens the popup; "1000001" shows the server's error
                    // message and clears the code, and any other code changes nothing.
                    if (wInquiringPrizes.code.equals("000000")) {
                        WInquiringPrizes.InquiringPrizes prizes = wInquiringPrizes.data;
                        if (prizes != null) {
                            // If the popup is already showing, a successful lookup closes it and
                            // restores the window instead of showing the new prize.
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                WindowAlphaUtil.restoreBackground(RecordOfExchangeActicity.this, 1f);
                            } else {
                                showPrizePopup(prizes);
                                // The window is dimmed to 0.47 alpha after the popup is shown;
                                // every dismiss path sets it back to 1.
                                WindowAlphaUtil.dimBackground(RecordOfExchangeActicity.this, 0.47f);
                            }
                        }
                    } else if (wInquiringPrizes.code.equals("1000001")) {
                        showToast("" + wInquiringPrizes.errorMessage);
                        redeemCode = "";
                        redeemCodeEditText.setText("");
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WInquiringPrizes> response) {
                canQuery = true;
            }
        }, true, false);
    }

    /**
     * Inflates and configures the popup only once, fills its labels from the given prize each
     * time, then shows it centred on the screen.
     */
    private void showPrizePopup(final WInquiringPrizes.InquiringPrizes prizes) {
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.pop_prizedetails, null);
            popupWindow = new AddressPopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            // The popup is not focusable but is touchable and closes on outside touches, which
            // then go through the dismiss listener below.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.update();
        }
        ((TextView) popupView.findViewById(R.id.tv_name)).setText("活动名称: " + prizes.activityName);
        ((TextView) popupView.findViewById(R.id.tv_prize_name)).setText("奖品名称: " + prizes.prizeName);
        ((TextView) popupView.findViewById(R.id.tv_user_name)).setText("会员名称: " + prizes.memberName);
        ((TextView) popupView.findViewById(R.id.tv_state)).setText("会员手机号: " + prizes.memberMobile);
        ((TextView) popupView.findViewById(R.id.tv_time)).setText("中奖时间: " + prizes.createTime);
        // Listeners are attached again on each show; the OK handler sends the current redeemCode
        // field, not a value taken from prizes.
        popupView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowAlphaUtil.restoreBackground(RecordOfExchangeActicity.this, 1f);
            }
        });
        popupView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second OK tap while a confirm is pending does nothing.
                if (canCheck) {
                    canCheck = false;
                    // The confirm request is posted with the same supplierId and activityNo as the
                    // lookup.
                    GsonRequest<BaseBean> request = new GsonRequest<>("https://api.shop.example/merchant-app/app/v1/md/supplier/SupplierActivityController/checkActivity", RequestMethod.POST, BaseBean.class);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("supplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
                    params.put("activityNo", "" + redeemCode);
                    requestWithParams(0, request, params, new ResultCallback<BaseBean>() {
                        @Override
                        public void onSuccess(int what, Response<BaseBean> response) {
                            canCheck = true;
                            BaseBean baseBean = response.get();
                            if (baseBean != null) {
                                // On success the code is cleared and the list reloads from page 1,
                                // so the newly redeemed record appears at the top after the clear.
                                if (baseBean.code.equals("000000")) {
                                    redeemCodeEditText.setText("");
                                    redeemCode = "";
                                    pageNo = 1;
                                    requestExchangeList();
                                    showToast("" + baseBean.message);
                                    popupWindow.dismiss();
                                    WindowAlphaUtil.restoreBackground(RecordOfExchangeActicity.this, 1f);
                                } else if (baseBean.code.equals("1000001")) {
                                    redeemCode = "";
                                    redeemCodeEditText.setText("");
                                    showToast("" + baseBean.errorMessage);
                                    popupWindow.dismiss();
                                    WindowAlphaUtil.restoreBackground(RecordOfExchangeActicity.this, 1f);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int what, Response<BaseBean> response) {
                            // A failed request only frees the guard and leaves the popup open so
                            // OK can be tapped again.
                            canCheck = true;
                        }
                    }, true, false);
                }
            }
        });
        // Shown over rootLayout with no offset, centred on the screen.
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        // Set so that closing by an outside touch also undims the window, not just the cancel and
        // OK paths.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(RecordOfExchangeActicity.this, 1f);
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        requestExchangeList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Going back to page 1 makes the response clear the old list, and resetNoMoreData turns
        // load-more back on after an earlier "no more data" state.
        pageNo = 1;
        refreshlayout.resetNoMoreData();
        requestExchangeList();
    }
}
