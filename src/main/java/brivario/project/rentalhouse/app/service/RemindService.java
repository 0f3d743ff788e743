package brivario.project.rentalhouse.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import brivario.project.rentalhouse.app.common.RemindUtils;

/**
 * 提醒服务
 * The reminder queries match the current hour and minute, so this looks once in every minute,
 * just after the minute starts, on a thread of its own. A minute is never looked at twice.
 */
public class RemindService extends Service {

    private static final long MINUTE = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastMinute = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long minute = System.currentTimeMillis() / MINUTE;
            if (minute != lastMinute) {
                lastMinute = minute;
                new Thread(() -> new RemindUtils(getApplicationContext()).loadRemind()).start();
            }
            scheduleNext();
        }
    };

    private void scheduleNext() {
        long now = System.currentTimeMillis();
        // a second into the next minute
        long delay = MINUTE - now % MINUTE + 1000;
        handler.postDelayed(tick, delay);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
