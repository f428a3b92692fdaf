package com.zenriren.dsmerchantplatform.amerchant;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.MainActivity;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.bean.WSupplierInfo;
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

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 商户中心 (第四个tab) - ahome/MerchantActivity 的 tab 版, 另有消息入口
 */
public class MerchantFragment extends BaseFragment implements View.OnClickListener {

    private TextView editButton;
    private View newsDot;
    private LoadService loadService;
    private DecimalFormat coordinateFormat = new DecimalFormat("0.00");
    private int auditStatus = -1;//审核状态
    private int bossFlag = -1;//是否老板，1=可编辑

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_merchant;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        editButton = (TextView) rootView.findViewById(R.id.tv_merchart_edit);
        editButton.setOnClickListener(this);
        View newsEntry = rootView.findViewById(R.id.rl_news);
        newsEntry.setVisibility(View.VISIBLE);
        newsEntry.setOnClickListener(this);
        newsDot = rootView.findViewById(R.id.v_news_dot);
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(rootView.findViewById(R.id.sl_merchant), new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        loadSupplierInfo();
                    }
                });
    }

    @Override
    protected void initData() {
        refreshNewsDot();
        loadSupplierInfo();
    }

    private void loadSupplierInfo() {
        GsonRequest<WSupplierInfo> request = new GsonRequest<>("https://api.shop.example/shop-app/app/v1/md/supplier/basic/information", RequestMethod.POST, WSupplierInfo.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.get("member_id", ""));
        params.put("cSupplierId", "" + MyApplication.preferences.get("shops_id", 0));
        params.put("cChildrenId", "" + MyApplication.preferences.getInt("business_center_id", 14));//商户中心ID
        ((MainActivity) getActivity()).requestWithParams(0, request, params, new ResultCallback<WSupplierInfo>() {
            @Override
            public void onSuccess(int what, Response<WSupplierInfo> response) {
                WSupplierInfo info = response.get();
                if (info != null && "000000".equals(info.code) && info.getData() != null) {
                    loadService.showSuccess();
                    showSupplierInfo(info.getData());
                } else if (info != null && "119119".equals(info.code)) {
                    showFailure(PermissionCallback.class);
                } else if (info != null && "1888".equals(info.code)) {
                    showFailure(AuditCallback.class);
                } else {
                    showFailure(ErrorCallback.class);
                }
            }

            @Override
            public void onFailure(int what, Response<WSupplierInfo> response) {
                showFailure(ErrorCallback.class);
            }
        }, true, false);
    }

    private void showFailure(Class<? extends Callback> callback) {
        auditStatus = -1;
        bossFlag = -1;
        editButton.setVisibility(View.GONE);
        loadService.showCallback(callback);
    }

    private void showSupplierInfo(WSupplierInfo.SupplierInfo info) {
        bossFlag = info.getcIsBoss();
        auditStatus = info.getStatus();
        editButton.setVisibility(bossFlag == 1 && auditStatus == 1 ? View.VISIBLE : View.GONE);
        String shopsType = "";
        if (info.getSelfSupport() == 1 && info.getSpecially() == 0) {
            shopsType = "自营";
        } else if (info.getSelfSupport() == 1 && info.getSpecially() == 1) {
            shopsType = "自营特批";
        } else if (info.getSelfSupport() == 2 && info.getSpecially() == 1) {
            shopsType = "特批";
        }
        setText(R.id.shops_type, shopsType);
        setText(R.id.tv_merchant_number, info.getSupplierNo());
        setText(R.id.tv_merchant_license, info.getBusinessNum());
        setText(R.id.tv_merchant_name, info.getSupplierName());
        setText(R.id.tv_industry, info.getTypeName());
        setText(R.id.tv_region, info.getRegion());
        setText(R.id.tv_address, info.getSupplierAddress());
        setText(R.id.tv_phone, info.getMemberMobile());
        setText(R.id.tv_contacts, info.getContact());
        setText(R.id.tv_telephone, info.getPhone());
        setText(R.id.tv_id_number, info.getIdentificationNum());
        setText(R.id.tv_bank, info.getBelongBank());
        setText(R.id.tv_bank_card_attribute, info.getBranchType() == 0 ? "对私" : "对公");
        setText(R.id.tv_open_bank, info.getBranchName());
        setText(R.id.tv_account_name, info.getRealName());
        setText(R.id.tv_account_number, info.getToemail());
        setText(R.id.tv_operatorid, info.getOperatorId());
        setText(R.id.tv_operator_name, info.getcOperatorName());
        setText(R.id.tv_operator_contact, info.getcOperatorPhone());
        boolean located = info.getLongitude() != null && info.getLatitude() != null && info.getLongitude() > 0d && info.getLatitude() > 0d;
        setText(R.id.tv_longitude, located ? "经度" + coordinateFormat.format(info.getLongitude()) + "°," : "");
        setText(R.id.tv_latitude, located ? "纬度" + coordinateFormat.format(info.getLatitude()) + "°" : "");
        rootView.findViewById(R.id.tv_audit_status).setVisibility(auditStatus == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tv_audit_status_one).setVisibility(auditStatus == 1 ? View.GONE : View.VISIBLE);
        setText(R.id.tv_audit_status_one, auditStatus == 1 ? "" : auditStatus == 0 ? "审核中" : "审核失败");
    }

    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text == null ? "" : text);
    }

    private void refreshNewsDot() {
        newsDot.setVisibility(MyApplication.preferences.getInt("IS_SHOW_NEWS", 0) == 11 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_merchart_edit://编辑
                if (auditStatus == 1 && bossFlag == 1) {
                    Intent intent = new Intent(getActivity(), MerchantEditActivity.class);
                    intent.setAction("audit_passed");
                    startActivity(intent);
                }
                break;
            case R.id.rl_news://消息
                MyApplication.preferences.put("IS_SHOW_NEWS", 0);
                newsDot.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * eventbus接受事件
     */
    @Subscribe
    public void refreshData(String event) {
        boolean reload = "refresh_merchant_success".equals(event) || "refresh_water_tixian_merchant".equals(event);
        if (reload) {
            loadService.showCallback(LoadingCallback.class);
            loadSupplierInfo();
        }
        if (reload || "IS_SHOW_NEWS".equals(event)) {
            refreshNewsDot();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
