// Stand-in for LoadSir's com.kingja.loadsir.callback.Callback: only the members the app calls.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class Callback {
    private View rootView;

    public interface OnReloadListener {
        void onReload(View v);
    }

    protected abstract int onCreateView();

    public void onAttach(Context context, View view) {
    }

    // The callback's view, inflated once; a click on it asks the host to reload.
    public View getRootView(Context context, final OnReloadListener listener) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(onCreateView(), null, false);
            rootView.setOnClickListener(v -> listener.onReload(v));
        }
        return rootView;
    }
}
