/*
 * Opens a separate database, RentalHouseFind.db at version 1, that holds notice and news records.
 * init opens the handle only once and runs createTable right after; getDbUtils opens the same
 * handle lazily but skips that step.
 */
package brivario.project.rentalhouse.app.common;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;

/**
 * 数据库工具类
 */
public final class DataBaseHelper_Find {
    public static final String dbName = "RentalHouseFind.db";
    private static final int dbVersion = 1;
    private static DbManager db = null;

    /**
     * 获取dbConfig
     */
    public static DbManager.DaoConfig getDaoConfig() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName(dbName);
        daoConfig.setDbVersion(dbVersion);
        return daoConfig;
    }


    public static void init() {
        if (db == null) {
            db = x.getDb(getDaoConfig());
            // createTable runs only when init is the call that opens the handle; if getDbUtils
            // opened it first, this block is skipped.
            createTable();
        }
    }

    public static DbManager getDbUtils() {
        if (db == null) {
            db = x.getDb(getDaoConfig());
        }
        return db;
    }


    /**
     * 创建数据表
     */
    private static void createTable() {
        try {
            db.saveOrUpdate(NoticeBean.class);
            db.saveOrUpdate(ZiXunBean.class);
        } catch (DbException e) {
            // A failure is only printed, and init still leaves the handle open.
            e.printStackTrace();
        }
    }
}
