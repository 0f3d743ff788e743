// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: its
// helper that runs a task on the main thread after a delay.
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

public final class MessageHandler {
    private static Handler handler;

    private MessageHandler() {
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }
}
