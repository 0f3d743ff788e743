/*
 * Writes and removes links between a house and bank accounts in the HouseBankAccount table through
 * a DbManager the caller passes in, so the caller controls the connection and any surrounding
 * transaction. Each method lets DbException propagate.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;

public class AccountBankDao {

    /**
     * 保存银行账户关系
     */
    public static void saveBackAccount(DbManager db, List<BankAccount> list, String houseId) throws DbException {
        // A null or empty list writes nothing.
        if (list != null && list.size() > 0) {
            HouseBankAccount houseBank = new HouseBankAccount();
            for (BankAccount bank : list) {
                houseBank.setBankId(bank.getBankId());
                houseBank.setHouseId(houseId);
                db.save(houseBank);
            }
        }
    }

    /**
     * 按房屋ID删除银行账户关系
     */
    public static void deleteById(DbManager db, String houseId) throws DbException {
        // Removes every link row whose HouseId column equals houseId. It deletes only
        // HouseBankAccount rows.
        db.delete(HouseBankAccount.class, WhereBuilder.b("HouseId", "=", houseId));
    }
}
