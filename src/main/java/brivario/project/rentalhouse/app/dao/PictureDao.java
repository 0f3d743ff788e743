/*
 * Static data access for attached pictures, through the shared DataBaseHelper manager. Pictures
 * belong to an owner by foreignId and are ordered by SortNo. The batch helpers take the caller's
 * DbManager and throw DbException, so a caller can run deletePicById and saveOrUpdatePics inside
 * its own transaction. The other methods catch the exception themselves and return a boolean, an
 * empty list or null.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Picture;

/**
 * 附加图片数据维护
 */
public class PictureDao {

    /**
     * 读取附加图片
     * @return
     */
    public static List<Picture> getList(){

        List<Picture> pictures = new ArrayList<>();
        try {
            // Passing false to orderBy sorts by SortNo ascending, which is the order
            // saveOrUpdatePics assigns.
            pictures = DataBaseHelper.getDbUtils().selector(Picture.class).orderBy("SortNo",false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return pictures;
    }

    /**
     * 读取附加图片
     *
     * @return
     */
    public static List<Picture> getListById(String foreignId) {

        List<Picture> pictures = new ArrayList<>();
        try {
            pictures = DataBaseHelper.getDbUtils().selector(Picture.class).where("foreignId", "=", foreignId).orderBy("SortNo", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return pictures;
    }

    public static boolean save(Picture picture){

        try {
            DataBaseHelper.getDbUtils().save(picture);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean delete(Picture picture){
        try {
            DataBaseHelper.getDbUtils().delete(picture);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存附加图片
     *
     * @param pics
     */
    public static void saveOrUpdatePics(DbManager db, List<Picture> pics, String foreignId) throws DbException {

        if (pics != null && pics.size() > 0) {
            int i = 0;
            for (Picture p : pics) {
                // Each picture gets a fresh random id, so every call inserts new rows and never
                // updates old ones; old rows must be removed with deletePicById first or they stay
                // alongside.
                p.setId(UUID.randomUUID().toString());
                p.setForeignId(foreignId);
                // Sort numbers follow list order from zero; for three pictures they become 0, 1
                // and 2.
                p.setSortNo(i);
                // A failed save throws out of the loop, and pictures saved earlier stay unless the
                // caller's transaction rolls back.
                db.save(p);
                i++;
            }
        }
    }

    /**
     * 删除原有附加图片数据
     *
     * @param deleteId
     */
    public static void deletePicById(DbManager db, String deleteId) throws DbException {
        // Deletes every picture owned by deleteId in one statement; no rows matching is not an
        // error.
        db.delete(Picture.class, WhereBuilder.b("foreignId", "=", deleteId));
    }

    /**
     * 读取单个附加图片
     *
     * @return
     */
    public static Picture getFirstPicByForeignId(String foreignId) {

        Picture pic = null;
        try {
            // Returns the first picture by orderNum ascending, or null when none matches or the
            // query fails.
            pic = DataBaseHelper.getDbUtils().selector(Picture.class).where("foreignId", "=", foreignId).orderBy("orderNum", false).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return pic;
    }
}
