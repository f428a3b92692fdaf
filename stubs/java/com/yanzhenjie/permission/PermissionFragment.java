// Stand-in for AndPermission's UI-less request fragment: receives the platform's permission result for PermissionRequest.
package com.yanzhenjie.permission;

import android.support.v4.app.Fragment;

public class PermissionFragment extends Fragment {
    PermissionRequest request;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (request != null) {
            PermissionRequest done = request;
            request = null;
            done.report();
        }
    }
}
