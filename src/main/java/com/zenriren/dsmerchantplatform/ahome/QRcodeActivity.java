/*
 * Fetches a merchant payment QR code from the server, shows it inside a LoadSir-managed layout,
 * and on request saves it as a JPEG to external storage. initView reads the child id from the
 * intent, wires the two clickable views and registers the status views; initData then calls
 * loadPayCode, whose response code picks either the image or one status view. The Glide target
 * stores the decoded bitmap in qrBitmap, and payState is set to 1 alongside it. Tapping the
 * storage view asks for permissions, and only a grant with payState 1 and a loaded bitmap reaches
 * saveQrCodeToAlbum.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.WPayCode;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.loadcallback.AuditCallback;
import com.zenriren.dsmerchantplatform.loadcallback.ErrorCallback;
import com.zenriren.dsmerchantplatform.loadcallback.LoadingCallback;
import com.zenriren.dsmerchantplatform.loadcallback.PermissionCallback;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class QRcodeActivity extends BaseActivity implements View.OnClickListener {

    private LoadService loadService;

    private int payState = 100; // 控制保存二维码：初始 100，收款码加载成功后为 1

    /**
     * Assigned only in the Glide callback, so it stays null until the image has been decoded; the
     * save path checks for that.
     */
    private Bitmap qrBitmap;
    private ImageView qrCodeImage;
    /**
     * Sent to the server as cChildrenId; falls back to 16 when the launching intent has no
     * AcChildrenId extra.
     */
    private int childrenId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        childrenId = intent.getIntExtra("AcChildrenId", 16);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_qrcode);
        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        View tv_storage = findViewById(R.id.tv_qrcode_storage);
        tv_storage.setOnClickListener(this);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);

        // The loading view is the default, so it covers linearLayout from registration until a
        // response arrives; showCallback can switch only to the four callbacks added here.
        loadService = new LoadSir.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new PermissionCallback())
                .addCallback(new ErrorCallback())
                .addCallback(new AuditCallback())
                .setDefaultCallback(LoadingCallback.class)
                .build()
                .register(linearLayout, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // A reload leaves payState and qrBitmap as they were, so an image from an earlier
                // success can still be saved while the new request runs.
                loadService.showCallback(LoadingCallback.class);
                loadPayCode();
            }
        });
    }

    @Override
    protected void initData() {
        loadPayCode();
    }

    private void loadPayCode() {
        GsonRequest<WPayCode> payCodeRequest = new GsonRequest<>("https://pay.merchant.example/merchant-app/app/v1/md/SupplierLogin/payCode", RequestMethod.POST, WPayCode.class);
        HashMap<String, String> map = new HashMap<>();
        // member_id defaults to an empty string; shops_id is read as an int defaulting to 0 and
        // concatenated into a string, so a missing shop is sent as "0".
        map.put("memberId", MyApplication.preferences.get("member_id",""));
        map.put("cSupplierId",MyApplication.preferences.get("shops_id",0)+"");
         map.put("cChildrenId",childrenId+"");
        requestWithParams(0, payCodeRequest, map, new ResultCallback<WPayCode>() {
            @Override
            public void onSuccess(int what, Response<WPayCode> response) {

                WPayCode payCode = response.get();
                // The success view is shown before the body is inspected, so the branches below
                // replace it when needed. Code 1000050 and any unlisted code leave the plain
                // layout visible with no new image.
                loadService.showSuccess();
                if (payCode != null) {

                    if ("000000".equals(payCode.code)) {
                        WPayCode.PayCode data = payCode.getData();
                        // Data with any state other than 1, or no data at all, ends in the error
                        // view and leaves payState unchanged.
                        if (data != null && data.getState() == 1) {
                            payState = data.getState();
                            Glide.with(QRcodeActivity.this)
                                    .load(data.getSupplierPayCode())
                                    .asBitmap()
                                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                            qrBitmap = bitmap;
                                            qrCodeImage.setImageBitmap(bitmap);
                                        }
                                    });
                        } else {
                            loadService.showCallback(ErrorCallback.class);
                        }

                    } else if ("119119".equals(payCode.code)) {
                        // Posts a plain string event on the default EventBus before switching to
                        // the permission view; the 1888 branch posts the same event.
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(PermissionCallback.class);
                    } else if ("1000001".equals(payCode.code)) {
                        loadService.showCallback(ErrorCallback.class);
                    } else if ("1888".equals(payCode.code)) {
                        EventBus.getDefault().post("refresh_water_tixian_merchant");
                        loadService.showCallback(AuditCallback.class);
                    } else if ("1000050".equals(payCode.code)) {
                        // Only a toast is shown here; the view stays in its success state.
                        showToast(payCode.errorMessage);
                    }

                } else {
                    loadService.showCallback(ErrorCallback.class);
                }

            }

            @Override
            public void onFailure(int what, Response<WPayCode> response) {
                // Transport or parse failure shows the error view, whose reload listener sends the
                // request again.
                loadService.showCallback(ErrorCallback.class);
            }
        }, true, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_qrcode_storage:
                // Request code 101 must match the case in storagePermissionListener.onSucceed, or
                // the save is never triggered. The rationale listener runs when the library
                // decides an explanation is needed before asking again.
                AndPermission.with(this).requestCode(101).permission(Permission.STORAGE, Permission.PHONE).callback(storagePermissionListener).rationale(storagePermissionDeniedListener).start();
                break;
            default:
                break;
        }
    }

    private PermissionListener storagePermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case 101:
                    // If the image has not loaded yet, a granted request does nothing and shows no
                    // message.
                    if (payState == 1 && qrBitmap != null) {
                        saveQrCodeToAlbum(qrBitmap);
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            // The settings dialog is built with request code 30. Its negative button closes the
            // dialog and also finishes the activity.
            AndPermission.defaultSettingDialog(QRcodeActivity.this, 30).setTitle("获取存储空间失败").setMessage("我们需要获取存储空间权限， 为你存储商铺二维码;  否则,  商铺二维码将不能保存!   请到设置页面手动设置")
                    .setPositiveButton("去设置").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    };

    // 获取存储空间失败
    private RationaleListener storagePermissionDeniedListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Cancelable is false, so the user must pick a button. resume continues the permission
            // request; the negative button cancels it and finishes the activity.
            AlertDialog.build(QRcodeActivity.this).setTitle("获取存储空间失败")
                    .setCancelable(false)
                    .setMessage("我们需要获取存储空间权限， 为你存储商铺二维码;  否则,  商铺二维码将不能保存!   请到设置页面手动设置")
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
                    finish();
                }
            }).show();
        }
    };

    private void saveQrCodeToAlbum(Bitmap bitmap) {

        String state = Environment.getExternalStorageState();
        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            File file = null;
            // The millisecond timestamp makes each save a new file, for example
            // dsqrcode<millis>.jpg, so earlier saves are never overwritten.
            String fileName = "dsqrcode" + System.currentTimeMillis() + ".jpg";
            file = new File(Environment.getExternalStorageDirectory() + "/asfbsh/" + fileName);
            String path = Environment.getExternalStorageDirectory() + "/asfbsh/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // mkdir creates only this last directory level under the external storage root.
                dirFile.mkdir();
            }
            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 100; any transparency in the bitmap is not kept in this format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // 其次把文件插入到系统图库
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
                showToast("收款码已保存到系统相册");

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from opening, writing or closing the stream leads here, and the
                // success toast is skipped.
                showToast("收款码保存失败");
            } finally {
                // The finally block closes the stream when an exception came before the close
                // inside try.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        } else {
            // Storage is not mounted, so only this toast is shown and no file is created.
            showToast("不能读取到SD卡");
        }

    }
}
