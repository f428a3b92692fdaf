/*
 * Drives the merchant sign-in screen: validateInput reads the account, password and picture
 * captcha into fields, then login() posts the AES-encrypted credentials with the captcha and
 * device IMEI, and an accepted reply stores the member data and opens MainActivity. A comma-joined
 * list of past account names, saved in preferences under all_login_account, both prefills the
 * username and fills the drop-down built by showAccountSwitcher, and login() rewrites it with the
 * current name first. The launching intent's action decides what back does: for the four known
 * actions the back arrow and the back key close every collected activity and exit the process, and
 * with no action they only finish this screen. The loginIdle flag stops a second request while one
 * is pending.
 */
package com.zenriren.dsmerchantplatform.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zenriren.dsmerchantplatform.MainActivity;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.user.bean.WLoginbean;
import com.zenriren.dsmerchantplatform.util.ActivityCollector;
import com.zenriren.dsmerchantplatform.utils.AesCipher;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.zenriren.dsmerchantplatform.util.ViewAnimUtil;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput, passwordInput, codeInput;
    private ImageView codeImage;
    /**
     * Filled by validateInput and read by login(); loginName is also set from the saved history in
     * initView so it can be prefilled. action is the launching intent's action and may be null.
     */
    private String loginName, password, captchaCode, action;
    /**
     * Lowered when a login request starts and raised again by both onSuccess and onFailure;
     * onClick only calls login() while it is true, so repeated taps send one request.
     */
    private boolean loginIdle = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        ImageView backImage = (ImageView) findViewById(R.id.iv_login_back);
        backImage.setOnClickListener(this);
        // Kept in a field because onClick and onBackPressed branch on it again later.
        action = getIntent().getAction();
        // Any non-empty action shows the close icon; the three forced-logout actions also stop
        // push work and show a toast saying why the user was sent here.
        if (!TextUtils.isEmpty(action)) {
            backImage.setImageDrawable(getResources().getDrawable(R.mipmap.close_btn));
            if ("user_login_invalid".equals(action)) {
                PushManager.listTags(this);
                PushManager.stopWork(this);
                showToast(getString(R.string.login_overtime));
            } else if ("SHOP_AUDITS".equals(action)) {
                PushManager.listTags(this);
                PushManager.stopWork(this);
                showToast(getString(R.string.modify_shops_message));
            } else if ("modify_password".equals(action)) {
                PushManager.listTags(this);
                PushManager.stopWork(this);
                showToast(getString(R.string.modify_pwd_message));
            }
        } else {
            backImage.setImageDrawable(getResources().getDrawable(R.mipmap.back));
        }
        findViewById(R.id.tv_login_forgetpassword).setOnClickListener(this);
        findViewById(R.id.tv_login_login).setOnClickListener(this);
        usernameInput = (EditText) findViewById(R.id.et_login_username);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        codeInput = (EditText) findViewById(R.id.et_login_code);
        // Shows the captcha characters as typed instead of masking them.
        codeInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        codeImage = (ImageView) findViewById(R.id.iv_identify_code);
        codeImage.setOnClickListener(this);
        // These views are fields shared with showAccountSwitcher, so they must be found here
        // before the switcher can open.
        accountBottomLayout = (LinearLayout) findViewById(R.id.layout_login_account_bottom);
        searchButton = (ImageView) findViewById(R.id.iv_login_search);
        searchButton.setOnClickListener(this);
        searchUpButton = (ImageView) findViewById(R.id.iv_login_search_upward);
        searchUpButton.setOnClickListener(this);
        loginLayout = findViewById(R.id.ll_login);
        // 上次登录账号
        if (!TextUtils.isEmpty(MyApplication.preferences.getString("all_login_account", ""))) {
            // login() saves the history most recent first, so index 0 is the last account that
            // signed in; for "bob,alice" the field is prefilled with bob.
            loginName = MyApplication.preferences.getString("all_login_account", "").split(",")[0];
        } else {
            loginName = "";
        }
        if (!TextUtils.isEmpty(loginName)) {
            usernameInput.setText(loginName);
            usernameInput.setSelection(loginName.length());
        }
    }

    /**
     * Loads the first captcha image for this device's IMEI; using the current time as the Glide
     * signature changes the cache key on every call, so a fresh image is fetched instead of a
     * cached one.
     */
    @Override
    protected void initData() {
        // 验证码
        Glide.with(this).load("https://api.merchant.example/merchant-app/app/get/coderedis?memberImei=" + DeviceInfo.getImei()).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(codeImage);
    }

    @Override
    public void onClick(View v) {
        // Only the forget-password case uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_login_back:
                // Same branching as onBackPressed; user_login_invalid alone also calls
                // preferences.clear() before exiting, and an unrecognised non-empty action does
                // nothing.
                if (!TextUtils.isEmpty(action)) {
                    if ("splash_get_into".equals(action)) {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    } else if ("user_login_invalid".equals(action)) {
                        MyApplication.preferences.clear();
                        ActivityCollector.finishAll();
                        System.exit(0);
                    } else if ("SHOP_AUDITS".equals(action)) {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    } else if ("modify_password".equals(action)) {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.tv_login_forgetpassword:
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_login_search:// 历史登录账号
                showAccountSwitcher();
                break;
            case R.id.iv_login_search_upward:
                // Undoes the empty-history case of showAccountSwitcher, which swaps the expand
                // button for this upward arrow.
                searchUpButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_identify_code:// 验证码
                // Same time-signed load as initData, so each tap shows a new captcha.
                Glide.with(this).load("https://api.merchant.example/merchant-app/app/get/coderedis?memberImei=" + DeviceInfo.getImei()).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(codeImage);
                break;
            case R.id.tv_login_login:
                // validateInput runs first so the trimmed inputs are copied into the fields
                // login() sends; the flag is lowered before the request so a second tap while
                // waiting is ignored.
                if (validateInput() && loginIdle) {
                    loginIdle = false;
                    login();
                }
                break;
        }
    }

    /**
     * The saved history split on commas, rebuilt each time the switcher opens.
     */
    private String[] accountNames;
    private PopupWindow switchPopup;    // 账号下拉菜单
    private LinearLayout accountBottomLayout;
    private View switchView, loginLayout;
    private ImageView searchButton;     // 展开按钮
    private ImageView searchUpButton;   // 收起按钮
    /**
     * Created on the first opening and reused afterwards; later openings only call
     * notifyDataSetChanged.
     */
    private CommonAdapter<AccountItem> accountAdapter;

    /**
     * Row model for the switcher list, one per saved account name.
     */
    class AccountItem {
        public String account;
    }

    /**
     * With no saved history it only swaps the expand button for the upward arrow. Otherwise it
     * shows a popup under the login form with one row per saved name: tapping a row puts that name
     * in the username field and closes the popup, and its close icon removes the name and rewrites
     * the saved history.
     */
    private void showAccountSwitcher() {
        if (TextUtils.isEmpty(MyApplication.preferences.getString("all_login_account", ""))) {
            searchButton.setVisibility(View.GONE);
            searchUpButton.setVisibility(View.VISIBLE);
        } else {
            accountNames = MyApplication.preferences.getString("all_login_account", "").split(",");
            // Hidden while the popup is open; the dismiss listener below shows it again.
            accountBottomLayout.setVisibility(View.GONE);
            switchView = LayoutInflater.from(this).inflate(R.layout.pop_login_switch, null);
            if (switchPopup == null) {
                // More than three names gives a fixed height of 1015 pixels so the list scrolls,
                // three or fewer wrap their content; the height is only chosen when the popup is
                // first created.
                if (accountNames.length > 3) {
                    switchPopup = new PopupWindow(switchView, ViewGroup.LayoutParams.MATCH_PARENT, 1015);
                } else {
                    switchPopup = new PopupWindow(switchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                //设置可触摸
                switchPopup.setTouchable(true);
                //设置可以获取焦点
                switchPopup.setFocusable(true);
                //不响应外部触摸
                switchPopup.setOutsideTouchable(false);
                switchPopup.setBackgroundDrawable(new BitmapDrawable());
            } else {
                switchPopup.update();
            }
            RecyclerView list = (RecyclerView) switchView.findViewById(R.id.rv_login_switch);
            list.setLayoutManager(new LinearLayoutManager(this));
            List<AccountItem> items = new ArrayList<AccountItem>();
            for (int i = 0; i < accountNames.length; i++) {
                AccountItem accountItem = new AccountItem();
                accountItem.account = accountNames[i];
                items.add(accountItem);
            }
            if (accountAdapter == null) {
                // mDatas is the adapter's own item list; both row handlers read it by position,
                // and the close handler removes from it.
                accountAdapter = new CommonAdapter<AccountItem>(LoginActivity.this, R.layout.item_login_switch, items) {
                    @Override
                    protected void convert(ViewHolder viewHolder, final AccountItem accountItem, final int position) {
                        viewHolder.setText(R.id.item_tv_pop_login_account, mDatas.get(position).account);
                        viewHolder.getView(R.id.layout_item_pop_login_account).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usernameInput.setText(mDatas.get(position).account);
                                usernameInput.setSelection(mDatas.get(position).account.length());
                                switchPopup.dismiss();
                            }
                        });
                        viewHolder.getView(R.id.item_iv_pop_login_account_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the name that is currently typed also empties the
                                // username field.
                                if (mDatas.get(position).account.equals(usernameInput.getText().toString())) {
                                    usernameInput.setText("");
                                }
                                mDatas.remove(position);
                                // Rejoins the remaining names with commas in list order, e.g.
                                // removing alice from bob, alice, carol saves "bob,carol"; with
                                // none left an empty string is saved and the popup closes.
                                String newAccountNames = "";
                                if (mDatas.size() > 0) {
                                    StringBuffer newAccount = new StringBuffer();
                                    for (int i = 0; i < mDatas.size(); i++) {
                                        if (i != 0) {
                                            newAccount.append("," + mDatas.get(i).account);
                                        } else {
                                            newAccount.append(mDatas.get(i).account);
                                        }
                                    }
                                    newAccountNames = newAccount.toString();
                                } else {
                                    switchPopup.dismiss();
                                }
                                MyApplication.preferences.putString("all_login_account", newAccountNames);
                                accountAdapter.notifyDataSetChanged();
                                // Once the history is empty the username and the cached loginName
                                // are cleared as well.
                                if (TextUtils.isEmpty(MyApplication.preferences.getString("all_login_account", ""))) {
                                    usernameInput.setText("");
                                    loginName = "";
                                }
                            }
                        });
                    }
                };
                list.setAdapter(accountAdapter);
            } else {
                accountAdapter.notifyDataSetChanged();
            }
            // Turns the expand button to 180 while the popup is open; the dismiss listener turns
            // it back to 0 and restores the bottom layout.
            ViewAnimUtil.rotate(searchButton, 200, 180.0F);
            switchPopup.showAsDropDown(loginLayout);
            switchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ViewAnimUtil.rotate(searchButton, 200, 0.0F);
                    accountBottomLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Must follow a successful validateInput, which fills loginName, password and captchaCode.
     */
    private void login() {
        GsonRequest<WLoginbean> updateRequest = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/Amd/SupplierLogin/login", RequestMethod.POST, WLoginbean.class);
        HashMap<String, String> map = new HashMap<>();
        // If encryption throws, the stack trace is printed and both credential entries are left
        // out of the map, yet the request is still sent.
        try {
            map.put("loginName", AesCipher.encrypt(loginName, AesCipher.KEY, AesCipher.IV));
            map.put("passWord", AesCipher.encrypt(password, AesCipher.KEY, AesCipher.IV));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("code", captchaCode);
        // The captcha image was fetched with this same IMEI, so the server can match the typed
        // code to that image.
        map.put("memberImei", DeviceInfo.getImei());
        requestWithParams(0, updateRequest, map, new ResultCallback<WLoginbean>() {
            @Override
            public void onSuccess(int what, Response<WLoginbean> response) {
                WLoginbean wLoginbean = response.get();
                // Both 000000 and 900001 are handled as a successful login.
                if ("000000".equals(wLoginbean.code) || "900001".equals(wLoginbean.code)) {
                    loginIdle = true;
                    // Old user data is cleared before the new member id, token and phone are
                    // saved; when data is null nothing new is stored.
                    MyApplication.preferences.clearUserData();
                    WLoginbean.Loginbean loginbean = wLoginbean.data;
                    if (loginbean != null) {
                        MyApplication.preferences.putString("member_id", loginbean.memberId);
                        MyApplication.preferences.putString("member_token", loginbean.memberToken);
                        MyApplication.preferences.putString("member_phone", loginbean.memberMobile);
                    }
                    String allAccountNames = "";
                    String oldAccountNames = MyApplication.preferences.getString("all_login_account", "");
                    // Puts the current name first and drops its older copy, e.g. old "alice,bob"
                    // and a login as bob gives "bob,alice"; with no history the list is just the
                    // current name.
                    if (!TextUtils.isEmpty(oldAccountNames)) {
                        // 当前账号放在最前，其余账号去掉重复
                        StringBuilder accountBuilder = new StringBuilder(loginName);
                        for (String account : oldAccountNames.split(",")) {
                            if (!account.equals(loginName)) {
                                accountBuilder.append(",").append(account);
                            }
                        }
                        allAccountNames = accountBuilder.toString();
                    } else {
                        allAccountNames = loginName;
                    }
                    MyApplication.preferences.putString("all_login_account", allAccountNames);
                    showToast(wLoginbean.message);
                    // The event is posted before MainActivity is opened and this screen finishes.
                    EventBus.getDefault().post("refresh_mian_finsh");
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else { // "1000001" 及其它错误码
                    // Any other code re-enables login, loads a new captcha and empties the captcha
                    // field and its cached value, so the user must type the new code.
                    loginIdle = true;
                    // 验证码
                    Glide.with(LoginActivity.this).load("https://api.merchant.example/merchant-app/app/get/coderedis?memberImei=" + DeviceInfo.getImei()).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(codeImage);
                    codeInput.setText("");
                    captchaCode = "";
                    showToast(wLoginbean.errorMessage);
                }
            }

            @Override
            public void onFailure(int what, Response<WLoginbean> response) {
                // A failed request only re-enables login; the captcha is not refreshed here.
                loginIdle = true;
            }
        }, true, false);
    }


    /**
     * Reads and trims all three fields into the shared fields, then checks in this order: empty
     * name, name format, empty password, password format, empty captcha. The first failure shows
     * its toast and returns false, and a badly formed name or password also empties that field.
     * The captcha is only checked for being non-empty.
     */
    private boolean validateInput() {
        loginName = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        captchaCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            showToast(getString(R.string.user_name_null));
        } else if (!InputValidator.isValidUserName(loginName)) {
            usernameInput.setText("");
            showToast(getString(R.string.user_name_error));
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.user_login_pwd_null));
        } else if (!InputValidator.isValidPassword(password)) {
            passwordInput.setText("");
            showToast(getString(R.string.user_login_pwd_error));
        } else if (TextUtils.isEmpty(captchaCode)) {
            showToast(getString(R.string.image_code));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same branching as the back arrow in
        // onClick.
        if (!TextUtils.isEmpty(action)) {
            if ("splash_get_into".equals(action)) {
                ActivityCollector.finishAll();
                System.exit(0);
            } else if ("user_login_invalid".equals(action)) {
                MyApplication.preferences.clear();
                ActivityCollector.finishAll();
                System.exit(0);
            } else if ("SHOP_AUDITS".equals(action)) {
                ActivityCollector.finishAll();
                System.exit(0);
            } else if ("modify_password".equals(action)) {
                ActivityCollector.finishAll();
                System.exit(0);
            }
        } else {
            finish();
        }
    }
}
