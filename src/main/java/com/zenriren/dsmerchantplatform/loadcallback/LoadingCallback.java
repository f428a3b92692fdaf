/*
 * LoadSir loading state whose layout holds two progress bars; when the view is attached, exactly
 * one of them is made visible, chosen by the Android version.
 */
package com.zenriren.dsmerchantplatform.loadcallback;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.kingja.loadsir.callback.Callback;
import com.zenriren.dsmerchantplatform.R;

public class LoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading;
    }

    @Override
    public void onAttach(Context context, View view) {
        super.onAttach(context, view);
        ProgressBar pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        ProgressBar pb_progress6 = (ProgressBar) view.findViewById(R.id.pb_progress6);
        // LOLLIPOP_MR1 is API 22, so pb_progress6 shows on API 23 and up and pb_progress on 22 and
        // below; the other is set GONE so it takes no space.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            pb_progress6.setVisibility(View.VISIBLE);
            pb_progress.setVisibility(View.GONE);
        }else {
            pb_progress.setVisibility(View.VISIBLE);
            pb_progress6.setVisibility(View.GONE);
        }
    }
}
