/*
 * Writes and reads PrepData rows in the meta database's prepared-data table, turning the two enum
 * fields into their stored codes and back again.
 */
package kd.bos.metadata.upgrade.predata;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PrepDataDao {

    public static void save(PrepData prepData) {
        String sql = "insert into T_BAS_UPGRADEPREPDATA(FPKID,FUPGRADEID,FTASKID,FFILETYPE,FDATATYPE,FCREATETIME,FDATA) VALUES(?,?,?,?,?,?,?)";
        // A null file type or data type throws here before any SQL runs, because getType is called
        // on each while the parameters are built.
        DB.execute(DBRoute.meta, sql, new Object[] {prepData.getPkId(), prepData.getUpgradeId(), prepData.getTaskId(), prepData.getPrepFileType().getType(), prepData.getPrepDataType().getType(), prepData.getCreateTime(), prepData.getData()});
    }

    public static List<PrepData> read(long upgradeId) {
        String sql = "SELECT FFILETYPE,FDATATYPE,FCREATETIME,FDATA FROM T_BAS_UPGRADEPREPDATA WHERE FUPGRADEID = ?";
        return DB.query(DBRoute.meta, sql, new Object[] {upgradeId}, rs -> {
            List<PrepData> prepDataList = new ArrayList<>(10);
            while (rs.next()) {
                // Columns are read by position in SELECT order. The data type is stored as text
                // and only its first character is matched. An unknown file type code maps to
                // OTHER, but an unknown data type throws.
                int fileType = rs.getInt(1);
                String dataType = rs.getString(2);
                Timestamp createTime = rs.getTimestamp(3);
                String data = rs.getString(4);
                PrepData prepData = new PrepData();
                prepData.setPrepFileType(PrepFileType.values(fileType));
                prepData.setPrepDataType(PrepDataType.values(dataType.charAt(0)));
                prepData.setCreateTime(createTime);
                prepData.setData(data);
                prepDataList.add(prepData);
            }
            return prepDataList;
        });
    }

}
