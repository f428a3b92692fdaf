package com.zenriren.dsmerchantplatform;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.zenriren.dsmerchantplatform.a.WaterTransactionFragment;
import com.zenriren.dsmerchantplatform.ahome.HomeFragment;
import com.zenriren.dsmerchantplatform.amerchant.MerchantFragment;
import com.zenriren.dsmerchantplatform.awithdrawals.WithdrawalFragment;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.util.ActivityCollector;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.utils.DialogUtils;
import com.zenriren.dsmerchantplatform.utils.FileUtils;
import com.zenriren.dsmerchantplatform.utils.PathConfig;
import com.zenriren.dsmerchantplatform.push.PushLogStore;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 首页底部tab切换管理
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager fragmentManager;
    private RadioGroup tabGroup;// 底部切换按钮

    private HomeFragment homeFragment;
    private WaterTransactionFragment waterFragment;
    private WithdrawalFragment withdrawalsFragment;
    private MerchantFragment merchantFragment;

    private int selectedTabIndex = 0;// 切换前选中的tab下标
    private int checkedTabId = R.id.tab_home;// 选中按钮id

    private long lastBackPressTime;// 上一次返回按钮被点击的时间

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

        // 重置各tab的权限标记和当前店铺编号
        MyApplication.preferences.putInt("withdrawals_isclick", 0);
        MyApplication.preferences.putInt("transaction_query_isclick", 0);
        MyApplication.preferences.putInt("essential_information_isclick", 0);
        MyApplication.preferences.putString("shops_code", "");

        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) findViewById(R.id.rg_main_group);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.tab_home);
    }

    @Override
    protected void initData() {
        PushLogStore.logText = PushLogStore.getLogText(getApplicationContext());
        PushManager.startWork(this.getApplicationContext(),
                0,
                PushLogStore.getMetaData(this, "api_key"));

        EventBus.getDefault().register(this);

        ArrayList<String> filePaths = FileUtils.getFilePaths(MyApplication.context.getFilesDir());
        if (filePaths != null && filePaths.size() > 0) {
            uploadLogFiles(filePaths);
        }

        checkAppUpdate();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (checkedTabId == R.id.tab_home) {
            selectedTabIndex = 0;
        }
        if (checkedTabId == R.id.tab_water) {
            selectedTabIndex = 1;
        }

        if (checkedTabId == R.id.tab_withdrawals) {
            selectedTabIndex = 2;
        }

        if (checkedTabId == R.id.tab_merchant) {
            selectedTabIndex = 3;
        }


        if (checkedId == R.id.tab_water) {
            if (MyApplication.preferences.getInt("transaction_query_isclick", 0) == 0) {
                tabGroup.check(R.id.tab_home);
                checkedTabId = tabGroup.getCheckedRadioButtonId();
                showToast("请选择店铺");
                return;
            } else if (2 == MyApplication.preferences.getInt("transaction_query_isclick", 0)) {
                if (selectedTabIndex == 0) {
                    tabGroup.check(R.id.tab_home);
                }

                if (selectedTabIndex == 1) {
                    tabGroup.check(R.id.tab_water);
                }

                if (selectedTabIndex == 2) {
                    tabGroup.check(R.id.tab_withdrawals);
                }

                if (selectedTabIndex == 3) {
                    tabGroup.check(R.id.tab_merchant);
                }

                checkedTabId = tabGroup.getCheckedRadioButtonId();
                showToast("您没有权限");
                return;
            }
        }


        if (checkedId == R.id.tab_withdrawals) {
            if (MyApplication.preferences.getInt("withdrawals_isclick", 0) == 0) {
                tabGroup.check(R.id.tab_home);
                checkedTabId = tabGroup.getCheckedRadioButtonId();
                showToast("请选择店铺");
                return;
            } else if (2 == MyApplication.preferences.getInt("withdrawals_isclick", 0)) {
                if (selectedTabIndex == 0) {
                    tabGroup.check(R.id.tab_home);
                }

                if (selectedTabIndex == 1) {
                    tabGroup.check(R.id.tab_water);
                }

                if (selectedTabIndex == 2) {
                    tabGroup.check(R.id.tab_withdrawals);
                }

                if (selectedTabIndex == 3) {
                    tabGroup.check(R.id.tab_merchant);
                }

                checkedTabId = tabGroup.getCheckedRadioButtonId();
                showToast("您没有权限");
                return;
            }
        }


        if (checkedId == R.id.tab_merchant) {
            if (MyApplication.preferences.getInt("essential_information_isclick", 0) == 0) {
                tabGroup.check(R.id.tab_home);
                checkedTabId = tabGroup.getCheckedRadioButtonId();
                showToast("请选择店铺");
                return;
            }
        }

        hideAllFragments(fragmentTransaction);

        switch (checkedId) {
            case R.id.tab_home://首页

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fl_main_content, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;

            case R.id.tab_water://水单流水

                if (waterFragment == null) {
                    waterFragment = new WaterTransactionFragment();
                    fragmentTransaction.add(R.id.fl_main_content, waterFragment);
                } else {
                    EventBus.getDefault().post("refresh_water_success");
                    fragmentTransaction.show(waterFragment);
                }

                break;
            case R.id.tab_withdrawals://提现

                if (withdrawalsFragment == null) {
                    withdrawalsFragment = new WithdrawalFragment();
                    fragmentTransaction.add(R.id.fl_main_content, withdrawalsFragment);
                } else {
                    EventBus.getDefault().post("refresh_tixian_success");
                    fragmentTransaction.show(withdrawalsFragment);
                }
                break;

            case R.id.tab_merchant://商户中心

                if (merchantFragment == null) {
                    merchantFragment = new MerchantFragment();
                    fragmentTransaction.add(R.id.fl_main_content, merchantFragment);
                } else {
                    EventBus.getDefault().post("refresh_merchant_success");
                    fragmentTransaction.show(merchantFragment);
                }
                break;
        }
        checkedTabId = tabGroup.getCheckedRadioButtonId();
        fragmentTransaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (waterFragment != null) {
            fragmentTransaction.hide(waterFragment);
        }
        if (withdrawalsFragment != null) {
            fragmentTransaction.hide(withdrawalsFragment);
        }
        if (merchantFragment != null) {
            fragmentTransaction.hide(merchantFragment);
        }
    }

    /**
     * 记录已附加的Fragment，避免重建后重复添加
     *
     * @param fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        }
        if (waterFragment == null && fragment instanceof WaterTransactionFragment) {
            waterFragment = (WaterTransactionFragment) fragment;
        }
        if (withdrawalsFragment == null && fragment instanceof WithdrawalFragment) {
            withdrawalsFragment = (WithdrawalFragment) fragment;
        }
        if (merchantFragment == null && fragment instanceof MerchantFragment) {
            merchantFragment = (MerchantFragment) fragment;
        }
    }

    /**
     * 监听返回按钮方法
     */
    @Override
    public void onBackPressed() {
        if (tabGroup.getCheckedRadioButtonId() != R.id.tab_home) {
            tabGroup.check(R.id.tab_home);
        } else {
            // 双击退出
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToast("再按一次退出应用程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {

                MyApplication.preferences.putInt("withdrawals_isclick", 0);
                MyApplication.preferences.putInt("transaction_query_isclick", 0);
                MyApplication.preferences.putInt("essential_information_isclick", 0);

                ActivityCollector.finishAll();
                finish();
            }

        }
    }

    private boolean touchEnabled = true;

    /**
     * 设置是否允许触摸
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return touchEnabled && super.dispatchTouchEvent(event);
    }

    // 注销EventBus
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 收到关闭全部页面的消息时关闭自己
    @Subscribe
    public void closeMe(String msg) {
        if ("refresh_closeall_activity".equals(msg) || "refresh_mian_finsh".equals(msg)) {
            finish();
        }
    }

    // 上传bug日志文件(多文件上传)
    private void uploadLogFiles(final ArrayList<String> filePaths) {
        StringRequest request = new StringRequest("https://api.merchant-platform.example/merchant-service/app/v1/app/Android/BugJournal", RequestMethod.POST);

        for (String path : filePaths) {
            request.add("fileSupplier", new File(path));
        }
        request.add("SupplierAppEdition", "" + DeviceInfo.getVersionName());

        request(0, request, new ResultCallback<String>() {
            @Override
            public void onSuccess(int what, Response<String> response) {
                String data = response.get();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String result = jsonObject.getString("code");
                    if ("000000".equals(result)) {

                        FileUtils.deleteFiles(filePaths);
                        Logger.e("log上传成功");
                    } else {
                        Logger.e("log上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int what, Response<String> response) {

            }
        }, true, false);
    }

    // 版本更新
    private void checkAppUpdate() {
        StringRequest request = new StringRequest("https://api.merchant-platform.example/merchant-service/app/v1/get/edition/findEdition", RequestMethod.POST);

        JSONObject object = new JSONObject();
        try {
            object.put("editionOrder", DeviceInfo.getVersionCode());
            object.put("type", "1");
            object.put("remark", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setDefineRequestBodyForJson(object.toString());
        Logger.e(object.toString());

        request(0, request, new ResultCallback<String>() {
            @Override
            public void onSuccess(int what, Response<String> response) {
                String result = response.get();

                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if ("000000".equals(code)) {
                        JSONObject data = object.getJSONObject("data");

                        String editionOrder = data.getString("editionOrder");
                        String editionContent = data.getString("editionContent");
                        String editionRemark = data.getString("editionRemark");
                        String downloadLink = data.getString("downloadLink");
                        String editionTime = data.getString("editionTime");
                        String forceUpdate = data.getString("forceUpdate");//0：可选 1：强制

                        String cancelContent = "";

                        if (forceUpdate.equals("1")) {//强制更新
                            cancelContent = "";
                        } else if (forceUpdate.equals("0")) {//可选更新
                            cancelContent = "暂不升级";
                        }

                        showUpdateDialog(editionContent, cancelContent, downloadLink);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int what, Response<String> response) {

            }
        }, true, false);

    }

    private void showUpdateDialog(String message, String cancelContent, final String downloadLink) {
        if (message.contains("&")) {
            message = message.replace("&", "。\n");
        }

        Dialog dialog = DialogUtils.createDialog(this, message, "更新版本", cancelContent,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(downloadLink);
                    }
                });

        dialog.show();
    }

    private void downloadApk(String downLoadUrl) {
        File storage = new File(PathConfig.downloadDir);
        if (!storage.exists()) {
            storage.mkdir();
        }

        // 重置VmPolicy，以便用file://Uri打开安装包
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        // 下载进度对话框
        final Dialog progressDialog = new Dialog(this, R.style.down_loading_dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_down_load, null);
        final TextView tv_down_load_progress = (TextView) contentView.findViewById(R.id.tv_down_load_progress);
        ImageView iv_down_load = (ImageView) contentView.findViewById(R.id.iv_down_load);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_load_dialog_img);
        iv_down_load.startAnimation(animation);

        progressDialog.setContentView(contentView);
        progressDialog.show();
        progressDialog.setCancelable(false);

        download(881,
                new DownloadRequest(downLoadUrl, RequestMethod.POST, PathConfig.downloadDir, "店掌柜商户平台.apk", true, true)
                , new DownloadListener() {
                    // 开始下载；
                    @Override
                    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                        if (881 == what) {
                            tv_down_load_progress.setText("0%");
                        }
                    }

                    // 下载过程中的进度，文件流写入文件过程中返回。
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {
                        if (881 == what) {
                            tv_down_load_progress.setText(progress + "%");
                        }
                    }

                    // 下载错误。
                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        if (881 == what) {
                            String message = (exception instanceof ServerError ? getString(R.string.download_error_server) :
                                    exception instanceof NetworkError ? getString(R.string.download_error_network) :
                                            exception instanceof StorageReadWriteError ? getString(R.string.download_error_storage) :
                                                    exception instanceof StorageSpaceNotEnoughError ? getString(R.string.download_error_space) :
                                                            exception instanceof TimeoutError ? getString(R.string.download_error_timeout) :
                                                                    exception instanceof UnKnownHostError ? getString(R.string.download_error_un_know_host) :
                                                                            exception instanceof URLError ? getString(R.string.download_error_url) : getString(R.string.download_error_un));

                            progressDialog.dismiss();
                            showToast(message);
                        }
                    }

                    @Override
                    public void onCancel(int what) {
                    }

                    // 下载完成。
                    @Override
                    public void onFinish(int what, String filePath) {
                        if (881 == what) {
                            progressDialog.dismiss();
                            showToast("下载完成");

                            File apkLocalFile = new File(PathConfig.downloadDir + "/店掌柜商户平台.apk");
                            installApk(apkLocalFile);
                        }
                    }
                });
    }

    private void installApk(File apk) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
