/*
 * Static data access for notice templates and the public-account notice tables, through the shared
 * DataBaseHelper manager. Each method runs one xUtils call and catches DbException. Writes report
 * the outcome as a boolean, and reads fall back to an empty list or null. getList can add an
 * unsaved placeholder entry, so callers may get a template that has no stored row.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;

/**
 * 维护通知模板主数据
 */
public class NoticeTempletDao {

    /**
     * 读取数据列表
     * @param noNomal 是否包含不使用模板
     * @return
     */
    public static List<NoticeTemplet> getList(boolean noNomal ){

        List<NoticeTemplet> noticeTemplets = new ArrayList<>();
        try {
            // Passing true to orderBy sorts by orderNum descending.
            noticeTemplets = DataBaseHelper.getDbUtils().selector(NoticeTemplet.class).orderBy("orderNum",true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The placeholder is added after the query and only has a title, so it always sits last
        // and its other fields keep their default values.
        if(noNomal){
            NoticeTemplet noUse = new NoticeTemplet();
            noUse.setTitle("不使用模板");
            noticeTemplets.add(noUse);
        }
        return noticeTemplets;
    }

    public static NoticeTemplet getByTitle(String title){

        NoticeTemplet noticeTemplet = null;
        try {
            // Title lookup takes the first match, so if several rows share a title the others are
            // never returned.
            noticeTemplet =DataBaseHelper.getDbUtils().selector(NoticeTemplet.class).where("title","=",title).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return noticeTemplet;
    }

    public static NoticeTemplet getById(String id){

        NoticeTemplet noticeTemplet = null;
        try {
            // Looks up by primary key; the id is passed as a string.
            noticeTemplet =DataBaseHelper.getDbUtils().findById(NoticeTemplet.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeTemplet;
    }


    /**
     * 保存通知模板
     * @param noticeTemplet 通知模板
     * @return
     */
    public static boolean save(NoticeTemplet noticeTemplet){

        try {
            // Uses save, which inserts, unlike the list overload below, which uses saveOrUpdate.
            DataBaseHelper.getDbUtils().save(noticeTemplet);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean save(List<NoticeTemplet> noticeTemplets){
        // A null or empty list counts as success without touching the database.
        if(noticeTemplets==null||noticeTemplets.size()==0){
            return true;
        }
        try {
            DataBaseHelper.getDbUtils().saveOrUpdate(noticeTemplets);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean update(NoticeTemplet noticeTemplet){

        try {
            DataBaseHelper.getDbUtils().update(noticeTemplet);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(NoticeTemplet noticeTemplet){
        try {
            DataBaseHelper.getDbUtils().delete(noticeTemplet);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(List<NoticeTemplet> noticeTemplets){
        try {
            DataBaseHelper.getDbUtils().delete(noticeTemplets);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 获取公众号
    public static List<WeChatNotice> getWcList() {
        // Starts as null rather than an empty list, so a DbException returns null here, unlike the
        // other list readers in this class.
        List<WeChatNotice> wechats = null;
        try {
            wechats = DataBaseHelper.getDbUtils().selector(WeChatNotice.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wechats;
    }

    public static List<WeChatNoticeDetail> getWcDetailsById(int weChatId) {
        List<WeChatNoticeDetail> result = new ArrayList<>();
        try {
            // Details are linked to their parent by WeChatNoticeId; on DbException the empty list
            // is returned.
            result = DataBaseHelper.getDbUtils().selector(WeChatNoticeDetail.class).where("WeChatNoticeId", "=", weChatId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean updateWcNotice(WeChatNotice weChatNotice) {
        try {
            DataBaseHelper.getDbUtils().update(weChatNotice);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
