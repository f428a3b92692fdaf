package com.zenriren.dsmerchantplatform.amerchant;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WTransactionQuery;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.EmptyCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息详情 (交易到账): 按订单号查询该笔交易并显示
 */
public class NewsDetailsActivity extends BaseActivity {

    private LoadService loadService;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private String supplierId, orderNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_details;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(findViewById(R.id.ll_news_details), new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        loadTransaction();
                    }
                });
    }

    @Override
    protected void initData() {
        supplierId = getIntent().getStringExtra("supplierId");
        orderNo = getIntent().getStringExtra("OrderNumber");
        String extras = getIntent().getStringExtra("cn.jpush.android.EXTRA");//极光推送
        if (TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                supplierId = json.optString("supplierId");
                orderNo = json.optString("orderNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (orderNo == null) orderNo = "";
        loadTransaction();
    }

    private void loadTransaction() {
        GsonRequest<WTransactionQuery> request = new GsonRequest<>("https://b.merchant.example/merchant-app/app/v2/md/supplier/query/transaction", RequestMethod.POST, WTransactionQuery.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        params.put("cSupplierId", TextUtils.isEmpty(supplierId) ? "" + MyApplication.preferences.get("shops_id", 0) : supplierId);
        params.put("supplierNo", "" + MyApplication.preferences.get("shops_code", ""));
        params.put("cChildrenId", "" + MyApplication.preferences.get("flowing_water_id", 12));
        params.put("PageSize", "10");
        params.put("PageNo", "1");
        params.put("start", "");
        params.put("end", "");
        params.put("memberMobile", "");
        params.put("orderNo", orderNo);
        params.put("type", "");
        requestWithParams(0, request, params, new ResultCallback<WTransactionQuery>() {
            @Override
            public void onSuccess(int what, Response<WTransactionQuery> response) {
                WTransactionQuery data = response.get();
                if (data == null) {
                    loadService.showCallback(ErrorCallback.class);
                } else if ("000000".equals(data.code)) {
                    ArrayList<WTransactionQuery.TransactionQuery> list = data.getData();
                    if (list == null || list.isEmpty()) {
                        loadService.showCallback(EmptyCallback.class);
                        return;
                    }
                    WTransactionQuery.TransactionQuery transaction = null;
                    for (WTransactionQuery.TransactionQuery t : list) {
                        if (orderNo.equals(t.getOrderNo())) {
                            transaction = t;
                            break;
                        }
                    }
                    if (transaction == null) { // 这一页没有消息所指的订单
                        loadService.showCallback(EmptyCallback.class);
                        return;
                    }
                    loadService.showSuccess();
                    showTransaction(transaction);
                } else if ("1000001".equals(data.code)) {
                    loadService.showCallback(EmptyCallback.class);
                } else if ("119119".equals(data.code)) {
                    loadService.showCallback(PermissionCallback.class);
                } else if ("1888".equals(data.code)) {
                    loadService.showCallback(AuditCallback.class);
                } else {
                    loadService.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WTransactionQuery> response) {
                loadService.showCallback(ErrorCallback.class);
            }
        }, true, true);
    }

    private void showTransaction(WTransactionQuery.TransactionQuery t) {
        ((TextView) findViewById(R.id.tv_item_water_transaction_number)).setText(t.getOrderNo()); // 交易订单号
        ((TextView) findViewById(R.id.tv_item_water_phone)).setText(TextUtils.isEmpty(t.getMemberName()) ? "手机号:" : "手机号: " + t.getMemberName());
        ((TextView) findViewById(R.id.tv_item_water_split)).setText(t.getStatus()); //状态
        ((TextView) findViewById(R.id.tv_item_water_type)).setText(t.getType() == 1 ? "交易类型: 线上" : "交易类型: 线下");
        ((TextView) findViewById(R.id.tv_item_water_time)).setText(t.getTime()); // 交易时间
        ((TextView) findViewById(R.id.tv_item_water_cost)).setText("¥ " + decimalFormat.format(t.getMoney())); // 交易金额
        TextView procedures = (TextView) findViewById(R.id.tv_item_water_procedures);
        if (t.getType() != 1 && t.getRateMoney() > 0.0f) {
            procedures.setVisibility(View.VISIBLE);
            procedures.setText(" (含手续费 ¥ " + decimalFormat.format(t.getRateMoney()) + ")"); // 手续费
        } else {
            procedures.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_jisuan).setVisibility(t.getType() == 1 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_jiesuan)).setText("¥ " + decimalFormat.format(t.getJieshuanMoney())); //结算金额
    }
}
