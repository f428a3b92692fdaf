/*
 * Shows the shop's message list with pull-to-refresh, load-more paging and LoadSir state pages.
 * initData, onReload, onRefresh and onLoadmore all go through loadNews. In loadNews, mode only
 * decides which refresh-layout indicator to finish, while the shared pageNo decides which page is
 * requested and whether the list is replaced. Successful pages are appended to msgList, which the
 * lazily built adapter renders. Each row's title, icon and tap target depend on the message type.
 */
package com.zenriren.dsmerchantplatform.amerchant;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.bean.WMsgList;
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
 * 消息页面
 */
public class NewsActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadService loadService;
    private CommonAdapter<WMsgList.MsgList> newsAdapter;
    /**
     * Backing list shared with the adapter. It is changed in place, so notifyDataSetChanged picks
     * up the changes.
     */
    private ArrayList<WMsgList.MsgList> msgList = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Next page to request, starting at 1. It only advances after a page returns at least one
     * message, so an empty or failed page is requested again on the next load-more.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadmore(true);
        //注册刷新与加载监听
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 0, 30, getResources().getColor(R.color._eeeeee),false,false));

        // LoadSir wraps the refresh layout and starts on the loading page. A reload from the error
        // or empty page resets to page 1 and loads again with mode 1.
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
                        pageNo = 1;
                        loadNews(1);
                    }
                });
    }

    @Override
    protected void initData() {
        loadNews(1);
    }
    //下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Rewinds to page 1 so the successful response replaces the list instead of being
        // appended.
        pageNo = 1;
        loadNews(2);
    }
  //上拉加载
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Reuses pageNo as left by the last non-empty page, so after pages 1 and 2 it requests
        // page 3.
        loadNews(3);
    }
    //mode 1：加载初始化；2：下拉刷新；3；上拉加载
    private void loadNews(final int mode) {
        GsonRequest<WMsgList> gsonRequest = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/md/getMsgList", RequestMethod.POST, WMsgList.class);
        HashMap map = new HashMap<>();
        // The shop id comes from the saved "shops_id" preference, or 0 when it is absent. All
        // parameters are sent as strings.
        map.put("supplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        map.put("PageSize", "" + pageSize);
        map.put("PageNo", "" + pageNo);
        requestWithParams(0, gsonRequest, map, new ResultCallback<WMsgList>() {
            @Override
            public void onSuccess(int what, Response<WMsgList> response) {
                if (mode == 2) {
                    // 下拉刷新
                    refreshLayout.finishRefresh();
                    // Clears any earlier no-more-data state so load-more works again after a
                    // refresh.
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    // 上拉加载
                    refreshLayout.finishLoadmore();
                }
                WMsgList rspModel = response.get();
                // Switches to the content page before the body is checked. The branches below may
                // switch it back to the empty or error page.
                loadService.showSuccess();
                if (rspModel != null) {
                    // Only code "000000" is read for data. If that code comes with no messages,
                    // nothing changes: the list and pageNo stay as they were.
                    if ("000000".equals(rspModel.code)) {
                        ArrayList<WMsgList.MsgList> loadDatas = rspModel.getData();
                        if (loadDatas != null && loadDatas.size() > 0) {
                            // On page 1 the old list is dropped so a refresh or reload replaces
                            // it. For example, with 20 messages shown, a refresh returning 10
                            // leaves 10 and sets pageNo to 2.
                            if (pageNo == 1 && msgList.size() > 0) {
                                msgList.clear();
                            }
                            pageNo++;//分页加载的索引进行递增
                            msgList.addAll(loadDatas);
                            updateAdapter();
                        }
                    } else {
                        // Any other code shows the empty page on the first page, or marks no more
                        // data while paging. pageNo is not advanced in either case.
                        if (pageNo == 1) {
                            loadService.showCallback(EmptyCallback.class);
                        } else if (pageNo > 1) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null body shows the error page only on page 1. During load-more it is
                    // dropped without any message.
                    if (pageNo == 1) {
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WMsgList> response) {
                if (mode == 2) {
                    // 下拉刷新
                    refreshLayout.finishRefresh();
                    refreshLayout.resetNoMoreData();
                } else if (mode == 3) {
                    // 上拉加载
                    refreshLayout.finishLoadmore();
                }
                // A failure on a later page keeps the current list. Only a first-page failure
                // switches to the error page.
                if (pageNo == 1) {
                    loadService.showCallback(ErrorCallback.class);
                }
            }
        }, true, false);
    }

    //消息适配器提交信息
    private void updateAdapter() {
        // Built on the first non-empty page and bound to msgList itself. Later calls only notify.
        if (newsAdapter == null) {
            newsAdapter = new CommonAdapter<WMsgList.MsgList>(this, R.layout.item_news, msgList) {
                @Override
                protected void convert(ViewHolder holder, final WMsgList.MsgList data,int position) {
                    TextView contentText = holder.getView(R.id.tv_item_news_messagecontent);
                    contentText.setText("消息内容: "+data.getMsgContent());
                    TextView timeText = holder.getView(R.id.tv_item_news_time);
                    timeText.setText("交易时间:" + data.getMsgTime());
                    ImageView iconImage = holder.getView(R.id.iv_news);
                    TextView titleText = holder.getView(R.id.tv_item_news_one); //标题
                    // Types 1, 6 and 7 get a fixed title and icon. Other types blank the title and
                    // clear the image, so a recycled row does not keep an earlier icon.
                    if (data.getMsgType()== 1) {
                        titleText.setText("交易到账");
                        Glide.with(NewsActivity.this)
                                .load(R.mipmap.news_trade).into(iconImage);
                    } else if (data.getMsgType() == 6) {
                        titleText.setText("交易订单");
                        Glide.with(NewsActivity.this)
                                .load(R.mipmap.news_jy_icon).into(iconImage);
                    } else if(data.getMsgType() == 7){
                        titleText.setText("退款申请");
                        Glide.with(NewsActivity.this)
                                .load(R.mipmap.news_refund_icon).into(iconImage);
                    } else {
                        titleText.setText("");
                        Glide.clear(iconImage);
                    }
                    TextView tv_item_details = holder.getView(R.id.tv_item_details);
                    tv_item_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 opens the detail page with the channel id as supplierId and
                            // remark3 as OrderNumber. Types 6 and 7 open order management with
                            // remark5 as the orderPayState string. Other types do nothing.
                            if (data.getMsgType() == 1) {
                                Intent intent = new Intent(NewsActivity.this, NewsDetailsActivity.class);
                                intent.putExtra("supplierId",data.getMsgChannelid());
                                intent.putExtra("OrderNumber",data.getMsgRemark3());
                                startActivity(intent);
                            } else if ((data.getMsgType() == 6) || (data.getMsgType() == 7)) {
                                Intent intent = new Intent(NewsActivity.this,OrderManagementActivity.class);
                                intent.putExtra("orderPayState", ""+data.getMsgRemark5());
                                startActivity(intent);
                            }
                        }
                    });
                }

            };
            recyclerView.setAdapter(newsAdapter);
        } else {
            newsAdapter.notifyDataSetChanged();
        }
    }
}
