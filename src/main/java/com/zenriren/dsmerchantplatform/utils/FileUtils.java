package com.zenriren.dsmerchantplatform.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * bug日志文件 crash_*.log
 */
public class FileUtils {

    private static final FilenameFilter CRASH_LOGS = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("crash_") && name.endsWith(".log");
        }
    };

    public static ArrayList<String> getFilePaths(File dir) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = dir.listFiles(CRASH_LOGS);
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    // 只删除已上传的日志, 上传期间新写的日志留到下次
    public static void deleteFiles(ArrayList<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
