/*
 * Shows the stored profile of a merchant whose review has passed and lets the user change the
 * contact person, contact phone, bank, card type, opening branch, account holder and account
 * number, then submit them for review again. Data loads only when the intent action is
 * "audit_passed": three requests fetch the basic profile, the bank list and a notice message. The
 * profile fills the read-only views and seeds the fields that submitModify sends. Tapping a filled
 * value swaps it for an empty input, and the confirm button checks each field in turn. It then
 * opens a confirmation popup whose OK button sends the changes; on success it clears the stored
 * preferences and opens LoginActivity.
 */
package com.zenriren.dsmerchantplatform.amerchant;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.bean.WBankName;
import com.zenriren.dsmerchantplatform.amerchant.bean.WSupplierInfo;
import com.zenriren.dsmerchantplatform.amerchant.bean.WSupplierInfoMsg;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.zenriren.dsmerchantplatform.util.WindowAlphaUtil;
import com.zenriren.dsmerchantplatform.view.AddressPopupWindow;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 商家管理审核通过编辑页面
 */
public class MerchantEditActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read-only views for server values; several are also tap targets that hand over to a matching
     * EditText.
     */
    private TextView merchantNumberText, merchantLicenseText, merchantNameText,
            industryText, regionText, addressText, phoneText, idNumberText, openBankText,
            operatorIdText, operatorNameText, operatorContactText, accountNameText,
            accountNumberText, bankAttributeText;
    /**
     * Shows the chosen bank name, or a prompt when none is known; tapping it opens the bank
     * chooser popup.
     */
    private TextView bankText;
    private RelativeLayout bankLayout, bankAttributeLayout;
    /**
     * Each of these TextViews has an EditText partner, and only one of the pair is visible at a
     * time. The submit path reads the TextView first and falls back to the EditText only when the
     * TextView text is empty.
     */
    private TextView contactsText, telephoneText;
    private EditText telephoneEdit, contactsEdit;
    private EditText openBankEdit, accountNameEdit, accountNumberEdit;
    /**
     * auditStatusText is shown only for status 1; auditStatusOneText is shown for every other
     * status and holds its text.
     */
    private TextView auditStatusText, shopsTypeText, auditStatusOneText;
    /**
     * Wraps the scroll view and switches it between the loading, permission, error and audit
     * views. Only loadSupplierInfo calls showSuccess, so the form stays covered until the profile
     * arrives.
     */
    private LoadService loadService;
    /**
     * Request ids passed to the request helpers; each success callback compares them with its what
     * argument and ignores responses tagged with another id.
     */
    private int requestBasicInfo = 0x01;
    private int requestBankList = 0X02;
    private int requestInfoMsg = 0x03;
    /**
     * Filled only by loadBankList, which appends with addAll. It must be cleared before any
     * refetch or the chooser lists each bank twice. The bank adapter reads this same list.
     */
    private ArrayList<WBankName.BankName> bankNames = new ArrayList<>();
    /**
     * Each popup and its view are built on first show and reused later, so the view fields are
     * only valid once the matching popup field is non-null.
     */
    private View bankPopupView, attributePopupView, okPopupView;
    private AddressPopupWindow bankPopup, attributePopup, okPopup;
    private LinearLayout merchantLayout;
    /**
     * supplierInfoMsg and supplierTell come from loadSupplierMsg and fill the confirmation popup;
     * an empty supplierInfoMsg makes the confirm button fetch it first. contactValue and
     * phoneValue hold the checked values that submitModify sends.
     */
    private String supplierInfoMsg = "", supplierTell = "", contactValue = "", phoneValue = "";
    /**
     * newBelongBankId comes from the profile or from a bank pick. branchTypeValue is "0" or "1",
     * or stays empty until one is known, which blocks submission. branchNameValue holds the
     * checked branch name.
     */
    private String newBelongBankId = "", branchTypeValue = "", branchNameValue = "";
    private String realNameValue = "", toemailValue = "";
    /**
     * Stays -1 until loadSupplierInfo stores the server's selfSupport value; submitModify sends it
     * back unchanged, together with operatorIdValue.
     */
    private int selfSupportType = -1;
    private String operatorIdValue = "";
    /**
     * Intent action; only "audit_passed" starts any of the three loads here or on reload.
     */
    private String action;

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initView, including the ll_merchant anchor
        // that all three popups are shown against.
        return R.layout.activity_merchant_edit;
    }

    @Override
    protected void initView() {
        // The action is read here, before initData runs, because initData and the reload listener
        // both check it.
        Intent intent = getIntent();
        action = intent.getAction();
        merchantLayout = (LinearLayout) findViewById(R.id.ll_merchant);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sl_audit_passed);
        merchantNumberText = (TextView) findViewById(R.id.tv_merchant_number);
        merchantLicenseText = (TextView) findViewById(R.id.tv_merchant_license);
        shopsTypeText = (TextView) findViewById(R.id.shops_type);
        merchantNameText = (TextView) findViewById(R.id.tv_merchant_name);
        industryText = (TextView) findViewById(R.id.tv_industry);
        regionText = (TextView) findViewById(R.id.tv_region);
        addressText = (TextView) findViewById(R.id.tv_address);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        contactsText = (TextView) findViewById(R.id.tv_contacts);
        // Tapping a filled contact switches to the empty input; see the tv_contacts case in
        // onClick.
        contactsText.setOnClickListener(this);
        contactsEdit = (EditText) findViewById(R.id.et_contacts);
        telephoneText = (TextView) findViewById(R.id.tv_telephone);
        telephoneText.setOnClickListener(this);
        telephoneEdit = (EditText) findViewById(R.id.et_telephone);
        idNumberText = (TextView) findViewById(R.id.tv_id_number);

        bankLayout = (RelativeLayout) findViewById(R.id.rl_bank);
        bankText = (TextView) findViewById(R.id.tv_bank);
        bankText.setOnClickListener(this);
        bankAttributeLayout = (RelativeLayout) findViewById(R.id.rl_bank_attribute);
        bankAttributeText = (TextView) findViewById(R.id.tv_bank_card_attribute);
        bankAttributeText.setOnClickListener(this);
        openBankText = (TextView) findViewById(R.id.tv_open_bank);
        openBankText.setOnClickListener(this);
        openBankEdit = (EditText) findViewById(R.id.et_open_bank);
        accountNameText = (TextView) findViewById(R.id.tv_account_name);
        accountNameText.setOnClickListener(this);
        accountNameEdit = (EditText) findViewById(R.id.et_account_name);
        accountNumberText = (TextView) findViewById(R.id.tv_account_number);
        accountNumberText.setOnClickListener(this);
        accountNumberEdit = (EditText) findViewById(R.id.et_account_number);
        operatorIdText = (TextView) findViewById(R.id.tv_operatorid);
        operatorNameText = (TextView) findViewById(R.id.tv_operator_name);
        operatorContactText = (TextView) findViewById(R.id.tv_operator_contact);
        auditStatusText = (TextView) findViewById(R.id.tv_audit_status);
        auditStatusOneText = (TextView) findViewById(R.id.tv_audit_status_one);
        // Confirm button; its case in onClick checks every field before any request is sent.
        findViewById(R.id.tv_merchart_confirm_modify).setOnClickListener(this);
        // Loading is the default view, so the scroll view is hidden from the moment of
        // registration. Reload shows it again and repeats the same three loads as initData.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(scrollView, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(LoadingCallback.class);
                        if (!TextUtils.isEmpty(action) && "audit_passed".equals(action)) {
                            loadSupplierInfo();
                            // Clearing before the refetch stops addAll from appending a second
                            // copy of every bank to the list that is already filled.
                            bankNames.clear();
                            loadBankList(1);
                            loadSupplierMsg(1);
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // First load. bankNames is still empty at this point, so no clear is needed before
        // loadBankList.
        if (!TextUtils.isEmpty(action) && "audit_passed".equals(action)) {
            loadSupplierInfo();
            loadBankList(1);
            loadSupplierMsg(1);
        }
    }

    /**
     * Posts the member id and shop ids from preferences. On code "000000" it fills every view and
     * seeds newBelongBankId, branchTypeValue, selfSupportType and operatorIdValue. Other known
     * codes switch the LoadSir view.
     */
    private void loadSupplierInfo() {
        GsonRequest<WSupplierInfo> gsonRequest = new GsonRequest<>("https://api.merchant.example/mall-app/app/v1/md/supplier/basic/information", RequestMethod.POST, WSupplierInfo.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.getString("member_id", ""));
        // A missing shops_id is sent as "0" and a missing business_center_id as "14", because
        // those are the defaults passed to getInt.
        params.put("cSupplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        params.put("cChildrenId", "" + MyApplication.preferences.getInt("business_center_id", 14));
        requestWithParams(requestBasicInfo, gsonRequest, params, new ResultCallback<WSupplierInfo>() {
            @Override
            public void onSuccess(int what, Response<WSupplierInfo> response) {
                // Guards against a response that carries another request's id.
                if (requestBasicInfo == what) {
                    WSupplierInfo info = response.get();
                    if (info != null) {
                        // Only this code reveals the form; showSuccess runs before the null check
                        // on data, so a body with no data shows an empty form.
                        if ("000000".equals(info.code)) {
                            loadService.showSuccess();
                            WSupplierInfo.SupplierInfo supplierInfo = info.getData();
                            if (supplierInfo != null) {
                                // Maps the selfSupport and specially pair to a label: (1,0) gives
                                // "自营", (1,1) gives "自营特批", (2,0) gives an empty label and (2,1)
                                // gives "特批". Any other pair leaves the label as it was.
                                if (supplierInfo.getSelfSupport() == 1 && supplierInfo.getSpecially() == 0) {
                                    shopsTypeText.setText("自营");
                                } else if (supplierInfo.getSelfSupport() == 1 && supplierInfo.getSpecially() == 1) {
                                    shopsTypeText.setText("自营特批");
                                } else if (supplierInfo.getSelfSupport() == 2 && supplierInfo.getSpecially() == 0) {
                                    shopsTypeText.setText("");
                                } else if (supplierInfo.getSelfSupport() == 2 && supplierInfo.getSpecially() == 1) {
                                    shopsTypeText.setText("特批");
                                }
                                merchantNumberText.setText(supplierInfo.getSupplierNo());
                                merchantLicenseText.setText(supplierInfo.getBusinessNum());
                                merchantNameText.setText(supplierInfo.getSupplierName());
                                industryText.setText(supplierInfo.getTypeName());
                                regionText.setText(supplierInfo.getRegion());
                                addressText.setText(supplierInfo.getSupplierAddress());
                                phoneText.setText(supplierInfo.getMemberMobile());
                                // An empty server value shows the input straight away, so the
                                // submit check then reads the input rather than the empty
                                // TextView.
                                if (TextUtils.isEmpty(supplierInfo.getContact())) {
                                    contactsText.setVisibility(View.GONE);
                                    contactsEdit.setVisibility(View.VISIBLE);
                                } else {
                                    contactsText.setText(supplierInfo.getContact());
                                }
                                if (TextUtils.isEmpty(supplierInfo.getPhone())) {
                                    telephoneText.setVisibility(View.GONE);
                                    telephoneEdit.setVisibility(View.VISIBLE);
                                } else {
                                    telephoneText.setText(supplierInfo.getPhone());
                                }
                                idNumberText.setText(supplierInfo.getIdentificationNum());

                                // The bank id is taken only when a bank name is present; otherwise
                                // newBelongBankId stays "" and the confirm button asks for a bank
                                // until one is picked.
                                if (TextUtils.isEmpty(supplierInfo.getBelongBank())) {
                                    bankText.setText("请选择银行类型");
                                } else {
                                    bankText.setText(supplierInfo.getBelongBank());
                                    newBelongBankId = supplierInfo.getNewBelongBank();
                                }

                                // Server branch type 0 maps to "0" / "对私" and 1 maps to "1" /
                                // "对公". Any other value leaves branchTypeValue empty, so the user
                                // must pick a card type before submitting.
                                if (supplierInfo.getBranchType() == 0) {
                                    branchTypeValue = "0";
                                    bankAttributeText.setText("对私");
                                } else if (supplierInfo.getBranchType() == 1) {
                                    branchTypeValue = "1";
                                    bankAttributeText.setText("对公");
                                } else {
                                    bankAttributeText.setText("请选择银行卡属性");
                                }

                                if (TextUtils.isEmpty(supplierInfo.getBranchName())) {
                                    openBankText.setVisibility(View.GONE);
                                    openBankEdit.setVisibility(View.VISIBLE);
                                } else {
                                    openBankText.setText(supplierInfo.getBranchName());
                                }

                                if (TextUtils.isEmpty(supplierInfo.getRealName())) {
                                    accountNameText.setVisibility(View.GONE);
                                    accountNameEdit.setVisibility(View.VISIBLE);
                                } else {
                                    accountNameText.setText(supplierInfo.getRealName());
                                }

                                if (TextUtils.isEmpty(supplierInfo.getToemail())) {
                                    accountNumberText.setVisibility(View.GONE);
                                    accountNumberEdit.setVisibility(View.VISIBLE);
                                } else {
                                    accountNumberText.setText(supplierInfo.getToemail());
                                }
                                operatorIdText.setText(supplierInfo.getOperatorId());
                                operatorNameText.setText(supplierInfo.getcOperatorName());
                                operatorContactText.setText(supplierInfo.getcOperatorPhone());
                                // These two values are not shown for editing; they are kept only
                                // so that submitModify can send them back.
                                selfSupportType = supplierInfo.getSelfSupport();
                                operatorIdValue = supplierInfo.getOperatorId();

                                // Status 1 shows the passed badge, 0 shows "审核中" and any other
                                // value shows "审核失败".
                                if (supplierInfo.getStatus() == 1) {
                                    auditStatusOneText.setVisibility(View.GONE);
                                    auditStatusText.setVisibility(View.VISIBLE);
                                } else if (supplierInfo.getStatus() == 0) {
                                    auditStatusText.setVisibility(View.GONE);
                                    auditStatusOneText.setVisibility(View.VISIBLE);
                                    auditStatusOneText.setText("审核中");
                                } else {
                                    auditStatusText.setVisibility(View.GONE);
                                    auditStatusOneText.setVisibility(View.VISIBLE);
                                    auditStatusOneText.setText("审核失败");
                                }
                            }
                        } else if ("1000001".equals(info.code)) {//异常处理
                            loadService.showCallback(ErrorCallback.class);
                        } else if ("119119".equals(info.code)) {
                            EventBus.getDefault().post("refresh_water_tixian_merchant");
                            loadService.showCallback(PermissionCallback.class);
                        } else if ("1888".equals(info.code)) {
                            EventBus.getDefault().post("refresh_water_tixian_merchant");
                            loadService.showCallback(AuditCallback.class);
                        }
                    } else {
                        // A response with no parsed body is treated like a failed request.
                        loadService.showCallback(ErrorCallback.class);
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WSupplierInfo> response) {
                // Network or parse failure shows the error view, whose reload listener repeats all
                // three loads.
                loadService.showCallback(ErrorCallback.class);
            }
        }, true, false);
    }

    /**
     * type 1 only caches the message and phone. type 2 comes from the confirm button: it opens the
     * confirmation popup once the message arrives and undoes the dimming if the request fails.
     */
    private void loadSupplierMsg(final int type) {
        GsonRequest<WSupplierInfoMsg> gsonRequest = new GsonRequest<>("https://api.merchant.example/mall-app/app/v1/md/supplier/update/info/msg", RequestMethod.POST, WSupplierInfoMsg.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        requestWithParams(requestInfoMsg, gsonRequest, params, new ResultCallback<WSupplierInfoMsg>() {
            @Override
            public void onSuccess(int what, Response<WSupplierInfoMsg> response) {
                if (requestInfoMsg == what) {
                    WSupplierInfoMsg infoMsg = response.get();
                    if (infoMsg != null && "000000".equals(infoMsg.code)) {
                        WSupplierInfoMsg.SupplierInfoMsg supplierInfoMsgs = infoMsg.getData();
                        if (supplierInfoMsgs != null) {
                            supplierInfoMsg = supplierInfoMsgs.getInfo();
                            supplierTell = supplierInfoMsgs.getTell();
                            // Only the on-demand call opens the popup; the preload from initData
                            // or reload just fills the cache.
                            if (type == 2) {
                                showOkPopup();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WSupplierInfoMsg> response) {
                // The confirm button has already dimmed the window before this request, so a
                // failure must restore it here or the screen stays dimmed.
                if (type == 2) {
                    WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                }
            }
        }, true, false);
    }

    /**
     * Fetches the bank list and appends it to bankNames. type 1 is the preload, and type 2 is the
     * tap on the bank field, which then opens the chooser.
     */
    private void loadBankList(final int type) {
        GsonRequest<WBankName> gsonRequest = new GsonRequest<>("https://api.merchant.example/mall-app/app/v1/personal/national/bank", RequestMethod.POST, WBankName.class);
        request(requestBankList, gsonRequest, new ResultCallback<WBankName>() {
            @Override
            public void onSuccess(int what, Response<WBankName> response) {
                if (requestBankList == what) {
                    WBankName bankName = response.get();
                    if (bankName != null) {
                        ArrayList<WBankName.BankName> bankNameses = bankName.getData();
                        // An empty or missing list appends nothing and, for type 2, opens no
                        // popup.
                        if (bankNameses != null && bankNameses.size() > 0) {
                            bankNames.addAll(bankNameses);
                            if (type == 2) {
                                showBankPopup();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int what, Response<WBankName> response) {
                // Same reason as in loadSupplierMsg: the tap dimmed the window before this request
                // was sent.
                if (type == 2) {
                    WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                }
            }
        }, true, false);
    }

    /**
     * Builds the popup and its divider once, then on each call sets a new adapter over the current
     * bankNames and shows it centred on merchantLayout.
     */
    private void showBankPopup() {
        if (bankPopup == null) {
            // The divider is added only while building, so repeat calls do not stack decorations
            // on the same RecyclerView.
            bankPopupView = LayoutInflater.from(this).inflate(R.layout.pop_merchant_option_bank, null);
            ((RecyclerView) bankPopupView.findViewById(R.id.rv_option_bank)).addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            bankPopup = new AddressPopupWindow(bankPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            bankPopup.setTouchable(true);
            bankPopup.setFocusable(true);
            bankPopup.setOutsideTouchable(false);
            bankPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            // A reused popup is updated, and its list and listeners are bound again below.
            bankPopup.update();
        }
        RecyclerView bankRecyclerView = bankPopupView.findViewById(R.id.rv_option_bank);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is set on every show, so banks appended since the last show appear without
        // any change notification.
        bankRecyclerView.setAdapter(new CommonAdapter<WBankName.BankName>(this, R.layout.item_pop_choice_shop_one, bankNames) {
            @Override
            protected void convert(ViewHolder holder, final WBankName.BankName bankName, int position) {
                TextView nameText = holder.getView(R.id.tv_shops_name);
                nameText.setText(bankName.getBankName());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a row stores the bank id that submitModify sends and shows the
                        // bank name; the id stored here replaces the one from the profile.
                        newBelongBankId = bankName.getId();
                        bankText.setText(bankName.getBankName());
                        bankPopup.dismiss();
                        WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                    }
                });
            }
        });
        bankPopup.showAtLocation(merchantLayout, Gravity.CENTER, 0, 0);
        // Every way of closing the popup, including a tap on a row, restores the window through
        // this listener.
        bankPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
    }

    /**
     * Card-type chooser with two fixed options; it is built once and its listeners are bound again
     * on each show.
     */
    private void showAttributePopup() {
        if (attributePopup == null) {
            attributePopupView = LayoutInflater.from(this).inflate(R.layout.pop_merchant_option_bank_attribute, null);
            attributePopup = new AddressPopupWindow(attributePopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            attributePopup.setTouchable(true);
            attributePopup.setFocusable(true);
            attributePopup.setOutsideTouchable(false);
            attributePopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            attributePopup.update();
        }

        // "1" and "0" are the same codes that loadSupplierInfo reads from the server branch type,
        // so a pick here and a server value are sent the same way.
        attributePopupView.findViewById(R.id.tv_pop_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                branchTypeValue = "1";
                bankAttributeText.setText("对公");
                attributePopup.dismiss();
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
        attributePopupView.findViewById(R.id.tv_pop_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                branchTypeValue = "0";
                bankAttributeText.setText("对私");
                attributePopup.dismiss();
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
        attributePopup.showAtLocation(merchantLayout, Gravity.CENTER, 0, 0);
        attributePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
    }

    /**
     * Handles back, the swaps from a filled value to its input, the two chooser toggles and the
     * confirm button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_contacts:
                // Hiding and clearing the TextView makes the submit check fall through to the
                // input; the old value is not copied into it, so the user must type it again.
                contactsText.setVisibility(View.GONE);
                contactsEdit.setVisibility(View.VISIBLE);
                contactsEdit.setFocusable(true);
                contactsEdit.setFocusableInTouchMode(true);
                contactValue = "";
                contactsText.setText("");
                break;
            case R.id.tv_telephone:
                telephoneText.setVisibility(View.GONE);
                telephoneEdit.setVisibility(View.VISIBLE);
                telephoneEdit.setFocusable(true);
                telephoneEdit.setFocusableInTouchMode(true);
                phoneValue = "";
                telephoneText.setText("");
                break;
            case R.id.tv_bank:
                // A second tap closes the open chooser; otherwise it opens it from the cached
                // list, or fetches the list first with type 2.
                if (bankPopup != null && bankPopup.isShowing()) {
                    bankPopup.dismiss();
                    WindowAlphaUtil.restoreBackground(this, 1.0f);
                } else {
                    if (bankNames != null && bankNames.size() > 0) {
                        showBankPopup();
                    } else {
                        // The list is cleared before the fetch so that a list emptied some other
                        // way cannot hold stale rows.
                        bankNames.clear();
                        loadBankList(2);
                    }
                    // The window is dimmed at once, even while the list is still loading; the
                    // failure path of loadBankList undoes this.
                    WindowAlphaUtil.dimBackground(this, 0.47f);
                }
                break;
            case R.id.tv_bank_card_attribute:
                if (attributePopup != null && attributePopup.isShowing()) {
                    attributePopup.dismiss();
                    WindowAlphaUtil.restoreBackground(this, 1.0f);
                } else {
                    // Unlike the bank chooser, this popup needs no data, so it opens at once.
                    showAttributePopup();
                    WindowAlphaUtil.dimBackground(this, 0.47f);
                }
                break;
            case R.id.tv_open_bank:
                // Same swap as for the contact: the cleared TextView sends the submit check to the
                // input.
                openBankText.setVisibility(View.GONE);
                openBankEdit.setVisibility(View.VISIBLE);
                openBankEdit.setFocusable(true);
                openBankEdit.setFocusableInTouchMode(true);
                openBankText.setText("");
                branchNameValue = "";
                break;
            case R.id.tv_account_name:
                accountNameText.setVisibility(View.GONE);
                accountNameEdit.setVisibility(View.VISIBLE);
                accountNameEdit.setFocusable(true);
                accountNameEdit.setFocusableInTouchMode(true);
                accountNameText.setText("");
                realNameValue = "";
                break;
            case R.id.tv_account_number:
                accountNumberText.setVisibility(View.GONE);
                accountNumberEdit.setVisibility(View.VISIBLE);
                accountNumberEdit.setFocusable(true);
                accountNumberEdit.setFocusableInTouchMode(true);
                accountNumberText.setText("");
                toemailValue = "";
                break;
            // The fields are checked in the order contact, phone, bank, card type, branch name,
            // account holder, account number. The first problem shows a toast and returns, so
            // nothing is sent until all of them pass.
            case R.id.tv_merchart_confirm_modify:
                // Example: a profile contact shown in the TextView is checked as it stands; after
                // a tap on it the TextView is empty, so the typed input is checked instead.
                contactValue = contactsText.getText().toString().trim();
                if (TextUtils.isEmpty(contactValue)) {
                    contactValue = contactsEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(contactValue)) {
                        showToast("请输入店铺责任人姓名");
                        return;
                    } else if (InputValidator.containsIllegalChars(contactValue)) {
                        showToast("店铺责任人姓名存在非法字符请从新输入");
                        contactsEdit.setText("");
                        contactValue = "";
                        return;
                    }
                } else if (InputValidator.containsIllegalChars(contactValue)) {
                    showToast("店铺责任人姓名存在非法字符请从新输入");
                    contactsEdit.setText("");
                    contactValue = "";
                    return;
                }

                // Fewer than 11 characters after trimming is rejected: "1381234567" (10) fails,
                // while "13812345678" or "01012345678" (11) passes. The toast asks for an area
                // code on landline numbers.
                phoneValue = telephoneText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneValue)) {
                    phoneValue = telephoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneValue)) {
                        showToast("请输入店铺联系方式");
                        return;
                    } else if (phoneValue.length() < 11) {
                        showToast("请输入正确的联系方式,联系方式如果是座机请加区号");
                        telephoneEdit.setText("");
                        phoneValue = "";
                        return;
                    }
                } else if (phoneValue.length() < 11) {
                    showToast("请输入正确的联系方式,联系方式如果是座机请加区号");
                    telephoneEdit.setText("");
                    phoneValue = "";
                    return;
                }

                // The bank id comes from the profile or from the chooser, not from any text field.
                if (TextUtils.isEmpty(newBelongBankId)) {
                    showToast("请选择银行类型");
                    return;
                }
                // Empty only when the server branch type was neither 0 nor 1 and no option has
                // been picked.
                if (TextUtils.isEmpty(branchTypeValue)) {
                    showToast("请选择银行属性");
                    return;
                }

                // The branch name goes through the same TextView-then-EditText order and
                // illegal-character check as the contact.
                branchNameValue = openBankText.getText().toString().trim();
                if (TextUtils.isEmpty(branchNameValue)) {
                    branchNameValue = openBankEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(branchNameValue)) {
                        showToast("请输入开户行");
                        return;
                    } else if (InputValidator.containsIllegalChars(branchNameValue)) {
                        showToast("开户行存在非法字符请从新输入");
                        openBankEdit.setText("");
                        branchNameValue = "";
                        return;
                    }
                } else if (InputValidator.containsIllegalChars(branchNameValue)) {
                    showToast("开户行存在非法字符请从新输入");
                    openBankEdit.setText("");
                    branchNameValue = "";
                    return;
                }

                // Same order and check for the account holder name; a bad value is also cleared
                // from the input.
                realNameValue = accountNameText.getText().toString().trim();
                if (TextUtils.isEmpty(realNameValue)) {
                    realNameValue = accountNameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(realNameValue)) {
                        showToast("请输入开户名");
                        return;
                    } else if (InputValidator.containsIllegalChars(realNameValue)) {
                        showToast("开户名存在非法字符请从新输入");
                        realNameValue = "";
                        accountNameEdit.setText("");
                        return;
                    }
                } else if (InputValidator.containsIllegalChars(realNameValue)) {
                    showToast("开户名存在非法字符请从新输入");
                    realNameValue = "";
                    accountNameEdit.setText("");
                    return;
                }
                // The 16-character minimum applies only to a typed value: a 15-digit entry is
                // rejected and cleared, while a value still shown in the TextView is taken as it
                // is.
                toemailValue = accountNumberText.getText().toString().trim();
                if (TextUtils.isEmpty(toemailValue)) {
                    toemailValue = accountNumberEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(toemailValue)) {
                        showToast("请输入开户账号");
                        return;
                    } else if (toemailValue.length() < 16) {
                        showToast("请输入正确的开户账号");
                        accountNumberEdit.setText("");
                        toemailValue = "";
                        return;
                    }
                }

                if (okPopup != null && okPopup.isShowing()) {
                    okPopup.dismiss();
                    WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                } else {
                    // The popup opens at once from the cached message; otherwise it is fetched
                    // with type 2, which opens the popup when the message arrives.
                    if (!TextUtils.isEmpty(supplierInfoMsg)) {
                        showOkPopup();
                    } else {
                        loadSupplierMsg(2);
                    }
                    // The window is dimmed before the popup may exist; loadSupplierMsg restores it
                    // if the fetch fails.
                    WindowAlphaUtil.dimBackground(MerchantEditActivity.this, 0.47f);
                }
                break;
        }
    }

    /**
     * Confirmation popup that shows the cached notice and operator phone. Cancel closes it, and OK
     * starts submitModify while the popup stays open until the response.
     */
    private void showOkPopup() {
        if (okPopup == null) {
            okPopupView = LayoutInflater.from(this).inflate(R.layout.pop_merchant_ok_modify, null);
            okPopup = new AddressPopupWindow(okPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Not focusable, and dispatchTouchEvent drops every touch on the activity while this
            // popup is showing, so the popup buttons are the only touch targets left.
            okPopup.setFocusable(false);
            okPopup.setOutsideTouchable(false);
            okPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            okPopup.update();
        }

        ((TextView) okPopupView.findViewById(R.id.tv_pop_supplier_msg)).setText(supplierInfoMsg);
        TextView tellText = okPopupView.findViewById(R.id.tv_pop_operatortelephone);
        // The phone line is written only when supplierTell is non-null; otherwise it keeps its
        // layout text or the text from an earlier show.
        if (supplierTell != null) {
            tellText.setText("运营商电话 :" + supplierTell);
        }

        okPopupView.findViewById(R.id.tv_pop_cel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okPopup.dismiss();
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
        // OK does not close the popup; every success branch of submitModify closes it.
        okPopupView.findViewById(R.id.tv_pop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitModify();
            }
        });
        okPopup.showAtLocation(merchantLayout, Gravity.CENTER, 0, 0);
        okPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
            }
        });
    }

    /**
     * Sends the checked values with the member and shop ids, plus selfSupport and operatorId from
     * the profile. On code "000000" it logs the user out and opens LoginActivity; any other parsed
     * result shows a toast and closes the popup.
     */
    private void submitModify() {
        GsonRequest<BaseBean> gsonRequest = new GsonRequest<>("https://api.merchant.example/mall-app/app/v1/md/supplier/update/info", RequestMethod.POST, BaseBean.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.getString("member_id", ""));
        params.put("cSupplierId", "" + MyApplication.preferences.getInt("shops_id", 0));
        params.put("contact", contactValue);
        params.put("phone", phoneValue);
        params.put("newBelongBank", newBelongBankId);
        params.put("newBranchType", branchTypeValue);
        params.put("newBranchName", branchNameValue);
        params.put("newRealName", realNameValue);
        params.put("newToemail", toemailValue);
        // The int is sent as text: a value of 1 becomes "1", and the unloaded default -1 becomes
        // "-1".
        params.put("selfSupport", "" + selfSupportType);
        params.put("operatorId", operatorIdValue);
        // Id 0 is never checked in the callback below, so every response to this request is
        // handled.
        requestWithParams(0, gsonRequest, params, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(int what, Response<BaseBean> response) {
                BaseBean bean = response.get();
                if (bean != null) {
                    // Success posts "refresh_closeall_activity" and then clears the stored
                    // preferences. The member and shop ids are gone after that, so the user is
                    // sent to LoginActivity with action "SHOP_AUDITS".
                    if ("000000".equals(bean.code)) {
                        EventBus.getDefault().post("refresh_closeall_activity");
                        MyApplication.preferences.clear();
                        // The popup is dismissed before finish so the window is not left open on a
                        // finished activity.
                        okPopup.dismiss();
                        WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                        Intent intent = new Intent(MerchantEditActivity.this, LoginActivity.class);
                        intent.setAction("SHOP_AUDITS");
                        startActivity(intent);
                        finish();
                    } else if ("1505463441".equals(bean.code)) {
                        showToast("店铺提交失败,请检查信息从新提交");
                        okPopup.dismiss();
                        WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                    } else { // "1000001" 及其它错误码
                        showToast("店铺提交失败,请检查信息从新提交");
                        okPopup.dismiss();
                        WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                    }
                } else {
                    showToast("店铺提交失败,请检查信息从新提交");
                    okPopup.dismiss();
                    WindowAlphaUtil.restoreBackground(MerchantEditActivity.this, 1.0f);
                }
            }

            @Override
            public void onFailure(int what, Response<BaseBean> response) {
            }
        }, true, true);
    }

    /**
     * While the confirmation popup is showing, every touch on the activity window is dropped,
     * including touches on the form and the back arrow. The popup runs in its own window, so its
     * buttons still get their touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (okPopup != null && okPopup.isShowing()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
