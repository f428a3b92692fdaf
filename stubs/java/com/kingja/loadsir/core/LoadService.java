// Stand-in for LoadSir's com.kingja.loadsir.core.LoadService: only the members the app calls.
package com.kingja.loadsir.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.List;

public class LoadService {
    private final FrameLayout frame;
    private final View target;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener listener;
    private Callback current;

    LoadService(FrameLayout frame, View target, List<Callback> callbacks, Callback.OnReloadListener listener) {
        this.frame = frame;
        this.target = target;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = null;
        for (Callback c : callbacks) {
            if (c.getClass() == callbackClass) {
                callback = c;
            }
        }
        if (callback == null) {
            throw new IllegalArgumentException(callbackClass + " was not added to the LoadSir builder");
        }
        final Callback shown = callback;
        onMain(() -> {
            if (shown == current) {
                return;
            }
            removeCurrent();
            View view = shown.getRootView(target.getContext(), listener);
            frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            target.setVisibility(View.GONE);
            current = shown;
            shown.onAttach(target.getContext(), view);
        });
    }

    public void showSuccess() {
        onMain(() -> {
            removeCurrent();
            target.setVisibility(View.VISIBLE);
        });
    }

    private void removeCurrent() {
        if (current != null) {
            frame.removeView(current.getRootView(target.getContext(), listener));
            current = null;
        }
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
