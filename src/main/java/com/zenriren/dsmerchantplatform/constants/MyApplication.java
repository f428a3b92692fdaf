package com.zenriren.dsmerchantplatform.constants;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.zenriren.dsmerchantplatform.util.SpUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class MyApplication extends Application {

    public static Context context;
    public static SpUtils preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = new SpUtils(context);
        SDKInitializer.initialize(getApplicationContext());

        // 崩溃日志写入文件, 下次启动时由MainActivity上传
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                File log = new File(getFilesDir(), "crash_" + System.currentTimeMillis() + ".log");
                try (PrintWriter writer = new PrintWriter(new FileWriter(log))) {
                    throwable.printStackTrace(writer);
                } catch (Exception ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
