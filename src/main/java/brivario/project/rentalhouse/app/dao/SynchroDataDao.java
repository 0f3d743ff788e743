/*
 * Writes each module of downloaded sync data into the local SQLite database through the xUtils
 * DbManager, with one public static method per module. Every public SynchroData_ method has the
 * same shape: begin a transaction on the underlying SQLiteDatabase, store the module's new version
 * in T_Sync, apply the result's deleteIds, then its updateObjs, and return true unless a
 * DbException occurred. The version write sits inside the same transaction as the data, so a
 * failure rolls both back together. Private helpers write a parent's child rows after the parent
 * row. Cascading deletes walk from parent to child, reading child ids before the parent rows that
 * lead to them are removed.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.appapi.SynchroDataApi.SyncDataResult;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillCostItem;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.DataVersion;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.FeeTemplateHide;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.ReceiptPath;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;
import brivario.project.rentalhouse.app.login.UserInformationBeanNew;

/**
 * 将同步下来的数据保存数据库的类
 */
public class SynchroDataDao {

    /**
     * 更新本模块的同步版本号
     */
    private static void updateDataVersion(SyncDataResult datas, DbManager db) throws DbException {
        // Sets both Version and SumVersion to the server value MVS on the row whose moduleId
        // equals MId. With MVS 42 and MId 3 the statement becomes update T_Sync set Version
        // =42,SumVersion = 42 where moduleId =3. Both values are joined straight into the SQL
        // text, so they must print as plain numbers. The statement runs inside the caller's
        // transaction, so it is undone if any later step of the same sync throws.
        db.execNonQuery("update T_Sync set Version =" + datas.MVS + ",SumVersion = " + datas.MVS + " where moduleId =" + datas.MId);
    }

    /**
     * 保存账单
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_AccountBook(SyncDataResult datas) {
        // The DbManager makes every ORM call. Its raw SQLiteDatabase is used only to begin, mark
        // and end the one transaction that wraps them, so all writes of a module commit or roll
        // back as a unit.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            // The version is written first but is still inside the transaction. If a later delete
            // or write throws, the new version is rolled back with the data and the old one stays
            // stored.
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                // Each id deletes the AccountBook rows whose id column matches. An id with no
                // local row matches nothing and changes nothing.
                for (String id : datas.deleteIds) {
                    db.delete(AccountBook.class, WhereBuilder.b("id", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    AccountBook model = (AccountBook) obj;
                    // findById chooses between insert and update by primary key: a missing row is
                    // inserted with saveOrUpdate and a stored one is overwritten with update. Most
                    // modules below repeat this choice with their own key getter.
                    if (db.findById(AccountBook.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            // Reached only when every step above finished without a DbException. Without this
            // mark, endTransaction in finally rolls back every change, the version row included.
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // endTransaction commits if setTransactionSuccessful ran and rolls back otherwise. It
            // sits in finally so the transaction is closed on every path, including exceptions
            // that are not caught here.
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步下来的房屋数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_House(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Removing a house cascades by hand through each table tied to it:
                    // bank-account links, bill templates and rooms, and for each room its
                    // pictures, items, meter history, tenants, owner links, bills and bill fees.
                    db.delete(House.class, WhereBuilder.b("id", "=", id));
                    // The house's rooms are read before the Room rows are deleted a few statements
                    // below, because their ids are the only way left to reach the per-room tables
                    // once those rows are gone.
                    List<Room> rooms = DataBaseHelper.getDbUtils().selector(Room.class).where("houseId", "=", id).findAll();
                    db.delete(HouseBankAccount.class, WhereBuilder.b("HouseId", "=", id));
                    db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", id));
                    //删除房间数据
                    db.delete(Room.class, WhereBuilder.b("HouseId", "=", id));
                    if (rooms != null) {
                        for (Room room : rooms) {
                            // Picture rows are keyed by foreignId, which holds the id of whatever
                            // they belong to. Here it is the room id, and further down the tenant
                            // id, so one table is cleared for both kinds of owner.
                            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", room.getId()));
                            //删除房间设施表
                            db.delete(RoomItem.class, WhereBuilder.b("roomId", "=", room.getId()));
                            db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", room.getId()));
                            //删除租客信息
                            List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class).where("roomId", "=", room.getId()).findAll();
                            // The room's tenants were fetched just before this delete, so each
                            // tenant's bills and pictures can still be traced by tenant id in the
                            // loop below.
                            db.delete(Customer.class, WhereBuilder.b("roomId", "=", room.getId()));
                            //删除出租期关联表
                            db.delete(OwnerHouse.class, WhereBuilder.b("RoomId", "=", room.getId()));
                            if (customers != null) {
                                //删除账单
                                for (Customer customer : customers) {
                                    // A tenant's bills are read before their rows are deleted, so
                                    // their ids remain available for removing the BillFee rows
                                    // that belong to each bill.
                                    List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId()).findAll();
                                    db.delete(Bill.class, WhereBuilder.b("customerId", "=", customer.getId()));
                                    db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customer.getId()));
                                    if (bills != null) {
                                        for (Bill bill : bills) {
                                            db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 删除AccountBook
                    if (Config.getAccessType() == 1) {
                        // AccountBook rows for the house are removed only when
                        // Config.getAccessType() returns 1. For any other access type they stay
                        // stored after the house is gone.
                        db.delete(AccountBook.class, WhereBuilder.b("HouseId", "=", id));
                    }
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    House model = (House) obj;
                    // A house not yet stored locally is inserted and then given its child rows.
                    // Nothing needs clearing first because no children were stored for it.
                    if (db.findById(House.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                        //子表单独添加
                        addHouseItem(model, db);
                    } else {
                        // A known house is updated, and then its stored bank-account and facility
                        // rows are cleared by house id through the two helper DAOs. addHouseItem
                        // then writes the incoming lists, so stale children from the previous
                        // version do not remain.
                        db.update(model);
                        //先删除相应的银行账户和设施数据
                        AccountBankDao.deleteById(db, model.getId());
                        FacilitiesDao.deleteById(db, model.getId());
                        //子表再添加，此时不应该删除子表
                        addHouseItem(model, db);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 房屋子表数据保存
     *
     * @param house
     * @param db
     */
    private static void addHouseItem(House house, DbManager db) throws DbException {
        //房屋子表数据保存
        if (house.bankAccountList != null && house.bankAccountList.size() > 0) {
            // Each HouseBankAccount is written as received with saveOrUpdate. Unlike the tenant
            // helpers, no foreign key is assigned here. A null or empty list writes nothing.
            for (HouseBankAccount info : house.bankAccountList) {
                db.saveOrUpdate(info);
            }
        }
        // Facilities are passed along with the house id, and the call is made even when
        // facilitiesList is null or empty, leaving that case to FacilitiesDao.
        FacilitiesDao.saveFacilities(db, house.facilitiesList, house.getId());
    }

    /**
     * 保存房间信息
     *
     * @param datas 同步的数据
     * @return 成功则返回为true
     */
    public static boolean SynchroData_Room(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Deleting a room clears the same per-room tables as the house cascade, plus
                    // the picture, item, for-rent, highlight and requirement data reached through
                    // their DAOs by room id.
                    db.delete(Room.class, WhereBuilder.b("id", "=", id));
                    //删除相关数据
                    PictureDao.deletePicById(db, id);
                    //删除相应的房间数据
                    RoomItemDao.deleteById(db, id);
                    ForRentDao.deleteById(db, id);
                    HighLightsDao.deleteById(db, id);
                    RequireDao.deleteById(db, id);
                    // Meter history rows for the room are keyed by RoomId and go with it.
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", id));
                    //删除租客信息
                    List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class).where("roomId", "=", id).findAll();
                    // The room's tenants were read just before this delete, so their bills,
                    // pictures and bill fees can still be traced in the loop below.
                    db.delete(Customer.class, WhereBuilder.b("roomId", "=", id));
                    //删除出租期关联表
                    db.delete(OwnerHouse.class, WhereBuilder.b("RoomId", "=", id));
                    if (customers != null) {
                        for (Customer customer : customers) {
                            List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId()).findAll();
                            db.delete(Bill.class, WhereBuilder.b("customerId", "=", customer.getId()));
                            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customer.getId()));
                            if (bills != null) {
                                for (Bill bill : bills) {
                                    db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                                }
                            }
                        }
                    }
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    Room model = (Room) obj;
                    String roomId = model.getId();
                    // roomId is read once and reused, so the lookup, the child deletes and
                    // addRoomItem all key on the same value.
                    if (db.findById(Room.class, roomId) == null) {
                        // A room that is not stored yet is saved and its child lists are written
                        // immediately, with nothing to clear first.
                        db.saveOrUpdate(model);
                        addRoomItem(model, db, roomId);
                    } else {
                        //先删除相应的房间数据
                        PictureDao.deletePicById(db, roomId);
                        //先删除相应的房间数据
                        RoomItemDao.deleteById(db, roomId);
                        ForRentDao.deleteById(db, roomId);
                        HighLightsDao.deleteById(db, roomId);
                        RequireDao.deleteById(db, roomId);
                        // For a stored room, the five child sets are cleared first, and only then
                        // is the room saved and its children re-added. Reversing that order would
                        // let the deletes wipe the rows that addRoomItem has just written.
                        db.saveOrUpdate(model);
                        //子表再添加，此时不应该删除子表
                        addRoomItem(model, db, roomId);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 房间子表数据保存
     */
    private static void addRoomItem(Room model, DbManager db, String roomId) throws DbException {
        //房间子表数据保存
        RoomItemDao.saveEquipment(db, model.itemList, roomId);
        // Equipment, pictures, highlights and requirements are each handed to their DAO together
        // with roomId.
        PictureDao.saveOrUpdatePics(db, model.pics, roomId);
        HighLightsDao.saveHighLights(db, model.highLightses, roomId);
        RequireDao.saveRequire(db, model.requires, roomId);
        // ForRent is the one child passed without roomId. The object from model.getForRent() is
        // saved as it is.
        ForRentDao.save(db, model.getForRent());
    }

    /**
     * 保存租客信息
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_Tenants(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Deleting a tenant also removes its bills, bill fees, pictures and identity
                    // records. The bills are read before their rows go, so their ids can still
                    // select the BillFee rows.
                    db.delete(Customer.class, WhereBuilder.b("id", "=", id));
                    //删除账单信息及账单费用
                    List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", id).findAll();
                    db.delete(Bill.class, WhereBuilder.b("customerId", "=", id));
                    db.delete(Picture.class, WhereBuilder.b("foreignId", "=", id));
                    db.delete(Identity.class, WhereBuilder.b("tenantId", "=", id));
                    if (bills != null && bills.size() > 0) {
                        for (Bill bill : bills) {
                            db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                        }
                    }
                }
            }
            // Ids removes only the Customer row, while deleteIds above also clears bills, fees,
            // pictures and identities. For example, tenant T1 listed in deleteIds loses its bills,
            // but T1 listed in Ids keeps them.
            if (datas.Ids != null && datas.Ids.size() > 0) {        //确定有删除Ids
                for (String i : datas.Ids) {
                    //删除租客并不删除账单，为方便用户查看客户历史
                    db.delete(Customer.class, WhereBuilder.b("id", "=", i));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    Customer model = (Customer) obj;
                    // A new tenant is inserted, and then its pictures, identities and rent IP rows
                    // are written by addTenantsItem.
                    if (db.findById(Customer.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                        //子表单独添加
                        addTenantsItem(model, db);
                    } else {
                        //先删除相应的数据数据
                        db.delete(Picture.class, WhereBuilder.b("foreignId", "=", model.getId()));
                        db.delete(Identity.class, WhereBuilder.b("tenantId", "=", model.getId()));
                        db.delete(RentIP.class, WhereBuilder.b("TenantId", "=", model.getId()));
                        // The tenant's pictures, identities and rent IPs were cleared just above.
                        // The row is then updated and addTenantsItem rewrites those children, so
                        // the stored children match the incoming lists.
                        db.update(model);
                        //子表再添加，此时不应该删除子表
                        addTenantsItem(model, db);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的历史租客信息
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_TenantsHistory(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Removing a history tenant cascades the same way as removing a current
                    // tenant: bills, bill fees, pictures and identity records keyed by that id.
                    db.delete(CustomerHistory.class, WhereBuilder.b("id", "=", id));
                    //删除账单信息及账单费用
                    List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", id).findAll();
                    db.delete(Bill.class, WhereBuilder.b("customerId", "=", id));
                    db.delete(Picture.class, WhereBuilder.b("foreignId", "=", id));
                    db.delete(Identity.class, WhereBuilder.b("tenantId", "=", id));
                    if (bills != null && bills.size() > 0) {
                        for (Bill bill : bills) {
                            db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                        }
                    }
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    CustomerHistory model = (CustomerHistory) obj;
                    // An id already present in CustomerHistory is skipped entirely, so a stored
                    // history record is never rewritten by later update objects.
                    if (db.findById(CustomerHistory.class, model.getId()) == null) {
                        //只有在没有这个ID的时候才去保存这个历史数据
                        //先删除可能存在的租客数据。
                        db.delete(Customer.class, WhereBuilder.b("id", "=", model.getId()));
                        //删除相应的数据数据
                        db.delete(Picture.class, WhereBuilder.b("foreignId", "=", model.getId()));
                        db.delete(Identity.class, WhereBuilder.b("tenantId", "=", model.getId()));
                        db.delete(RentIP.class, WhereBuilder.b("TenantId", "=", model.getId()));
                        // Before the history row is saved, any current Customer row with the same
                        // id and its pictures, identities and rent IPs are deleted, which moves
                        // the tenant out of the active table. The history entity's own child lists
                        // are then written below.
                        db.saveOrUpdate(model);
                        List<Picture> pictures = model.pics;
                        if (pictures != null && pictures.size() > 0) {
                            for (Picture info : pictures) {
                                // The foreign key is set from the parent id before saving, so each
                                // child points at this history record whatever id it arrived with.
                                info.setForeignId(model.getId());
                                db.saveOrUpdate(info);
                            }
                        }
                        List<Identity> identities = model.identities;
                        if (identities != null && identities.size() > 0) {
                            for (Identity info : identities) {
                                info.setTenantId(model.getId());
                                db.saveOrUpdate(info);
                            }
                        }
                        List<RentIP> rentIPList = model.rentIPList;
                        if (rentIPList != null && rentIPList.size() > 0) {
                            for (RentIP info : rentIPList) {
                                info.setTenantId(model.getId());
                                db.saveOrUpdate(info);
                            }
                        }
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 租客的其他表数据保存
     *
     * @param model
     * @param db
     */
    private static void addTenantsItem(Customer model, DbManager db) throws DbException {
        //其他表数据保存
        if (model.pics != null && model.pics.size() > 0) {
            // Each child list is skipped when null or empty. Otherwise every item gets the
            // tenant's id written into its foreign key before saveOrUpdate, so a child that
            // arrived with another id is attached to this tenant.
            for (Picture info : model.pics) {
                info.setForeignId(model.getId());
                db.saveOrUpdate(info);
            }
        }
        if (model.identities != null && model.identities.size() > 0) {
            for (Identity identity : model.identities) {
                identity.setTenantId(model.getId());
                db.saveOrUpdate(identity);
            }
        }
        if (model.rentIPList != null && model.rentIPList.size() > 0) {
            for (RentIP info : model.rentIPList) {
                info.setTenantId(model.getId());
                db.saveOrUpdate(info);
            }
        }
    }

    /**
     * 保存账单信息
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_Bill(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // BillFee rows are deleted before the Bill row. Both deletes use the incoming
                    // id directly, so neither depends on reading the other first.
                    db.delete(BillFee.class, WhereBuilder.b("billId", "=", id));
                    db.delete(Bill.class, WhereBuilder.b("id", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    Bill model = (Bill) obj;
                    // A new bill is inserted together with its fees through saveOrUpdate. A stored
                    // bill is updated, its stored fees are deleted by billId, and the incoming
                    // fees are inserted with save. After a sync, the bill holds exactly the fees
                    // listed in billFeeList.
                    if (db.findById(Bill.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                        if (model.billFeeList != null && model.billFeeList.size() > 0) {
                            for (BillFee billFee : model.billFeeList) {
                                db.saveOrUpdate(billFee);
                            }
                        }
                    } else {
                        //更新账单并删除原有费用
                        db.update(model);
                        db.delete(BillFee.class, WhereBuilder.b("billId", "=", model.getId()));
                        //子表再添加，此时不应该删除子表
                        if (model.billFeeList != null && model.billFeeList.size() > 0) {
                            for (BillFee billFee : model.billFeeList) {
                                db.save(billFee);
                            }
                        }
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的账单快照
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_Bill_Snap(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    BillSnap model = (BillSnap) obj;
                    // Snapshots are matched on BillId, not on their own id. Every stored snapshot
                    // and fee snapshot for the bill is deleted and the incoming ones are saved, so
                    // the bill ends up with the snapshot processed last for it. deleteIds is not
                    // read by this method.
                    db.delete(BillFeeSnap.class, WhereBuilder.b("BillId", "=", model.getBillId()));
                    db.delete(BillSnap.class, WhereBuilder.b("BillId", "=", model.getBillId()));
                    db.saveOrUpdate(model);
                    if (model.billFeeSnapList != null && model.billFeeSnapList.size() > 0) {
                        for (BillFeeSnap fee : model.billFeeSnapList) {
                            db.saveOrUpdate(fee);
                        }
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存房东信息
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_Owner(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // deleteOwnerById handles its own DbException, so a failed owner delete
                    // neither stops this loop nor turns isSuccess false.
                    deleteOwnerById(db, id);
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    Owner model = (Owner) obj;
                    // Owners are keyed by getOwnerId. A new owner is saved with its images and
                    // rent IP rows and no further checks.
                    if (db.findById(Owner.class, model.getOwnerId()) == null) {
                        db.save(model);
                        //子表单独添加
                        addOwnerImage(model, db);
                        addOwnerRentIp(model, db);
                    } else {
                        // For a stored owner, the images and rent IP rows are replaced first, even
                        // though the owner may be deleted just below.
                        db.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", model.getOwnerId()));
                        db.delete(OwnerRentIP.class, WhereBuilder.b("OwnerId", "=", model.getOwnerId()));
                        addOwnerImage(model, db);
                        addOwnerRentIp(model, db);
                        //检测房源是否存在。若房源不存在则删除房东
                        House house = HouseDao.getById(model.getHouseID());
                        if (house == null) {
                            deleteOwnerById(db, model.getOwnerId() + "");
                            continue;
                        }
                        db.update(model);
                        // Only roomType 1 clears the owner's OwnerHouse links here. For other room
                        // types the stored links stay in place.
                        if (model.getRoomType() == 1) {
                            //整租时先删除出组期关系再添加，此时不应该删除子表
                            db.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", model.getOwnerId()));
                        }
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 房东图片数据保存
     */
    private static void addOwnerImage(Owner model, DbManager db) throws DbException {
        //房东图片数据保存
        if (model.pics != null && model.pics.size() > 0) {
            // Images are written with saveOrUpdate as received, and no owner id is assigned here.
            for (OwnerImage info : model.pics) {
                db.saveOrUpdate(info);
            }
        }
    }

    /**
     * 房东子表数据保存
     */
    private static void addOwnerRentIp(Owner model, DbManager db) throws DbException {
        //网络设施数据保存
        if (model.rentIPList != null && model.rentIPList.size() > 0) {
            for (OwnerRentIP info : model.rentIPList) {
                // Rent IP rows use plain save rather than saveOrUpdate. In the update path, the
                // caller deletes the owner's stored rows before calling this method.
                db.save(info);
            }
        }

    }

    /**
     * Removes an owner together with its images, rent IPs, OwnerHouse links, owner bills and the
     * details of those bills. The owner bills are listed before they are deleted, so their
     * OwnerBillId values can then select the detail rows. Any DbException is printed and kept
     * inside this method, so the caller's transaction carries on and any deletes that already ran
     * stay part of it.
     */
    private static void deleteOwnerById(DbManager db, String ownerId) {
        try {
            //删除房东信息
            db.delete(Owner.class, WhereBuilder.b("OwnerId", "=", ownerId));
            //删除出租期关联表
            List<OwnerHouse> ownerHouse = DataBaseHelper.getDbUtils().selector(OwnerHouse.class).where("OwnerId", "=", ownerId).findAll();
            List<OwnerBill> ownerBills = DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("OwnerId", "=", ownerId).findAll();
            db.delete(OwnerBill.class, WhereBuilder.b("OwnerId", "=", ownerId));
            db.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", ownerId));
            db.delete(OwnerRentIP.class, WhereBuilder.b("OwnerId", "=", ownerId));
            // The OwnerHouse delete runs only when the earlier query returned rows. With none
            // found, it is skipped.
            if (ownerHouse != null && ownerHouse.size() > 0) {
                db.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", ownerId));
            }
            if (ownerBills != null && ownerBills.size() > 0) {
                for (OwnerBill bill : ownerBills) {
                    db.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", bill.getOwnerBillId()));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存同步出租期关联房间
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_OwnerHouse(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // ownerIds records which owners have had their links cleared in this call, so each
                // owner's old OwnerHouse rows are deleted once, before that owner's first incoming
                // row. Example: rows A and B for owner 5, then C for owner 7, give this order:
                // delete owner 5 links, save A, save B, delete owner 7 links, save C. B's arrival
                // does not wipe A.
                List<Integer> ownerIds = new ArrayList<>();
                for (Object obj : datas.updateObjs) {
                    OwnerHouse model = (OwnerHouse) obj;
                    //先删除出租期所以关联房间
                    if (!ownerIds.contains(model.getOwnerId())) {
                        db.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", model.getOwnerId()));
                        ownerIds.add(model.getOwnerId());
                    }
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的房东账单
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_OwnerBill(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Both the bill row and its detail rows are removed by OwnerBillId.
                    db.delete(OwnerBill.class, WhereBuilder.b("OwnerBillId", "=", id));
                    db.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    OwnerBill model = (OwnerBill) obj;
                    // Only the bill row is written here, keyed by getOwnerBillId. Its detail rows
                    // are replaced by SynchroData_OwnerBillDetail.
                    if (db.findById(OwnerBill.class, model.getOwnerBillId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的房东账单明细
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_OwnerBillDetail(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    // Each update object is an OwnerBill that carries its details, but the bill
                    // row itself is not written. All stored details for that OwnerBillId are
                    // deleted, then each incoming detail is inserted with save.
                    OwnerBill model = (OwnerBill) obj;
                    //先删除原账单关联的数据
                    db.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", model.getOwnerBillId()));
                    for (OwnerBillDetail detail : model.ownerBillDetails) {
                        db.save(detail);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 保存同步的提醒数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_Remind(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    db.delete(Remind.class, WhereBuilder.b("id", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    Remind model = (Remind) obj;
                    // New reminders are inserted with save and stored ones are overwritten with
                    // update, choosing between the two by id.
                    if (db.findById(Remind.class, model.getId()) == null) {
                        db.save(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 保存同步的固定费用表数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_BillTemplet(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // Any non-empty deleteIds clears all of T_BILLCOSTITEM. The ids themselves are not
                // read.
                db.execNonQuery("delete from T_BILLCOSTITEM ");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 删除全部再添加即可。
                db.execNonQuery("delete from T_BILLCOSTITEM ");
                for (Object obj : datas.updateObjs) {
                    BillCostItem model = (BillCostItem) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的银行信息
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_BankInfo(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 银行信息修改只存在UserInfo中，所以只用在UserInfo中修改即可。
                UserInfo model_old = UserDao.getUser();
                for (Object obj : datas.updateObjs) {
                    UserInformationBeanNew model = (UserInformationBeanNew) obj;
                    model_old.setAccountDescription(model.Description);
                    model_old.setSwitchOn(model.Switch);
                }
                // The user is written once, after the loop, through UserDao.update.
                UserDao.update(model_old);
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的银行账户
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_BankAccount(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                // A deleted bank account also loses every house link that names its bankId.
                for (String id : datas.deleteIds) {
                    //删除银行账户
                    db.delete(BankAccount.class, WhereBuilder.b("bankId", "=", id));
                    //删除房屋与银行账户的绑定关系
                    db.delete(HouseBankAccount.class, WhereBuilder.b("bankId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    BankAccount model = (BankAccount) obj;
                    if (db.findById(BankAccount.class, model.getBankId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                    //删除相关的绑定关系
                    db.delete(HouseBankAccount.class, WhereBuilder.b("BankId", "=", model.getBankId()));
                    // Whether the account was new or stored, its house links were deleted by
                    // BankId just above, and the incoming houseBankAccountList is written here.
                    // The links therefore mirror the account's latest list, and a null or empty
                    // list leaves it linked to no house.
                    List<HouseBankAccount> houseBankAccounts = model.houseBankAccountList;
                    if (houseBankAccounts != null && houseBankAccounts.size() > 0) {
                        for (HouseBankAccount account : houseBankAccounts) {
                            db.saveOrUpdate(account);
                        }
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的房间历史表数
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_RoomTableNumber(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Here deleteIds carries room ids, not row ids: every history reading for each
                    // listed room is removed.
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    // Each update is a WhatInfo grouping the readings of one room, where id is the
                    // room id. The stored readings for that room are deleted and replaced by the
                    // entries in list.
                    SynchroDataUtil.WhatInfo<HistoryRoomTableValue> model = (SynchroDataUtil.WhatInfo<HistoryRoomTableValue>) obj;
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", model.id));
                    for (HistoryRoomTableValue info : model.list) {
                        db.saveOrUpdate(info);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 保存同步的费用设置表的数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_CalculateCosts(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //如果有返回值再处理下面的操作
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // The whole T_CAlCULATECOSTSSET table is replaced only when updates arrive.
                // deleteIds is not read, so an empty update list leaves the stored settings
                // untouched.
                db.execNonQuery("delete from T_CAlCULATECOSTSSET ");
                for (Object obj : datas.updateObjs) {
                    CalculateCostsSet model = (CalculateCostsSet) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的公告模板数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_NoticeTemp(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    db.delete(NoticeTemplet.class, WhereBuilder.b("id", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    NoticeTemplet model = (NoticeTemplet) obj;
                    // Templates use the same insert-or-update choice by id. Deletes are applied
                    // one id at a time above.
                    if (db.findById(NoticeTemplet.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的系统分组数据（分组中的成员信息在租客同步中）
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_NoticeGroup_SYS(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                //直接删除所有系统分组再插入即可
                db.execNonQuery("delete  from T_NOTICEGROUP where groupType=1 or groupType=2 or  groupType=3 ");
                // System groups are those with groupType 1, 2 or 3. All of them are deleted and
                // replaced by updateObjs, while groups of any other type are kept. Without
                // updates, nothing is deleted.
                for (Object obj : datas.updateObjs) {
                    NoticeGroup model = (NoticeGroup) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的自定义分组数据（分组中的成员信息在租客同步中）
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_NoticeGroup_CUS(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // Custom groups are removed one at a time by id, unlike system groups, which
                    // are replaced as a whole set.
                    db.delete(NoticeGroup.class, WhereBuilder.b("id", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    NoticeGroup model = (NoticeGroup) obj;
                    //更新数据时若无相对应的主键则插入数据
                    if (db.findById(NoticeGroup.class, model.getId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的房东数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_UserInfo(SyncDataResult datas) {


        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 需要同步的房东数据有昵称，签名，地区，手机，密码是否为空，头像，微信收款码
                UserInfo model_old = UserDao.getUser();
                for (Object obj : datas.updateObjs) {
                    // Seven profile fields are copied from each incoming UserInfo onto the stored
                    // user. Other stored fields, such as the description and switch set by
                    // SynchroData_BankInfo, keep their values. With several objects, the last
                    // one's values win.
                    UserInfo model = (UserInfo) obj;
                    model_old.setNickName(model.getNickName());
                    model_old.setSignature(model.getSignature());
                    model_old.setArea(model.getArea());
                    model_old.setPhoneNumber(model.getPhoneNumber());
                    model_old.setPasswordIsNil(model.getPasswordIsNil());
                    model_old.setIconURL(model.getIconURL());
                    model_old.setWXPayQRCode(model.getWXPayQRCode());
                }
                UserDao.update(model_old);
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步返回的房屋顺序
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_HouseSort(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 顺序修改只更新排序字段即可
                for (Object obj : datas.updateObjs) {
                    House model = (House) obj;
                    // update with a column name writes only orderNum, so the rest of each stored
                    // House row is left as it was.
                    db.update(model, "orderNum");
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 出租房的账单模板
     */
    public static boolean SynchroData_HouseFeeTemplate(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                // An id removes the templates whose HouseId or tempId equals it. One list can
                // therefore clear all of a house's templates or a single template.
                for (String id : datas.deleteIds) {
                    //删除相关的出租房账单表数据
                    db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", id).or("tempId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    HouseBillTemplate model = (HouseBillTemplate) obj;
                    // Templates are keyed by getTempId when choosing between insert and update.
                    if (db.findById(HouseBillTemplate.class, model.getTempId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        db.update(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步返回的房间顺序
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_RoomSort(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 顺序修改只更新排序字段即可
                for (Object obj : datas.updateObjs) {
                    Room model = (Room) obj;
                    // As with houses, only the orderNum column of each stored Room row is written.
                    db.update(model, "orderNum");
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 根据moduleId获取数据库中相应同步项版本号
     */
    public static String getVersionByModelId(int modelId) {
        DbManager db = DataBaseHelper.getDbUtils();
        String version = "";
        try {
            // Only the Version column of the first DataVersion row with the given ModuleId is
            // selected and read as a string from the returned DbModel. If the query throws a
            // DbException, the method returns the empty string it started with.
            version = db.selector(DataVersion.class).select("Version").
                    where(WhereBuilder.b("ModuleId", "=", modelId)).findFirst().getString("Version");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 保存同步的子账号数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_SubUser(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // Any non-empty deleteIds empties both the sub-user table and the sub-user
                // operation table, without reading the ids. Updates clear only T_SubUsers before
                // reinserting, leaving operation rows to SynchroData_SubUserOpration.
                db.execNonQuery("delete from T_SubUsers ");
                db.execNonQuery("delete from T_SubUsersOperation ");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                // 修改只需要删除再添加即可。
                db.execNonQuery("delete from T_SubUsers ");
                for (Object obj : datas.updateObjs) {
                    SubUsers model = (SubUsers) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 保存同步的子账号操作数据
     *
     * @param datas
     * @return
     */
    public static boolean SynchroData_SubUserOpration(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // The operation table follows the same replace-all rule: any deletion clears it,
                // and updates clear it and insert the full set.
                db.execNonQuery("delete from T_SubUsersOperation ");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                db.execNonQuery("delete from T_SubUsersOperation ");
                for (Object obj : datas.updateObjs) {
                    SubUsersOperation model = (SubUsersOperation) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 保存同步下来的自定义设施属性数据
     */
    public static boolean SynchroData_RoomPublicItem(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // Custom item rows in T_CustomItems are replaced as a whole. Any deleteIds empties
                // the table, and updates empty it and insert every incoming object.
                db.execNonQuery("delete from T_CustomItems ");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                db.execNonQuery("delete from T_CustomItems ");
                for (Object obj : datas.updateObjs) {
                    RoomPublicItem model = (RoomPublicItem) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的自定义模板数据
     */
    public static boolean SynchroData_FeeTemplate(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // T_FeeTemplate is replaced as a whole set in the same way, with the ids never
                // read.
                db.execNonQuery("delete from T_FeeTemplate ");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                db.execNonQuery("delete from T_FeeTemplate ");
                for (Object obj : datas.updateObjs) {
                    FeeTemplate model = (FeeTemplate) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的隐藏费用模板数据
     */
    public static boolean SynchroData_FeeTemplateHide(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // The hidden-template table is emptied on any deletion and emptied again before
                // the incoming set is inserted.
                db.execNonQuery("delete from FeeTemplateHide");
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                db.execNonQuery("delete from FeeTemplateHide");
                for (Object obj : datas.updateObjs) {
                    FeeTemplateHide model = (FeeTemplateHide) obj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的微信公众号消息模板数据
     */
    public static boolean SynchroData_WeChatNotice(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                for (String WeChatNoticeId : datas.deleteIds) {
                    db.delete(WeChatNotice.class, WhereBuilder.b("WeChatNoticeId", "=", WeChatNoticeId));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                for (Object updateObj : datas.updateObjs) {
                    WeChatNotice model = (WeChatNotice) updateObj;
                    // The lookup by WeChatNoticeId picks insert or update. A new notice has no
                    // stored details to clear.
                    if (db.findById(WeChatNotice.class, model.getWeChatNoticeId()) == null) {
                        db.saveOrUpdate(model);
                    } else {
                        // For a notice that already exists, the WeChatNotice row is updated. Its
                        // details are dropped, and the call below re-adds them.
                        db.update(model);
                        db.delete(WeChatNoticeDetail.class, WhereBuilder.b("WeChatNoticeId", "=", model.getWeChatNoticeId()));
                    }
                    // This runs after either branch, so new and existing notices both end up with
                    // the incoming details written.
                    addWeChatNoticeDetail(model, db);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 添加微信模板的微信模板详情
     * (修改模板只用删除再添加)
     *
     * @param model
     * @param db
     */
    private static void addWeChatNoticeDetail(WeChatNotice model, DbManager db) throws DbException {
        //其他表数据保存
        if (model.weChatNoticeDetails != null && model.weChatNoticeDetails.size() > 0) {
            for (WeChatNoticeDetail info : model.weChatNoticeDetails) {
                info.setWeChatNoticeDetailId(model.getWeChatNoticeId());
                db.saveOrUpdate(info);
            }
        }
    }

    /**
     * 保存同步的微信公众号消息数据
     */
    public static boolean SynchroData_NoticeSend(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据加入本地
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                for (String id : datas.deleteIds) {
                    // Deletion goes through NoticeSendDao with a numeric id, so each id must be a
                    // decimal integer string. Integer.parseInt throws NumberFormatException
                    // otherwise, which is not a DbException and is not caught here.
                    NoticeSendDao.deleteSend(Integer.parseInt(id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                for (Object updateObj : datas.updateObjs) {
                    NoticeSend model = (NoticeSend) updateObj;
                    if (db.findById(NoticeSend.class, model.getNoticeSendId()) == null) {
                        db.save(model);
                    } else {
                        db.update(model);
                    }
                    // Details are saved with saveOrUpdate after the notice, each carrying the
                    // notice's id as its NoticeSendId. Stored details are not cleared first,
                    // unlike the WeChatNotice path.
                    addNoticeSendDetail(model, db);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 添加微信消息的消息详情
     */
    private static void addNoticeSendDetail(NoticeSend model, DbManager db) throws DbException {
        //其他表数据保存
        if (model.noticeSendDetails != null && model.noticeSendDetails.size() > 0) {
            for (NoticeSendDetail info : model.noticeSendDetails) {
                info.setNoticeSendId(model.getNoticeSendId());
                db.saveOrUpdate(info);
            }
        }
    }

    /**
     * 保存同步的微信公众号发送账单的发送状态
     */
    public static boolean SynchroData_NoticeSendTenant(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                for (String id : datas.deleteIds) {
                    // deleteIds carries notice ids: every tenant status row of each listed notice
                    // is removed.
                    db.delete(NoticeSendTenant.class, WhereBuilder.b("NoticeSendId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                for (Object updateObj : datas.updateObjs) {
                    NoticeSendTenant model = (NoticeSendTenant) updateObj;
                    // When NoticeSendDao.isHasNoticeSendTenant returns true, the row is inserted
                    // whole. Otherwise only the Status column of rows matching both NoticeSendId
                    // and TenantId is updated, and their other columns stay as stored.
                    if (NoticeSendDao.isHasNoticeSendTenant(model)) {//数据加入本地
                        db.save(model);
                    } else {//否则直接修改数据库的状态
                        WhereBuilder whereBuilder = WhereBuilder.b("NoticeSendId", "=", model.getNoticeSendId()).and("TenantId", "=", model.getTenantId());
                        KeyValue keyValue = new KeyValue("Status", model.getStatus());
                        // An update that matches no row is not followed by an insert here, unlike
                        // SynchroData_ReceiptPath.
                        db.update(NoticeSendTenant.class, whereBuilder, keyValue);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步的在线支付信息
     */
    public static boolean SynchroData_OnlineInfo(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {
                // db.delete given only the class removes every OnlinePayInfo row. Updates then
                // clear the table again and insert the full incoming set.
                db.delete(OnlinePayInfo.class);
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                db.delete(OnlinePayInfo.class);
                for (Object updateObj : datas.updateObjs) {
                    OnlinePayInfo model = (OnlinePayInfo) updateObj;
                    db.saveOrUpdate(model);
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 保存同步返回的房屋智能表
     */
    public static boolean SynchroData_MeterSmart(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    // A meter and its bind rows share the SmartMeterId key and are removed
                    // together.
                    db.delete(MeterSmart.class, WhereBuilder.b("SmartMeterId", "=", id));
                    //删除智能表的绑定数据
                    db.delete(MeterSmartBind.class, WhereBuilder.b("SmartMeterId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {
                for (Object obj : datas.updateObjs) {
                    MeterSmart model = (MeterSmart) obj;
                    // There is no findById check here. Both the meter and the single bind object
                    // from getMeterSmartBind go through saveOrUpdate, which inserts or updates by
                    // primary key.
                    db.saveOrUpdate(model);
                    db.saveOrUpdate(model.getMeterSmartBind());
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Stores synced receipt paths keyed by ReceiptPathId. Listed ids are deleted. Each update
     * first tries to rewrite only ReceiptPathName on a matching row, and inserts the whole object
     * with save when no row matched. Like the other modules, the version and all writes share one
     * transaction, and the method returns false only on a DbException.
     */
    public static boolean SynchroData_ReceiptPath(SyncDataResult datas) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sQLDb = db.getDatabase();
        boolean isSuccess = true;
        try {
            sQLDb.beginTransaction();
            updateDataVersion(datas, db);
            //数据开始写入本地SQL
            if (datas.deleteIds != null && datas.deleteIds.size() > 0) {        //确定有删除Ids
                for (String id : datas.deleteIds) {
                    db.delete(ReceiptPath.class, WhereBuilder.b("ReceiptPathId", "=", id));
                }
            }
            if (datas.updateObjs != null && datas.updateObjs.size() > 0) {        //确定有更新Objs
                for (Object obj : datas.updateObjs) {
                    ReceiptPath model = (ReceiptPath) obj;
                    //更新不到记录时再插入
                    if (db.update(ReceiptPath.class, WhereBuilder.b("ReceiptPathId", "=", model.getReceiptPathId()),
                            new KeyValue("ReceiptPathName", model.getReceiptPathName())) <= 0) {
                        // update returns the number of rows it changed, so 0 or less means no
                        // stored path has this id and the object is inserted. When a row does
                        // match, only its name changes and its other columns stay as stored.
                        db.save(model);
                    }
                }
            }
            sQLDb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            sQLDb.endTransaction();
        }
        return isSuccess;
    }
}
