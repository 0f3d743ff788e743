/*
 * Process-wide handler for uncaught exceptions, set up once through the singleton's init. It
 * remembers the handler that was in place before, so that it can pass the crash on to it. In
 * non-debug builds it builds a report of stack traces and device data, posts it to the crash log
 * URL on a new thread and waits three seconds for the upload. After that it delegates to the
 * earlier handler, or exits when there was none. uploadLogToServer sends the stored bill-expiry
 * log in the same format and clears it.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * Crash 异常管理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the earlier default handler, so crashes still reach it after the upload.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
        // Keeps the application context, so no activity is held by this long-lived object.
        mContext = context.getApplicationContext();
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 将异常上传至服务器
        if (!Config.isDebug){
            uploadExceptionToServer(ex);
            try {
                // The upload runs on its own thread and the process ends soon after, so the pause
                // gives the request time to go out.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtil.e(e.getMessage());
            }
        }

        ex.printStackTrace();
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the same wait is used before the process is ended.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtil.e(e.getMessage());
            }
            System.exit(0);// 退出程序
        }
    }



    /**
     * 将异常上传至服务器
     */
    public void uploadExceptionToServer(Throwable ex) {
        StringBuffer sb=new StringBuffer();

        sb.append("----------------------异常信息输出-------------------------------------\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is printed again after the main trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        sb.append("\n----------------------设备信息输出-------------------------------------");
        sb.append("\n系统版本："+ Build.VERSION.RELEASE);
        sb.append("\n手机型号："+Build.MODEL);
        sb.append("\n手机生产厂商："+Build.BRAND);
        sb.append("\n生成时间："+ CalendarUtils.getCurrentTime());
        // Posted on a new thread with a null callback, so the reply is ignored.
        new Thread(
                () -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Error", sb.toString());
                    XUtilsService.getInstance().post(AppApi.URL_CRASH_LOG, map, null);
                }
        ).start();
    }

    /**
     * 将关键操作日志上传到服务器
     */
    public static void uploadLogToServer() {
        StringBuffer sb=new StringBuffer();
        sb.append("----------------------账单到期操作日志-------------------------------------\n");
        sb.append(Config.getBillExpireOp());
        sb.append("\n----------------------设备信息输出-------------------------------------");
        sb.append("\n系统版本："+ Build.VERSION.RELEASE);
        sb.append("\n手机型号："+Build.MODEL);
        sb.append("\n手机生产厂商："+Build.BRAND);
        sb.append("\n生成时间："+ CalendarUtils.getCurrentTime());
        // The log is cleared once its text is in the buffer, before the post starts.
        Config.setBillExpireOp("");
        new Thread(
                () -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Error", sb.toString());
                    XUtilsService.getInstance().post(AppApi.URL_CRASH_LOG, map, null);
                }
        ).start();
    }

}
