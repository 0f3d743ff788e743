/*
 * Writes and deletes the HouseFacilities rows of one house through a DbManager passed in by the
 * caller. DbException propagates, so the caller decides how to handle a failure.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.HouseFacilities;

public class FacilitiesDao {
    public static void saveFacilities(DbManager db, List<Facilities> facilities, String houseId) throws DbException {

        // A null or empty list writes nothing, and no exception is raised.
        if(facilities!=null&&facilities.size()>0){           //插入房屋设施数据
            HouseFacilities houseFa= new HouseFacilities();
            for(Facilities f:facilities){
                houseFa.setHouseId(houseId);
                houseFa.setFacilitiesName(f.getFacilitiesName());
                db.save(houseFa);
            }
        }
    }

    public static void deleteById(DbManager db, String houseId) throws DbException {
        // Removes every facility row whose HouseId column equals the given id.
        db.delete(HouseFacilities.class, WhereBuilder.b("HouseId","=",houseId));
    }


}
