/*
 * Shows the merchant's withdrawal details and a withdrawable balance, and submits cash-out
 * requests. loadInfo fills the bank fields and sets canApply and canApplyMoney, or swaps in a
 * permission, audit or error page. onClick checks the typed amount against these two fields before
 * calling submitApply. A successful apply stores the returned value as the new balance. applyReady
 * blocks a second submission until the previous one returns.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.awithdrawals.bean.WApplyTiXian;
import com.zenriren.dsmerchantplatform.awithdrawals.bean.WTiXianInfo;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Description :提现
 */
public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankText, realNameText, branchNameText, emailText, applyButton;
    private EditText amountInput;
    private DecimalFormat moneyFormat;
    /**
     * Upper bound for an application. It is set by loadInfo and replaced by the value returned
     * from a successful apply.
     */
    private double canApplyMoney = 0.00;
    /**
     * True only when the loaded toemail field is non-empty; otherwise the apply button is greyed
     * and clicks are ignored.
     */
    private boolean canApply = false;
    /**
     * Cleared before submitApply is called and set back in every response path, so repeated taps
     * send one request.
     */
    private boolean applyReady = true;
    private LoadService loadService;
    /**
     * Sent as cChildrenId; read from the "BcChildrenId" extra, defaulting to 3.
     */
    private int bcChildrenId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_withdrawals;
    }

    @Override
    protected void initView() {
        bcChildrenId = getIntent().getIntExtra("BcChildrenId", 3);
        moneyFormat = new DecimalFormat("0.00");
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        ScrollView sv_withdrawals = (ScrollView) findViewById(R.id.sv_withdrawals);
        bankText = (TextView) findViewById(R.id.tv_belongbank);
        realNameText = (TextView) findViewById(R.id.tv_realname);
        branchNameText = (TextView) findViewById(R.id.tv_branchname);
        emailText = (TextView) findViewById(R.id.tv_toemail);
        amountInput = (EditText) findViewById(R.id.et_can_apply_money);
        applyButton = (TextView) findViewById(R.id.tv_applytocash);
        applyButton.setOnClickListener(this);
        // The overlay covers the scroll view and starts on the loading page; a reload only reruns
        // loadInfo.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build().register(sv_withdrawals, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        loadInfo();
                    }
                });
    }

    @Override
    protected void initData() {
        loadInfo();
    }

    private void loadInfo() {
        GsonRequest<WTiXianInfo> request = new GsonRequest<>("https://b.merchant.example/merchant-app/app/v1/md/supplier/tixian/information", RequestMethod.POST, WTiXianInfo.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        params.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("cChildrenId", "" + bcChildrenId);
        params.put("memberMobile", MyApplication.preferences.get("member_phone", ""));
        requestWithParams(0, request, params, new ResultCallback<WTiXianInfo>() {
            @Override
            public void onSuccess(int what, Response<WTiXianInfo> response) {
                WTiXianInfo data = response.get();
                // Runs before the null check, so a null body briefly shows the content before the
                // error page replaces it.
                loadService.showSuccess();
                if (data != null) {
                    if ("000000".equals(data.code)) {
                        WTiXianInfo.TiXianInfo info = data.getData();
                        if (info != null) {
                            bankText.setText(info.getBelongBank());
                            realNameText.setText(info.getRealName());
                            branchNameText.setText(info.getBranchName());
                            // An empty toemail shows the placeholder text and disables applying,
                            // even if the other bank fields are filled.
                            if (TextUtils.isEmpty(info.getToemail())) {
                                applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bt_withdrawals_bg_eeeee));
                                canApply = false;
                                emailText.setText("暂无银行卡");
                            } else {
                                applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bt_withdrawals_bg));
                                canApply = true;
                                emailText.setText(info.getToemail());
                            }
                            canApplyMoney = info.getCanApply();
                            amountInput.setHint("可提现金额 :" + moneyFormat.format(info.getCanApply()));
                        }
                    } else if ("119119".equals(data.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1000001".equals(data.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    } else if ("1888".equals(data.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    }
                } else {
                    loadService.showCallback(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WTiXianInfo> response) {
                loadService.showCallback(ErrorCallback.class);
            }
        }, true, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_applytocash:
                //已绑定银行卡则可以申请提现
                if (canApply) {
                    String amount = amountInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(amount)) {
                        // Nine characters keep the parsed value below the int limit; longer input
                        // is ignored without a message.
                        if (amount.length() <= 9) {
                            int money = Integer.parseInt(amount);
                            // Example: 250 passes the minimum, but 250 % 100 is 50, so the field
                            // is cleared with a toast; 300 goes on to the balance check.
                            if (money >= 100) {
                                if (money % 100 == 0) {
                                    // compareTo returns 1 only when the amount is larger, so an
                                    // amount equal to the balance is allowed. Example: a balance
                                    // of 300.5 and an amount of 300 give -1, so the apply is sent.
                                    int result = new BigDecimal(amount).compareTo(new BigDecimal(canApplyMoney + ""));
                                    if (result != 1) {
                                        if (applyReady) {
                                            applyReady = false;
                                            submitApply(amount);
                                        }
                                    } else {
                                        showToast("提现金额不能大于可提现金额");
                                        amountInput.setText("");
                                    }
                                } else {
                                    showToast("提现金额必须是100的整数倍");
                                    amountInput.setText("");
                                }
                            } else {
                                showToast("提现金额不能小于100");
                                amountInput.setText("");
                            }
                        }
                    } else {
                        showToast("请输入提现金额");
                    }
                }
                break;
        }
    }

    private void submitApply(String amount) {
        GsonRequest<WApplyTiXian> request = new GsonRequest<>("https://b.merchant.example/merchant-app/app/v1/md/supplier/cashApply", RequestMethod.POST, WApplyTiXian.class);
        HashMap<String, String> params = new HashMap<>();
        // cashFee is the trimmed input string exactly as validated.
        params.put("supplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("cashFee", amount);
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        requestWithParams(0, request, params, new ResultCallback<WApplyTiXian>() {
            @Override
            public void onSuccess(int what, Response<WApplyTiXian> response) {
                WApplyTiXian info = response.get();
                // With no body the lock is released and nothing else changes, so the user may tap
                // again.
                if (info == null) {
                    applyReady = true;
                    return;
                }
                if ("000000".equals(info.code)) {
                    amountInput.setText("");
                    // On success the returned data is the new withdrawable balance; it updates
                    // both the bound and the hint.
                    canApplyMoney = info.getData();
                    amountInput.setHint("可提现金额 :" + moneyFormat.format(info.getData()));
                    showToast(info.message);
                } else if ("119119".equals(info.code)) {
                    showToast(info.errorMessage);
                } else if ("1888".equals(info.code)) {
                    showToast(info.errorMessage);
                }
                // Reached for every code, including ones with no branch, which get no message.
                applyReady = true;
            }

            @Override
            public void onFailure(int what, Response<WApplyTiXian> response) {
                applyReady = true;
            }
        }, false, true);
    }
}
