/*
 * Manages the app's main database, RentalHouse.db, through one shared xUtils handle that is opened
 * lazily with write-ahead logging on. init runs a version check against the value stored in
 * Config: on first run, or after an upgrade, it records the new version and clears the access
 * token. cleanDb closes the handle so that the next getDbUtils call opens a fresh one.
 * copyDatabaseFile overwrites the database file with a named file from the app's external "sql"
 * directory.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;

/**
 * 数据库工具类
 */
public final class DataBaseHelper {
    public static final String dbName = "RentalHouse.db";
    /**
     * Compared with the version stored in Config at startup, so raising it clears the access token
     * once on every installed copy.
     */
    private static final int dbVersion = 63;
    private static DbManager db = null;

    /**
     * 获取dbConfig
     */
    public static DbManager.DaoConfig getDaoConfig() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(dbName)
                //数据库版本号，必须大于0
                .setDbVersion(dbVersion)
                .setAllowTransaction(true)
                .setDbOpenListener(dbManager -> {
                    // Runs each time xUtils opens the database, so WAL mode is set again on every
                    // reopen after cleanDb.
                    dbManager.getDatabase().enableWriteAheadLogging();
                })
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });

        return daoConfig;
    }

    public static void init() {
        checkDataBaseVersion();
    }

    /**
     * 检查版本号
     */
    static void checkDataBaseVersion() {
        // A stored 0 counts as a first install. For example, a stored 62 is below 63, so the new
        // version is saved, updateDataBase(62) runs and the token is cleared.
        int oldVer = Config.getDbVersion();
        if (oldVer == 0) {
            Config.setDbVersion(dbVersion);
            Config.cleanAccessToken();
        } else if (oldVer < dbVersion) {
            Config.setDbVersion(dbVersion);
            updateDataBase(oldVer);
            Config.cleanAccessToken();
        }
    }

    /**
     * 更新数据库
     */
    static void updateDataBase(int oldVersion) {
        // Only older versions take this branch. In every path its one step is clearing the access
        // token.
        if (oldVersion < 63) {
            try {
                Config.cleanAccessToken();
            } catch (Exception ex) {
                ex.printStackTrace();
                Config.cleanAccessToken();
            }
        }
    }

    /**
     * 获取数据库操作对象
     */
    public static DbManager getDbUtils() {
        // The handle is created on the first call and reused until cleanDb resets it.
        if (db == null) {
            db = x.getDb(getDaoConfig());
        }
        return db;
    }


    /**
     * 清理数据库
     */
    public static void cleanDb() {
        if (db != null) {
            try {
                db.close();
            } catch (DbException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reset even when close throws, so getDbUtils always builds a new handle afterwards.
            db = null;
        }
    }

    public static boolean copyDatabaseFile(String fileName) {
        Context context = RentalHouseApplication.getInstance();
        // The destination is the platform's database path for dbName. Its parent folder is created
        // first because FileOutputStream cannot create missing directories.
        String database_name = RentalHouseApplication.getInstance().getDatabasePath(dbName).getPath();
        File file = new File(database_name);
        File file_parent = file.getParentFile();
        if (file_parent != null && !file_parent.exists()) {
            file_parent.mkdirs();
        }
        String dbSourceFile = context.getExternalFilesDir("/sql").getAbsolutePath() + "/" + fileName;

        boolean res = true;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(new File(dbSourceFile));
            os = new FileOutputStream(file);
            byte[] bts = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = is.read(bts)) > 0) {
                os.write(bts, 0, len);
            }
            os.flush();
            Logger.e("复制数据库至" + database_name);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("复制数据库失败" + e.getMessage());
            // Any IOException on open, read or write makes the method return false.
            res = false;
        } finally {
            // Each close has its own catch-all, so a failure closing one stream still lets the
            // other close; this also covers a stream left null when opening it failed.
            try {
                os.close();
            } catch (Exception ex) {
            }
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
        return res;
    }
}
