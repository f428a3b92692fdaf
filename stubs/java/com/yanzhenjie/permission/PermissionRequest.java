// Stand-in for AndPermission's permission request (returned by a_2.a(Activity)): only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionRequest implements h {
    private static final String TAG = "com.yanzhenjie.permission";
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private int requestCode;
    private e listener;
    private i rationaleListener;

    PermissionRequest(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    public PermissionRequest a(int code) {
        requestCode = code;
        return this;
    }

    public PermissionRequest a(String[]... groups) {
        for (String[] group : groups) {
            Collections.addAll(permissions, group);
        }
        return this;
    }

    public PermissionRequest a(e permissionListener) {
        listener = permissionListener;
        return this;
    }

    public PermissionRequest a(i listener) {
        rationaleListener = listener;
        return this;
    }

    // start
    public void b() {
        List<String> missing = denied();
        if (missing.isEmpty()) {
            listener.a(requestCode, new ArrayList<>(permissions));
            return;
        }
        if (rationaleListener != null) {
            for (String p : missing) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    rationaleListener.a(requestCode, this);
                    return;
                }
            }
        }
        c();
    }

    // Rationale.resume: asks the platform for the missing ones through a UI-less fragment, which hands the result back.
    @Override
    public void c() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.request = this;
        fragment.requestPermissions(denied().toArray(new String[0]), 1);
    }

    // Rationale.cancel
    @Override
    public void a() {
        report();
    }

    void report() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            listener.a(requestCode, new ArrayList<>(permissions));
        } else {
            listener.b(requestCode, denied);
        }
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }
}
