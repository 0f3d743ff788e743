/*
 * Static data access for the rental app over two SQLite stores: the app's own database from
 * DataBaseHelper, which holds the user record, bank accounts and their house links, and the
 * read-only lookup database from DataBaseHelper_OnlineBank, which is queried with raw SQL for bank
 * codes, areas and branch codes. Every method opens its own DbManager and catches DbException, or
 * any Exception for the lookup queries, by printing it, so callers get null, false or an empty
 * list instead of an exception. Account writes that touch both the account row and its
 * T_houseBankAccount links run inside one SQLite transaction, so the two tables change together or
 * not at all.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;
import brivario.project.rentalhouse.app.entity.UserInfo;

public class UserDao {

	/**
	 * 获取用户
	 * 
	 * @return
	 */
	public static UserInfo getUser() {
		UserInfo userInfo = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			// Returns the first stored UserInfo row, or null when the table is empty or the read
			// fails.
			userInfo = db.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userInfo
	 * @return
	 */
	public static boolean save(UserInfo userInfo) {
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			// Any DbException makes this return false; the user object itself is not changed here.
			db.save(userInfo);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param userInfo
	 * @return
	 */
	public static boolean update(UserInfo userInfo) {
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			db.update(userInfo);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static List<BankAccount> getBanks() {
		List<BankAccount> list = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			// Unlike getOlineRentsBanks, a failed or empty query is turned into an empty list
			// below, so callers may iterate without a null check.
			list = db.selector(BankAccount.class).orderBy("bankid", true)
					.where("IsOnLine", "==", 0).findAll(); // IsOnLine为0时
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null)
			return new ArrayList<BankAccount>();
		else
			return list;
	}

	/**
	 * 获取所有银行 0:线下,1:线上,-1:所有
	 * 
	 * @return
	 */
	public static List<BankAccount> getOlineRentsBanks(int isOnline) {
		List<BankAccount> list = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			WhereBuilder wb = WhereBuilder.b("bankType", "=", "1");
			// A negative isOnline, such as -1, skips the IsOnLine filter and returns every row
			// with bankType 1; 0 or 1 narrows to that mode. The result stays null if the query
			// throws.
			if (isOnline >= 0)
				wb.and("IsOnLine", "=", isOnline);
			list = db.selector(BankAccount.class).where(wb)
					.orderBy("sortNo", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据Id获取银行帐号
	 * 
	 * @return
	 */
	public static BankAccount getBankAccountById(int bankId) {
		BankAccount bankAccount = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			bankAccount = db.findById(BankAccount.class, bankId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bankAccount;
	}

	/**
	 * 获取当前模式下的银行帐号
	 * 
	 * @return
	 */
	public static BankAccount getBankAccountByOnline() {
		BankAccount bankAccount = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			// Picks whichever row with IsOnLine = 1 the selector returns first, since no ordering
			// is applied.
			bankAccount = db.selector(BankAccount.class)
					.where("IsOnLine", "=", 1).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bankAccount;
	}

	/**
	 * 添加银行账号信息
	 * 
	 * @param bankAccount
	 * @return
	 */
	public static boolean addBankAccount(BankAccount bankAccount) {
		boolean result = false;
		DbManager db = DataBaseHelper.getDbUtils();
		SQLiteDatabase sqlite = db.getDatabase();
		try {
			// If any save throws, setTransactionSuccessful is skipped and endTransaction in
			// finally rolls back both the account and any links already written.
			sqlite.beginTransaction();
			db.saveOrUpdate(bankAccount);
			if (bankAccount.getHouses() != null
					&& bankAccount.getHouses().size() > 0) {
				// One HouseBankAccount instance is reused, but it gets a fresh UUID on each pass,
				// so saveOrUpdate inserts a separate link row per house; three houses give three
				// rows with the same BankId.
				HouseBankAccount hba = new HouseBankAccount();
				for (House h : bankAccount.getHouses()) {
					hba.setId(UUID.randomUUID().toString());
					// The bank id is read after saveOrUpdate on the account, so it holds whatever
					// id the save left on the object.
					hba.setBankId(bankAccount.getBankId());
					hba.setHouseId(h.getId());
					db.saveOrUpdate(hba);
				}
			}
			sqlite.setTransactionSuccessful();
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			sqlite.endTransaction();
		}
		return result;
	}

	/**
	 * 更新银行账号信息
	 * 
	 * @param bankAccount
	 * @return
	 */
	public static boolean updateBankAccount(BankAccount bankAccount) {
		boolean result = false;
		DbManager db = DataBaseHelper.getDbUtils();
		SQLiteDatabase sqlite = db.getDatabase();
		try {
			sqlite.beginTransaction();
			db.update(bankAccount);
			// Old links are deleted before the new house list is written, so the links end up
			// matching getHouses() exactly; a null or empty list leaves the account with no links.
			db.delete(HouseBankAccount.class,
					WhereBuilder.b("BankId", "=", bankAccount.getBankId()));
			if (bankAccount.getHouses() != null
					&& bankAccount.getHouses().size() > 0) {
				HouseBankAccount hba = new HouseBankAccount();
				for (House h : bankAccount.getHouses()) {
					hba.setId(UUID.randomUUID().toString());
					hba.setBankId(bankAccount.getBankId());
					hba.setHouseId(h.getId());
					db.saveOrUpdate(hba);
				}
			}
			sqlite.setTransactionSuccessful();
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			sqlite.endTransaction();
		}
		return result;
	}

	/**
	 * 更新银行账号信息为联网版
	 * 
	 * @param bankAccount
	 * @return
	 */
	public static boolean updateBankAccountOnLine(BankAccount bankAccount) {
		boolean result = false;
		DbManager db = DataBaseHelper.getDbUtils();
		SQLiteDatabase sqlite = db.getDatabase();
		try {
			sqlite.beginTransaction();
			// Only the account row is written; the house links stay as they are.
			db.saveOrUpdate(bankAccount);
			sqlite.setTransactionSuccessful();
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			sqlite.endTransaction();
		}
		return result;
	}

	/**
	 * 删除银行帐号
	 * 
	 * @param bankAccount
	 * @return
	 */
	public static boolean delete(BankAccount bankAccount) {
		boolean result = false;
		DbManager db = DataBaseHelper.getDbUtils();
		try {
			// The account row is removed before its link rows, and the two deletes are separate
			// calls with no transaction around them.
			db.delete(bankAccount);
			db.delete(HouseBankAccount.class, WhereBuilder.b("BankId", "=",
					bankAccount.getBankId()));
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	// /////////////////////////////////////////////////实名绑卡////////////////////////////////////
	/**
	 * 实名绑卡:查询银行编码
	 * 
	 * @param cardNo
	 * @return
	 */
	public static BankCode getBankNameByBin(String cardNo) {

		DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
		BankCode bankCode = null;
		try {
			String sql = "SELECT BankCode,BankName FROM BankInfo "
					+ "INNER JOIN Pay_SysBank ON BankInfo.Sys_BankId = Pay_SysBank.Sys_BankId "
					+ "INNER JOIN BankCode on Pay_SysBank.Sys_BankId = BankCode.Sys_BankId "
					+ "WHERE BankInfo.bin = ?";

			// The card number is bound as a parameter and compared to BankInfo.bin, so the caller
			// passes the bin prefix to look up.
			Cursor cursor = db.getDatabase().rawQuery(sql,
					new String[] { String.valueOf(cardNo) });
			// The object is created before reading rows, so a lookup with no match still returns a
			// BankCode whose fields were never set; with several matching rows, the last row's
			// values win.
			bankCode = new BankCode();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					bankCode.setBankName(cursor.getString(cursor
							.getColumnIndex("BankName")));
					bankCode.setBankCode(cursor.getString(cursor
							.getColumnIndex("BankCode")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankCode;
	}

	/**
	 * 实名绑卡：获取所有银行编号及名称
	 * 
	 * @return
	 */
	public static List<BankCode> getBankName() {

		DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
		List<BankCode> bankNameTemp = new ArrayList<BankCode>();
		try {
			// Casting BankCode to INT makes the sort numeric and GROUP BY keeps one row per code;
			// the value then comes back as text without leading zeros, so '0102' is read as '102'.
			String sql = "SELECT CAST(BankCode AS INT) BankCode,BankName FROM BankInfo INNER JOIN Pay_SysBank "
					+ "ON BankInfo.Sys_BankId = Pay_SysBank.Sys_BankId INNER JOIN BankCode "
					+ "on Pay_SysBank.Sys_BankId = BankCode.Sys_BankId GROUP BY BankCode ORDER BY BankCode";

			Cursor cursor = db.getDatabase().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BankCode bankCode = new BankCode();
					bankCode.setBankName(cursor.getString(cursor
							.getColumnIndex("BankName")));
					bankCode.setBankCode(cursor.getString(cursor
							.getColumnIndex("BankCode")));
					bankNameTemp.add(bankCode);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankNameTemp;
	}

	// //////////分区

	/**
	 * 实名绑卡：根据上级编码获取地区信息
	 * 
	 * @param areacode
	 * @return
	 */
	public static List<OnlineRentsArea> getAreaByCode(String areacode) {

		DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
		List<OnlineRentsArea> areaList = new ArrayList<OnlineRentsArea>();
		try {
			// Returns the direct children of the given parent code, ordered by SortNo and then
			// AreaCode.
			String sql = "SELECT * FROM Area where ParentCode = ?"
					+ " ORDER BY SortNo, AreaCode";

			Cursor cursor = db.getDatabase().rawQuery(sql,
					new String[] { String.valueOf(areacode) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					OnlineRentsArea area = new OnlineRentsArea();
					area.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					area.setAreaCode(cursor.getString(cursor
							.getColumnIndex("AreaCode")));
					area.setParentCode(cursor.getString(cursor
							.getColumnIndex("ParentCode")));
					area.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					areaList.add(area);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areaList;
	}

	/**
	 * 获取支行编码
	 * 
	 * @param areaCode
	 * @param BranchName
	 * @return
	 */
	public static List<AreaBankCode> getBranchBankCode(OnlineRentsArea areaCode,
			String BranchName) {

		DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
		List<AreaBankCode> bankInfo = new ArrayList<AreaBankCode>();
		try {
			// When the area has a grandparent, the branch search uses its parent's id; otherwise
			// it uses the area's own id. So for an area three levels deep the AreaId matched is
			// that of the level above it.
			String queryStr = areaCode.getParent().getParent() == null ? areaCode
					.getId() + "" : areaCode.getParent().getId() + "";
			String sql = "select AreaBankCode,BranchName from AreaBankCode where AreaId "
					+ "= ?"
					+ " and BranchName LIKE ?"
					+ " order by AreaBankCode ASC";
			Cursor cursor = db.getDatabase().rawQuery(sql,
					new String[] { queryStr, "%" + BranchName + "%" });

			if (cursor != null) {

				while (cursor.moveToNext()) { // 循环添加数据
					AreaBankCode abc = new AreaBankCode();
					abc.setAreaBankCode(cursor.getString(cursor
							.getColumnIndex("AreaBankCode")));
					abc.setBranchName(cursor.getString(cursor
							.getColumnIndex("BranchName")));
					bankInfo.add(abc);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankInfo;
	}

	/**
	 * 根据房产Id获取账号信息
	 * 
	 * @param hid
	 * @return
	 */
	public static List<BankAccount> getAccountByHid(String hid) {
		List<BankAccount> accounts = new ArrayList<BankAccount>();
		// The bound HouseId is joined through T_houseBankAccount, and rows come back newest bank
		// id first.
		String sql = "select * from T_bankAccount inner join T_houseBankAccount on T_bankAccount.bankid = T_houseBankAccount.bankid where T_houseBankAccount.HouseId = ?"
				+ " order by bankid desc";
		Cursor cursor = null;
		try {
			DbManager db = DataBaseHelper.getDbUtils();
			SqlInfo sqlInfo = new SqlInfo(sql);
			sqlInfo.addBindArg(new KeyValue("HouseId", hid));
			cursor = db.execQuery(sqlInfo);

			// Column indexes are looked up once before the loop. The select * join returns bankid
			// from both tables, but the join condition makes the two values equal, so either index
			// gives the same id.
			int bankidIdx = cursor.getColumnIndex("bankid");
			int bankNameIdx = cursor.getColumnIndex("bankName");
			int branchNameIdx = cursor.getColumnIndex("branchName");
			int bankAccountIdx = cursor.getColumnIndex("bankAccount");
			int payeeIdx = cursor.getColumnIndex("payee");
			int bankTypeIdx = cursor.getColumnIndex("bankType");
			int remarkIdx = cursor.getColumnIndex("remark");
			int isOnLineIdx = cursor.getColumnIndex("IsOnLine");

			while (cursor.moveToNext()) {
				BankAccount bankAccount = new BankAccount();
				bankAccount.setBankId(cursor.getInt(bankidIdx));
				bankAccount.setBankName(cursor.getString(bankNameIdx));
				bankAccount.setBranchName(cursor.getString(branchNameIdx));
				bankAccount.setBankAccount(cursor.getString(bankAccountIdx));
				bankAccount.setPayee(cursor.getString(payeeIdx));
				bankAccount.setBankType(cursor.getInt(bankTypeIdx));
				bankAccount.setRemark(cursor.getString(remarkIdx));
				bankAccount.setIsOnline(cursor.getInt(isOnLineIdx));
				accounts.add(bankAccount);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed here even when execQuery or a row read throws.
			if (cursor != null)
				cursor.close();
		}
		return accounts;
	}
}
