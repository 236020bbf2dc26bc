// Stand-in for the platform's bill type queries: the ids of a bill's types from the bill type table
// (t_bas_billtype, FBILLFORMID = bill number); none when that table is not in the database.
package kd.bos.basedata.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BillTypeQueryHelper {
    private static final String TABLE = "t_bas_billtype";

    public static Long[] queryAllBillTypeID(String billNumber) {
        if (!DB.exitsTable(DBRoute.basedata, TABLE)) {
            return new Long[0];
        }
        List<Long> ids = DB.query(DBRoute.basedata, "select FID from " + TABLE + " where FBILLFORMID = ?",
                new Object[] {billNumber}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        return ids.toArray(new Long[0]);
    }
}
