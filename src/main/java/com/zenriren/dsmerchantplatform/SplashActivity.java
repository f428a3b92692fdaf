package com.zenriren.dsmerchantplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

        // 清空当前店铺编号
        MyApplication.preferences.putString("shops_code", "");
        // 进入启动页即申请所需权限
        AndPermission.with(this).requestCode(100).permission(Permission.STORAGE, Permission.PHONE, Permission.LOCATION).callback(permissionListener).rationale(rationaleListener).start();
    }

    @Override
    protected void initData() {

    }

    // 启动页离开前台即关闭
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * 自定义Rationale对话框。
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.build(SplashActivity.this)
                    .setTitle("获取存储空间等相关权限").setCancelable(false)
                    .setMessage("我们需要获取存储空间等相关权限，" +
                            " 为你存储个人信息" +
                            ";" +
                            "  " +
                            "否则," +
                            "  " +
                            "你将无法正常使用店掌柜!" +
                            "   " +
                            "请到设置页面手动设置")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();
                    SplashActivity.this.finish();
                }
            }).show();
        }
    };

    /**
     * 权限申请结果回调
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            switch (requestCode) {
                case 100: {
                    Logger.e("获取权限成功");
                    if (MyApplication.preferences.hasLoginInfo()) {
                        checkLogin();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                intent.setAction("splash_get_into");
                                startActivity(intent);
                                finish();
                            }
                        }, 1500);
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case 100: {
                    Logger.e("获取失败");
                    break;
                }
            }
            AndPermission.defaultSettingDialog(SplashActivity.this, 300).setTitle("获取存储空间等相关权限").setMessage("我们需要获取存储空间等相关权限，" +
                    " 为你存储个人信息" +
                    ";" +
                    "  " +
                    "否则," +
                    "  " +
                    "你将无法正常使用店掌柜!" +
                    "   " +
                    "请到设置页面手动设置").setPositiveButton("去设置").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            }).show();
        }
    };


    // 本地登录信息齐全时，向服务器校验登录状态：有效进入首页，无效清除登录信息后进入登录页
    private void checkLogin() {
        String memberId = MyApplication.preferences.getString("member_id", "");
        String memberToken = MyApplication.preferences.getString("member_token", "");
        String memberPhone = MyApplication.preferences.getString("member_phone", "");

        if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(memberToken) && !TextUtils.isEmpty(memberPhone)) {

            StringRequest request = new StringRequest("https://api.merchant-platform.example/merchant-service/app/v1/md/verify/supplier", RequestMethod.POST);
            request.setRetryCount(0);
            HashMap<String, String> params = new HashMap<>();
            params.put("memberId", memberId);
            params.put("memberToken", memberToken);
            params.put("memberMobile", memberPhone);
            requestWithParams(0, request, params, new ResultCallback<String>() {
                @Override
                public void onSuccess(int what, Response<String> response) {
                    String loginData = response.get();
                    try {
                        JSONObject jsonObject = new JSONObject(loginData);
                        String code = jsonObject.getString("code");

                        if ("000000".equals(code)) {
                            goToMain();
                        } else {
                            if ("1000054".equals(code)) {
                                MyApplication.preferences.clear();
                                goToLoginInvalid();
                            } else {
                                MyApplication.preferences.clear();
                                goToLoginInvalid();
                            }
                        }

                    } catch (JSONException e) {// 解析失败按登录失效处理
                        e.printStackTrace();
                        MyApplication.preferences.clear();
                        goToLoginInvalid();
                    }

                }

                @Override
                public void onFailure(int what, Response<String> response) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setAction("splash_get_into");
                            startActivity(intent);
                            finish();
                        }
                    }, 1500);
                }
            }, true, false);
        }
    }

    // 延迟后以登录失效的方式进入登录页面
    private void goToLoginInvalid() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.setAction("user_login_invalid");
                startActivity(intent);
                finish();
            }
        }, 1500);

    }

    private void goToMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setAction("splash_get_into");
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    // 不可以返回上一界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
