// Stand-in for NoHttp's com.yanzhenjie.nohttp.download.DownloadQueue: only the members the app calls.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class DownloadQueue {
    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> pending = Collections.newSetFromMap(new ConcurrentHashMap<DownloadRequest, Boolean>());

    public DownloadQueue(ExecutorService workers) {
        this.workers = workers;
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        pending.add(request);
        workers.execute(() -> {
            run(what, request, listener);
            pending.remove(request);
        });
    }

    public void cancelBySign(Object sign) {
        for (DownloadRequest r : pending) {
            if (sign.equals(r.getCancelSign())) {
                r.cancel();
            }
        }
    }

    public void stop() {
        workers.shutdownNow();
    }

    private void run(final int what, DownloadRequest request, final DownloadListener listener) {
        try {
            File folder = new File(request.fileFolder);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new StorageReadWriteError("Cannot create the folder " + folder);
            }
            final File target = new File(folder, request.fileName);
            File temp = new File(folder, request.fileName + ".nohttp");
            if (request.isDeleteOld && target.exists()) {
                target.delete();
            }
            long range = request.isRange && temp.exists() ? temp.length() : 0;
            if (range > 0) {
                request.addHeader("Range", "bytes=" + range + "-");
            }
            HttpURLConnection conn = request.open();
            try {
                final Headers headers = new Headers(conn);
                int code = headers.getResponseCode();
                if (code >= 400) {
                    throw new ServerError("The server answered " + code);
                }
                if (code != 206) {
                    range = 0;
                }
                long length = conn.getContentLengthLong();
                if (length > 0 && folder.getUsableSpace() < length) {
                    throw new StorageSpaceNotEnoughError("Not enough space for " + length + " bytes");
                }
                final long rangeSize = range;
                final long total = length < 0 ? 0 : range + length;
                main.post(() -> listener.onStart(what, rangeSize > 0, rangeSize, headers, total));
                long done = range;
                long start = System.currentTimeMillis();
                int lastPercent = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = open(temp, range > 0)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (request.isCanceled()) {
                            main.post(() -> listener.onCancel(what));
                            return;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            throw (StorageReadWriteError) new StorageReadWriteError(e.getMessage()).initCause(e);
                        }
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent || total == 0) {
                            lastPercent = percent;
                            final long fileCount = done;
                            final long speed = (done - rangeSize) * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            main.post(() -> listener.onProgress(what, percent, fileCount, speed));
                        }
                    }
                }
                if (!temp.renameTo(target)) {
                    throw new StorageReadWriteError("Cannot rename " + temp + " to " + target);
                }
                main.post(() -> listener.onFinish(what, target.getAbsolutePath()));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            final Exception error = BasicRequest.mapError(e);
            main.post(() -> listener.onDownloadError(what, error));
        }
    }

    private static OutputStream open(File file, boolean append) throws StorageReadWriteError {
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw (StorageReadWriteError) new StorageReadWriteError(e.getMessage()).initCause(e);
        }
    }
}
