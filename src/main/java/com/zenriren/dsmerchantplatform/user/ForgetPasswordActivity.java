/*
 * Password-reset screen with two steps. First the user enters a phone number and an image captcha
 * to request an SMS code. Then the user enters that SMS code and a new password twice to submit
 * the reset. Each button click reads all five fields again through readInputs, runs that step's
 * validator and only then posts its request through requestWithParams. The captcha image is
 * requested with the device IMEI, the same IMEI sent with the SMS request, so the server can match
 * the typed image code to the image it served.
 */
package com.zenriren.dsmerchantplatform.user;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.zenriren.dsmerchantplatform.util.PasswordEncoder;
import com.zenriren.dsmerchantplatform.util.SendCodeTimer;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These hold trimmed copies of the inputs made by readInputs; they are stale until the next
     * validated click refreshes them.
     */
    private String imageCode;
    private String newPassword;
    private String smsCode;
    private String confirmPassword;
    private String phone;
    private EditText phoneInput;
    private EditText imageCodeInput;
    private EditText smsCodeInput;
    private TextView sendCodeView;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ImageView captchaImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        captchaImage = (ImageView) findViewById(R.id.iv_identify_code);
        captchaImage.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_forget_phone);
        imageCodeInput = (EditText) findViewById(R.id.et_forget_code);
        smsCodeInput = (EditText) findViewById(R.id.et_forget_code_num);
        sendCodeView = (TextView) findViewById(R.id.tv_forget_code_num);
        // setFlags replaces all paint flags with underline alone, which is why anti-aliasing has
        // to be switched on again on the next line.
        sendCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        sendCodeView.getPaint().setAntiAlias(true);// 抗锯齿
        sendCodeView.setOnClickListener(this);
        newPasswordInput = (EditText) findViewById(R.id.et_forget_newassword);
        confirmPasswordInput = (EditText) findViewById(R.id.et_forget_newassword_ok);
        findViewById(R.id.tv_forget_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The current-time signature makes Glide treat every load as a new image, so its cache is
        // skipped and a fresh captcha is fetched.
        Glide.with(this).load("https://api.shop.example/shop-app/app/get/coderedis?memberImei="+DeviceInfo.getImei())
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(captchaImage);
    }

    /**
     * Trimming means an all-space field counts as empty, and a password is sent without its
     * leading or trailing spaces.
     */
    private void readInputs() {
        phone = phoneInput.getText().toString().trim();
        imageCode = imageCodeInput.getText().toString().trim();
        smsCode = smsCodeInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
    }

    /**
     * Checks stop at the first failing rule and toast its message; only phone and image code
     * matter here, so the SMS and password fields may still be blank.
     */
    private boolean validateSendCodeForm() {
        readInputs();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.phone_null));
        } else if (!InputValidator.isValidPhone(phone)) {
            showToast(getString(R.string.phone_error));
        } else if (TextUtils.isEmpty(imageCode)) {
            showToast(getString(R.string.image_code));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: phone present and well-formed, SMS code present, new password present
     * and valid, confirmation present and valid, then equality. For example, two valid but
     * different passwords reach the last check and show login_pwd_difference. The image code is
     * not checked at this step.
     */
    private boolean validateResetForm() {
        readInputs();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.phone_null));
        } else if (!InputValidator.isValidPhone(phone)) {
            showToast(getString(R.string.phone_error));
        } else if (TextUtils.isEmpty(smsCode)) {
            showToast(getString(R.string.sms_code_null));
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast(getString(R.string.user_login_pwd_null));
        } else if (!InputValidator.isValidPassword(newPassword)) {
            showToast(getString(R.string.user_login_pwd_error));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showToast(getString(R.string.user_login_pwd_null));
        } else if (!InputValidator.isValidPassword(confirmPassword)) {
            showToast(getString(R.string.user_login_pwd_error));
        } else if (!confirmPassword.equals(newPassword)) {
            showToast(getString(R.string.login_pwd_difference));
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
            case R.id.iv_identify_code:
                // Tapping the image reloads the captcha with the same time-based signature as
                // initData, giving the user a new code.
                Glide.with(this).load("https://api.shop.example/shop-app/app/get/coderedis?memberImei="+DeviceInfo.getImei())
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .into(captchaImage);
                break;
            case R.id.tv_forget_code_num:
                if (validateSendCodeForm()) {
                    sendSmsCode();
                }
                break;
            case R.id.tv_forget_ok:
                if (validateResetForm()) {
                    submitPasswordReset();
                }
                break;
        }
    }

    /**
     * Only the password is encoded before sending; the phone and SMS code go as typed. A "000000"
     * code closes the screen, and any other code shows the server's errorMessage and keeps the
     * form open.
     */
    private void submitPasswordReset() {
        GsonRequest<BaseBean> request = new GsonRequest<>("https://api.shop.example/shop-app/app/v1/Amd/find/password", RequestMethod.POST, BaseBean.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("userphone", phone);
        params.put("password", PasswordEncoder.encode(newPassword));
        params.put("code", smsCode);
        requestWithParams(0, request, params, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(int what, Response<BaseBean> response) {
                BaseBean baseBean = response.get();
                if ("000000".equals(baseBean.code)) {
                    showToast(baseBean.message);
                    finish();
                } else {
                    showToast(baseBean.errorMessage);
                }
            }

            // A transport failure does nothing here, so the user stays on the form with no message
            // from this screen.
            @Override
            public void onFailure(int what, Response<BaseBean> response) {

            }
        }, true, false);
    }

    private void sendSmsCode() {
        // The IMEI and the typed image code are sent together so the server can check them against
        // the captcha it served to this device.
        GsonRequest<BaseBean> request = new GsonRequest<>("https://api.shop.example/shop-app/app/v1/md/userReg/sendMessage", RequestMethod.POST, BaseBean.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberImei", DeviceInfo.getImei());
        params.put("imgCode", imageCode);
        params.put("userphone", phone);
        params.put("isNotRegister", "0");
        requestWithParams(0, request, params, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(int what, Response<BaseBean> response) {
                BaseBean baseBean = response.get();
                if ("000000".equals(baseBean.code)) {
                    // The timer runs over sendCodeView for 60 * 1000 ms with 1000 ms ticks, so 60
                    // ticks. It starts only after the server accepts, so a rejected send leaves
                    // the view as it was.
                    new SendCodeTimer(sendCodeView, 60 * 1000L, 1000L).start();
                    showToast(baseBean.message);
                } else { // "1000001" 及其它错误码
                    showToast(baseBean.errorMessage);
                }
            }

            @Override
            public void onFailure(int what, Response<BaseBean> response) {

            }
        }, true, false);
    }
}
