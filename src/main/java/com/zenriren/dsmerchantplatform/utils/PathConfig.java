package com.zenriren.dsmerchantplatform.utils;

import com.zenriren.dsmerchantplatform.constants.MyApplication;

public class PathConfig {

    // apk下载目录
    public static String downloadDir = MyApplication.context.getExternalFilesDir(null).getAbsolutePath() + "/download";
}
