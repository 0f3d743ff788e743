package brivario.project.rentalhouse.app.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * 日志工具类，基于 com.orhanobut.logger。
 * init decides once whether anything is logged, for LogUtils and for direct Logger calls alike.
 */
public class LogUtils {

    private static final String TAG = "RentalHouse";

    public static void init(final boolean isPrintLog) {
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag(TAG).build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return isPrintLog;
            }
        });
    }

    /**
     * The message is logged as it is, never used as a format pattern.
     */
    public static void e(String msg) {
        Logger.e("%s", msg);
    }
}
