// Stand-in for JPush's cn.jpush.android.api.JPushInterface: only the members the app calls.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {
    private JPushInterface() {
    }

    // Replaces this device's tag set; the app registers no JPush result receiver, so nothing is reported.
    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getApplicationContext().getSharedPreferences("jpush_interface", Context.MODE_PRIVATE).edit()
                .putStringSet("tags", new HashSet<>(tags)).apply();
    }
}
