/*
 * Downloads a zipped database after login, unpacks it, runs its SQL scripts against the local
 * database and then opens the main screen. startDownLoad starts a short fake progress animation
 * and a worker thread. downLoad asks the server for the archive URL, downLoadZip fetches the
 * archive, and a second thread unzips it and executes the scripts. Each stage reports to the UI
 * through handler messages: 1 for failure, -1 for an expired login, 99 with a percentage for
 * progress, and any other code (2 after the scripts run) to start InitTask. FAILURE counts failed
 * attempts and also decides when error logs are uploaded.
 */
package brivario.project.rentalhouse.app.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.ZipUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.IndicatorProgressBar;

public class DownLoadDataActivity extends BaseActivity {

    /**
     * Fake progress animation; it is cancelled when the first real progress message arrives so it
     * cannot overwrite the real value.
     */
    ValueAnimator animator;
    LinearLayout ll_loading;
    LinearLayout ll_loading_fail;
    IndicatorProgressBar ipb_process;
    TextView tv_process_describe, tv_load;
    /**
     * Taken once in onCreate and sent with the database request; it stays the same across retries.
     */
    long timeSpan;
    /**
     * Incremented by the handler on each failure message and read by recordErrLog.
     */
    int FAILURE = 0;
    /**
     * Message code used for progress updates, not a progress value.
     */
    int process = 99;
    private GifView gf1;

    /**
     * Created as an activity field, so it binds to the main thread's looper and lets worker
     * threads update views through messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Closes the database before showing the failure panel; a retry goes through
                // tv_load, which calls startDownLoad again.
                DataBaseHelper.cleanDb();
                FAILURE++;
                if (FAILURE > 0) {
                    ll_loading.setVisibility(View.GONE);
                    ll_loading_fail.setVisibility(View.VISIBLE);
                    ipb_process.setProgress(0);
                    tv_process_describe.setText("请稍候,正在同步数据 0%");
                } else
                    startDownLoad();
            } else if (msg.what == -1) {
                handleError(new AppApi.AppApiResponse("LOGIN_OVERDUE", null));
            } else if (msg.what == process) {
                if (animator != null) {
                    animator.cancel();
                }
                // obj carries the percentage as an Integer (for example 30 from downLoad) and is
                // read back through its string form.
                int process = Integer.valueOf(msg.obj.toString());
                ipb_process.setProgress(process);
                tv_process_describe.setText("请稍候,正在同步数据 " + process + "%");
            } else
                handler.postDelayed(() -> InitTask.execute((Void) null), 200);
        }
    };
    /**
     * 初始化任务处理
     */
    private AsyncTask<Void, Void, Void> InitTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            //初始化权限
            AuthorityUtil.initAuthority();
            // Outside debug builds the extracted SQL scripts are removed after they have been
            // applied.
            if (!Config.isDebug)
                FileUtil.deleteDirectory(RentalHouseApplication.getInstance().getExternalFilesDir("/sql").getAbsolutePath());
            setHideMeter();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Marks the download as complete (onCreate clears this flag), then replaces the whole
            // task with MainActivity so back cannot return here.
            Config.setDataDownLoad(true);
            Intent intent = new Intent(DownLoadDataActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };
    /**
     * Cached after the first successful request so that a retry goes straight to downloading the
     * archive.
     */
    private String dataBaseUrl = null;
    /**
     * Directory the archive is unpacked into and scanned for .sql files; static and resolved when
     * the class loads.
     */
    public static String sqlFilePath = RentalHouseApplication.getInstance().getExternalFilesDir("/sql").getAbsolutePath();
    private String zipPath = RentalHouseApplication.getInstance().getExternalFilesDir("/zipFile").getAbsolutePath();
    private boolean isSplitSql = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_basedata);
        timeSpan = System.currentTimeMillis();
        ll_loading = findViewById(R.id.ll_loading);
        ll_loading_fail = findViewById(R.id.ll_loading_fail);
        ipb_process = findViewById(R.id.ipb_process);
        tv_process_describe = findViewById(R.id.tv_process_describe);
        tv_load = findViewById(R.id.tv_load);
        gf1 = findViewById(R.id.gif1);
        gf1.setGifImage(R.drawable.loading);

        Config.setDataDownLoad(false);
        tv_load.setOnClickListener(view -> startDownLoad());
        startDownLoad();
        cleanAppCacheImg();

    }

    private void startDownLoad() {
        ll_loading.setVisibility(View.VISIBLE);
        ll_loading_fail.setVisibility(View.GONE);
        // Fakes early progress from 0 to a random end of 20 to 29 over one second while the URL
        // request runs; Math.random() * 10 + 20 is truncated by the cast.
        startRequestDataAnimator(0, (int) (Math.random() * 10 + 20), 1000);
        // The network calls run off the main thread, and their results come back through handler.
        new Thread(() -> downLoad()).start();
    }


    /**
     * 获取并保存隐藏抄表的配置,同时记录距次日零点的时间差
     */
    private void setHideMeter() {
        AppApi.AppApiResponse response = BillApi.getHideMeter();
        if ("SUCCESS".equals(response.resultCode)) {
            Config.setHidePrices(AppUtils.getStrByJson(response.content, "HidePrice"));
            Config.setHideNum(AppUtils.getStrByJson(response.content, "HideNumber"));
            Config.setNoClearMoney(AppUtils.getStrByJson(response.content, "NoClearMoney"));
            Date date = new Date();
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            ca.add(Calendar.DAY_OF_YEAR, 1);// 加一天
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, 0);
            // Milliseconds until the next midnight. The Calendar keeps the current millisecond
            // field, so the difference is whole seconds: at 18:30:00 it is 5.5 h = 19,800,000 ms.
            // Nothing is saved when the request does not return SUCCESS.
            long diffTime = ca.getTime().getTime() - date.getTime();
            Config.setLastLoadHideMeterTime(date.getTime());
            Config.setHideMeterDiffTime(diffTime);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so the activity and its download keep
        // running.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    void downLoad() {
        Message msg = handler.obtainMessage();
        if (StringUtils.isEmpty(dataBaseUrl)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // isSplitSql becomes true only below API 23 and stays false otherwise; it is sent
                // with the request.
                isSplitSql = Build.VERSION.SDK_INT < 23;
            }
            AppApi.AppApiResponse response = UserApi.getDataBase(timeSpan, isSplitSql);
            if (!"SUCCESS".equals(response.resultCode)) {
                // Any non-SUCCESS code other than LOGIN_OVERDUE becomes the generic failure code
                // 1.
                msg.what = "LOGIN_OVERDUE".equals(response.resultCode) ? -1 : 1;
                handler.sendMessage(msg);
                return;
            }
            dataBaseUrl = AppUtils.getStrByJson(response.content, "DataPath");
            msg.what = process;
            // Reports 30% once the URL is known; onLoading shows only values above this.
            msg.obj = 30;
            handler.sendMessage(msg);
            LogUtil.e(dataBaseUrl);
        }
        // Runs whether the URL was just fetched or cached from an earlier attempt.
        downLoadZip();
    }

    /**
     * Animates the bar and label from start to end over milliSecond ms, keeping the animator so
     * that a later progress message can cancel it.
     */
    private void startRequestDataAnimator(int start, int end, int milliSecond) {
        animator = ValueAnimator.ofInt(start, end)
                .setDuration(milliSecond);
        animator.addUpdateListener(animation -> {
            tv_process_describe.setText("请稍候,正在同步数据 " + animation.getAnimatedValue() + "%");
            ipb_process.setProgress((int) animation.getAnimatedValue());
        });
        animator.start();
    }

    private void downLoadZip() {
        RequestParams params = new RequestParams(dataBaseUrl);
        params.setSaveFilePath(zipPath);
        // The archive is written to zipPath as given rather than renamed from the response, so
        // unzipFile receives and later deletes a known path.
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                Logger.e("下载等待");
            }

            @Override
            public void onStarted() {
                Logger.e("开始下载");
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isDownloading) {
                // Percentage of bytes received: 450 of 1,000 gives 45. Values up to 30 are skipped
                // so the bar never falls below the 30% set by downLoad.
                long l = current * 100 / total;
                if (l > 30) {
                    ipb_process.setProgress((int) l);
                    tv_process_describe.setText("请稍候,正在同步数据 " + l + "%");
                }
            }

            @Override
            public void onSuccess(File result) {

                // Unzipping and running the SQL is file and database work, so it runs on its own
                // thread and reports back with code 2 or 1.
                new Thread(() -> {
                    Message msg = handler.obtainMessage();
                    boolean isSuccess = unzipFile(result.getPath());
                    if (isSuccess)
                        msg = executionSql(msg);
                    else
                        msg.what = 1;
                    handler.sendMessage(msg);
                }).start();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A download error takes the same failure path as a failed request.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs every .sql file found in sqlFilePath against the database inside one transaction. It
     * sets msg.what to 2 on success, and to 1 on failure or when the directory is empty or
     * unreadable. Each file's lines are joined with no separator and passed to execSQL as one
     * string. If any file throws, setTransactionSuccessful is skipped, so endTransaction rolls
     * back every script, and the failing file name is logged.
     */
    private Message executionSql(Message msg) {
        File f = new File(sqlFilePath);
        File[] tempList = f.listFiles();
        if (tempList != null && tempList.length > 0) {
            SQLiteDatabase db = DataBaseHelper.getDbUtils().getDatabase();
            FileInputStream fis = null;
            InputStreamReader isr = null;
            String name = "";
            try {
                db.beginTransaction();
                fis = null;
                for (File aTempList : tempList) {
                    // Files whose names do not contain .sql are ignored.
                    if (aTempList.getName().indexOf(".sql") != -1) {
                        name = aTempList.getName();
                        Logger.e("读取文件" + name);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        fis = new FileInputStream(aTempList);
                        isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        Logger.e("准备执行" + name);
                        db.execSQL(sb.toString());
                        Logger.e("执行完成" + name);
                    }
                }
                db.setTransactionSuccessful();
                msg.what = 2;
            } catch (Exception e) {
                e.printStackTrace();
                recordErrLog(name, e.getMessage());
                msg.what = 1;
            } finally {
                db.endTransaction();
                try {
                    // Only the streams of the last opened file are left to close here; earlier
                    // ones were closed through br.close().
                    if (isr != null) isr.close();
                    if (fis != null) fis.close();
                } catch (Exception ignored) {
                }
            }
        } else
            msg.what = 1;
        return msg;
    }

    /**
     * Always logs the device details and the failed script name, but uploads the report only when
     * FAILURE > 1. Because FAILURE rises after the failure message is handled, the first upload
     * happens on the third failed attempt.
     */
    private void recordErrLog(String name, String err) {

        String errLog = "DeviceId:" + Config.DeviceID + "\nSystemName:" + Config.SystemName + "\nSystemVersion:" + Config.SystemVersion + "\n";
        errLog += name + "执行失败\n";
        errLog += err;
        Logger.e(errLog);
        if (FAILURE > 1) {
            String finalErrLog = errLog;
            new Thread(() -> UserApi.errLog(finalErrLog)).start();
        }
    }


    /**
     * 解压文件并且复制数据库
     *
     * @param zipFile 压缩包路径
     * @return 是否成功
     */
    public boolean unzipFile(String zipFile) {
        boolean isSuccess = false;
        try {
            File file = new File(zipFile);
            isSuccess = ZipUtils.upZipFile(file, sqlFilePath);
            if (isSuccess) {
                // The open database must be closed before its file is replaced by the copied one.
                DataBaseHelper.cleanDb();//关闭上次登录打开的数据库
                isSuccess = DataBaseHelper.copyDatabaseFile("RentalHouse.db");//复制数据库
                // If the copy fails the archive is kept; it is deleted only after both the unzip
                // and the copy succeed.
                if (!isSuccess)
                    return false;
                FileUtil.deleteFile(zipFile);
            }
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            Logger.e("unzipFile Exception" + e.toString());
        }
        return isSuccess;
    }

    /**
     * 清理应用的图片缓存目录
     */
    private void cleanAppCacheImg() {
        // Deletes the image cache directory on external storage on a background thread,
        // independent of the download.
        new Thread(() -> FileUtil.deleteDirectory(Environment.getExternalStorageDirectory() + "/房东利器")).start();
    }

}
