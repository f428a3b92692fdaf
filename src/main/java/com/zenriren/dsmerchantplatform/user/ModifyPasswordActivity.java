/*
 * Changes a signed-in merchant's password: validateInput checks the old, new and repeated new
 * password and stores the old and repeated values in fields, then submitPasswordChange posts them
 * AES-encrypted with the saved member id. On code 000000 it posts the refresh event, clears user
 * data and reopens LoginActivity with the modify_password action, which makes that screen stop
 * push work and treat back as an exit.
 */
package com.zenriren.dsmerchantplatform.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.utils.AesCipher;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Filled by validateInput and read by submitPasswordChange; newPassword holds the repeated
     * entry, which equals the first new entry once validation passes.
     */
    private String oldPassword, newPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_modify_confirm_modify).setOnClickListener(this);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_new_password_ok);
    }

    @Override
    protected void initData() {
    }

    /**
     * Checks in order: empty and badly formed old, new and repeated passwords, then that the two
     * new entries match and differ from the old one; the first failure shows a toast and returns
     * false. Unlike the login screen, no field is emptied on failure.
     */
    private boolean validateInput() {
        oldPassword = oldPasswordInput.getText().toString().trim();
        String newPsd = newPasswordInput.getText().toString().trim();
        newPassword = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入密码");
        } else if (!InputValidator.isValidPassword(oldPassword)) {
            showToast(getString(R.string.user_login_pwd_error));
        } else if (TextUtils.isEmpty(newPsd)) {
            showToast("请输入新密码");
        } else if (!InputValidator.isValidPassword(newPsd)) {
            showToast(getString(R.string.user_login_pwd_error));
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast("请再次输入新密码");
        } else if (!InputValidator.isValidPassword(newPassword)) {
            showToast(getString(R.string.user_login_pwd_error));
        } else if (!newPassword.equals(newPsd)) {
            showToast("两次新密码输入不一致");
        } else if (oldPassword.equals(newPassword)) {
            showToast("新密码和旧密码相同请重新输入");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_modify_confirm_modify:
                if (validateInput()) {
                    submitPasswordChange();
                }
                break;
        }
    }

    /**
     * Must follow a successful validateInput, which fills oldPassword and newPassword.
     */
    private void submitPasswordChange() {
        GsonRequest<BaseBean> updateRequest = new GsonRequest<>("https://api.merchant.example/merchant-app/app/v1/Amd/update/supplier", RequestMethod.POST, BaseBean.class);
        HashMap<String, String> map = new HashMap<>();
        // Member id saved by the login screen, or an empty string if none is stored.
        map.put("memberId", MyApplication.preferences.getString("member_id", ""));
        // If encryption throws, the stack trace is printed and the password entries are left out
        // while the request is still sent.
        try {
            map.put("oldPassword", AesCipher.encrypt(oldPassword, AesCipher.KEY, AesCipher.IV));
            map.put("newPassword", AesCipher.encrypt(newPassword, AesCipher.KEY, AesCipher.IV));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestWithParams(0, updateRequest, map, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(int what, Response<BaseBean> response) {
                BaseBean baseBean = response.get();
                // Only 000000 counts as success; any other code shows the server's errorMessage
                // and the screen stays open.
                if ("000000".equals(baseBean.code)) {
                    EventBus.getDefault().post("refresh_mian_finsh");
                    MyApplication.preferences.clearUserData();
                    Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                    intent.setAction("modify_password");
                    startActivity(intent);
                    finish();
                } else {
                    showToast(baseBean.errorMessage);
                }
            }

            @Override
            public void onFailure(int what, Response<BaseBean> response) {
            }
        }, true, false);
    }
}
