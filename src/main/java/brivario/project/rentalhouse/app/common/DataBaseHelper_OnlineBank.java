/*
 * Keeps a bank configuration database that ships as a raw resource and is copied into the app's
 * database directory as bank.db. At startup, createBankDb compares a version stored in Config with
 * dbVersion; when the stored one is lower, it deletes the current file, copies the shipped one and
 * saves the new version. getDbUtils then opens that file lazily through xUtils. The instance
 * constructor only stores a context, which the static methods don't use.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.DbManager;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;

/**
 * 线上支付银行配置数据库
 */
public final class DataBaseHelper_OnlineBank {
    /**
     * The xUtils config and the copy target both use this name, so they must stay equal or xUtils
     * would open a different, empty file.
     */
    public static final String DB_NAME = "bank.db";  //数据库名字
    private Context mContext;
    /**
     * Raising this makes createBankDb replace bank.db with the shipped copy once more.
     */
    private static final int dbVersion = 6;

    private static DbManager db = null;


    /**
     * 获取dbConfig
     */
    public static DbManager.DaoConfig getDaoConfig() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName(DB_NAME);
        daoConfig.setDbVersion(dbVersion);
        return daoConfig;
    }

    /**
     * 获取数据库操作对象
     */
    public static DbManager getDbUtils() {
        if (db == null) {
            db = x.getDb(getDaoConfig());
        }
        return db;
    }

    public DataBaseHelper_OnlineBank(Context con) {
        this.mContext = con;
    }


    /**
     * 复制数据库当本地
     */
    public static void createBankDb(Context context) {
        // The version is recorded only after a whole copy, so a failed copy is tried again at the
        // next start.
        int dbVer = Config.getOnlineDbVersion();
        if (dbVer < dbVersion) {
            try {
                // The delete is needed because copyDataBase skips the copy whenever the file
                // already exists.
                context.deleteDatabase(DB_NAME);
                copyDataBase(context);
                Config.setOnlineDbVersion(dbVersion);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将本地的.db文件拷贝到手机相应路径下
     */
    private static void copyDataBase(Context context) throws IOException {
        File file = new File(RentalHouseApplication.getInstance().getDatabasePath(DB_NAME).getAbsolutePath());
        // Copies only when the file is missing, so an existing bank.db is never overwritten here.
        if (file.exists() == false) {
            File fd = RentalHouseApplication.getInstance().getDatabasePath(DB_NAME);
            try {
                if (fd.getParentFile().exists() == false) {
                    fd.getParentFile().mkdir();
                }
                if (fd.exists() == false) {
                    fd.createNewFile();
                }
                InputStream is = RentalHouseApplication.getInstance().getResources().openRawResource(R.raw.bank);
                FileOutputStream fos = new FileOutputStream(fd);
                // The whole resource is read with one read call into a buffer sized by
                // available().
                byte[] buffer = new byte[is.available()];

                is.read(buffer);
                fos.write(buffer);

                is.close();
                fos.close();
            } catch (IOException e) {
                // Rethrown so that createBankDb skips saving the version.
                throw e;
            }
        }
    }
}
