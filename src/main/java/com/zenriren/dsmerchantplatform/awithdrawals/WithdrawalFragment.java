/*
 * Shows a merchant's withdrawal bank details and their withdrawable balance, and sends cash
 * withdrawal requests. initView sets up the views, the EventBus registration and the LoadSir state
 * pages; the callbacks of requestWithdrawalInfo then use those to fill the bank fields,
 * hasBankCard and canApplyMoney. onClick checks the typed amount against those two fields and
 * passes it to applyCash, with applyEnabled blocking a second submit while a request is pending.
 * String EventBus events trigger a refetch, and onDestroy ends the EventBus registration.
 */
package com.zenriren.dsmerchantplatform.awithdrawals;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.MainActivity;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.awithdrawals.bean.WApplyTiXian;
import com.zenriren.dsmerchantplatform.awithdrawals.bean.WTiXianInfo;
import com.zenriren.dsmerchantplatform.base.BaseFragment;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 类描述：提现钱包
 */


public class WithdrawalFragment extends BaseFragment implements View.OnClickListener {


    private TextView toEmailView;
    private DecimalFormat moneyFormat;
    private EditText applyMoneyInput;
    private TextView applyButton;
    private TextView realNameView;
    private TextView belongBankView;
    private TextView branchNameView;
    /**
     * Upper limit that onClick checks the typed amount against. It is set from the info or apply
     * response and reset to 0 on a fetch failure or a refresh event, so until a new fetch succeeds
     * every positive amount is rejected.
     */
    private double canApplyMoney = 0;
    /**
     * True only when the server returned a non-empty toemail value; while false, taps on the apply
     * button are ignored.
     */
    private boolean hasBankCard = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_withdrawals;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so refreshData receives String events
        // only while the view exists.
        EventBus.getDefault().register(this);
        // Always two decimals in the hint, e.g. 1234.5 becomes "1234.50" and 80 becomes "80.00".
        moneyFormat = new DecimalFormat("0.00");
        ScrollView svWithdrawals = (ScrollView) rootView.findViewById(R.id.sv_withdrawals);
        belongBankView = (TextView) rootView.findViewById(R.id.tv_belongbank);
        realNameView = (TextView) rootView.findViewById(R.id.tv_realname);
        branchNameView = (TextView) rootView.findViewById(R.id.tv_branchname);
        toEmailView = (TextView) rootView.findViewById(R.id.tv_toemail);
        applyMoneyInput = (EditText) rootView.findViewById(R.id.et_can_apply_money);
        applyButton = (TextView) rootView.findViewById(R.id.tv_applytocash);
        applyButton.setOnClickListener(this);
        // Wraps the scroll view in state pages, starting on the loading page; the request
        // callbacks switch between success, permission, audit and error pages.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())//添加各种状态页
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build().register(svWithdrawals, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {

                        // Shows the loading page again before refetching, so a retry tap gives
                        // visible feedback.
                        loadService.showCallback(LoadingCallback.class);
                        requestWithdrawalInfo();

                    }
                });
    }

    private LoadService loadService;

    @Override
    protected void initData() {
        requestWithdrawalInfo();
    }

    /**
     * 获取提现详情
     */
    private void requestWithdrawalInfo() {
        String toAppPlatform = "https://merchant.example/app-server/app/v1/md/supplier/tixian/information";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        params.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("cChildrenId", "" + MyApplication.preferences.get("withdrawals_id", 3));
        params.put("memberMobile", MyApplication.preferences.get("member_phone", ""));
        GsonRequest<WTiXianInfo> request = new GsonRequest<>(toAppPlatform, RequestMethod.POST, WTiXianInfo.class);
        // When the fragment is detached the request is skipped and the current state page stays as
        // it is; the cast requires the host activity to be MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, request, params, new ResultCallback<WTiXianInfo>() {
                @Override
                public void onSuccess(int what, Response<WTiXianInfo> response) {
                    WTiXianInfo result = response.get();
                    // Switches to the content first; the branches below replace it with a
                    // permission or audit page for those codes. Any other code leaves the content
                    // with its previous values.
                    loadService.showSuccess();
                    if (result != null) {
                        if ("000000".equals(result.code)) {
                            WTiXianInfo.TiXianInfo tiXianInfo = result.getData();
                            if (tiXianInfo != null) {
                                belongBankView.setText(tiXianInfo.getBelongBank());
                                realNameView.setText(tiXianInfo.getRealName());
                                branchNameView.setText(tiXianInfo.getBranchName());
                                // An empty toemail means no bank card is bound: the button gets
                                // the grey background and hasBankCard stays false.
                                if (TextUtils.isEmpty(tiXianInfo.getToemail())) {
                                    applyButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_bt_withdrawals_bg_eeeee));
                                    hasBankCard = false;
                                    toEmailView.setText("暂无银行卡");
                                } else {
                                    applyButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_bt_withdrawals_bg));
                                    hasBankCard = true;
                                    toEmailView.setText(tiXianInfo.getToemail());
                                }
                                canApplyMoney = tiXianInfo.getCanApply();
                                applyMoneyInput.setHint("可提现金额 :" + moneyFormat.format(tiXianInfo.getCanApply()));
                            }
                        } else if ("119119".equals(result.code)) {
                            // Code 119119 shows the permission page, while 1000001 and 1888 below
                            // both show the audit page.
                            loadService.showCallback(PermissionCallback.class);

                        } else if ("1000001".equals(result.code)) {
                            loadService.showCallback(AuditCallback.class);


                        } else if ("1888".equals(result.code)) {
                            loadService.showCallback(AuditCallback.class);

                        }

                    } else {
                        // A response with no parsed body is treated like a failure and shows the
                        // error page.
                        loadService.showCallback(ErrorCallback.class);
                    }
                }

                @Override
                public void onFailure(int what, Response<WTiXianInfo> response) {
                    // Zeroing the limit makes onClick reject every positive amount until a later
                    // fetch succeeds.
                    canApplyMoney = 0;
                    loadService.showCallback(ErrorCallback.class);
                }
            }
                    , true, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_applytocash:
                if (!hasBankCard) {
                    return;
                }
                String applyMoney = applyMoneyInput.getText().toString().trim();
                if (!TextUtils.isEmpty(applyMoney)) {
                    // More than nine characters is dropped silently; nine digits (at most
                    // 999999999) always fit in an int, so parseInt cannot overflow.
                    if (applyMoney.length() > 9) {
                        return;
                    }
                    int money = Integer.parseInt(applyMoney);
                    // Only whole hundreds of at least 100 pass: 50 fails here, 250 fails the next
                    // check (250 % 100 = 50), and 300 passes both.
                    if (money < 100) {
                        showToast("提现金额不能小于100");
                        applyMoneyInput.setText("");
                        return;
                    }
                    if (money % 100 != 0) {
                        showToast("提现金额必须是100的整数倍");
                        applyMoneyInput.setText("");
                        return;
                    }
                    // Compares as BigDecimal built from the string of the double limit. With a
                    // limit of 350.5, an input of 400 gives compareTo 1 and is rejected, while 300
                    // passes.
                    BigDecimal myCoin = new BigDecimal(applyMoney);
                    BigDecimal allCoin = new BigDecimal("" + canApplyMoney);
                    if (myCoin.compareTo(allCoin) == 1) {
                        showToast("提现金额不能大于可提现金额");
                        applyMoneyInput.setText("");
                        return;
                    }

                } else {
                    showToast("请输入提现金额");
                    return;
                }
                // 防止重复提交，请求结束后再放开
                if (applyEnabled) {
                    applyEnabled = false;
                    applyCash(applyMoney);
                }
                break;
        }
    }

    private boolean applyEnabled = true;

    /**
     * 申请现金
     */
    private void applyCash(String cash) {
        // Sends the already validated whole-hundred amount as cashFee, together with the stored
        // shop and member ids.
        String toAppPlatform = "https://merchant.example/app-server/app/v1/md/supplier/cashApply";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("cashFee", cash);
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        GsonRequest<WApplyTiXian> request = new GsonRequest<>(toAppPlatform, RequestMethod.POST, WApplyTiXian.class);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, request, params, new ResultCallback<WApplyTiXian>() {
                @Override
                public void onSuccess(int what, Response<WApplyTiXian> response) {
                    WApplyTiXian result = response.get();
                    // No parsed body: re-enable the button so the user can try again.
                    if (result == null) {
                        applyEnabled = true;
                        return;
                    }
                    // On success, clear the input and take the balance returned in data as the new
                    // limit and hint, so a later request is checked against the reduced amount.
                    if ("000000".equals(result.code)) {
                        applyMoneyInput.setText("");
                        canApplyMoney = result.getData();
                        applyMoneyInput.setHint("可提现金额 :" + moneyFormat.format(result.getData()));
                        showToast(result.message);
                    } else if ("119119".equals(result.code)) {
                        showToast(result.errorMessage);
                    } else if ("1888".equals(result.code)) {
                        showToast(result.errorMessage);
                    }
                    // Re-enabled on every code, so a rejected request never locks the button.
                    applyEnabled = true;
                }

                @Override
                public void onFailure(int what, Response<WApplyTiXian> response) {
                    // A network failure also releases the lock; the limit keeps its previous
                    // value.
                    applyEnabled = true;
                }
            }
                    , false, true);
        }
    }

    /**
     * 获取通知刷新可提现金额
     */
    @Subscribe
    public void refreshData(String event) {
        // Two independent checks: this event refetches without showing the loading page, while
        // refresh_tixian_success below shows the loading page first. Both reset the limit to 0
        // until the response arrives.
        if ("refresh_water_tixian_merchant".equals(event)
                ) {
            canApplyMoney = 0;
            requestWithdrawalInfo();
        }

        if ("refresh_tixian_success".equals(event)) {
            loadService.showCallback(LoadingCallback.class);
            canApplyMoney = 0;
            requestWithdrawalInfo();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView; without it, events would still reach this
        // fragment after its views are gone.
        EventBus.getDefault().unregister(this);
    }
}
