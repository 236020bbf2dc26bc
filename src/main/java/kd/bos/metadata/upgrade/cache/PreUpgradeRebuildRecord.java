/*
 * Persists and looks up rebuild records for applications and dynamic models in the meta database,
 * one table each, grouped by upgrade id. A save replaces any row with the same id and upgrade id
 * inside a transaction, so each pair has at most one row. Readers fetch every row for one upgrade
 * id and rebuild the value objects, taking the upgrade id from the argument. Ids read back here
 * match those written by the save methods for the same upgrade id.
 */
package kd.bos.metadata.upgrade.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PreUpgradeRebuildRecord {
    private final static Log log = LogFactory.getLog(PreUpgradeRebuildRecord.class);
    /**
     * Deletes and then inserts instead of updating, so repeated saves for the same appId and
     * upgradeId leave exactly one row, with a fresh FPKID from genGlobalLongId each time.
     */
    public static void saveRebuildAppRecord(PreUpgradeRebuildAppRecord record) {
        Objects.requireNonNull(record);
        try (TXHandle tx = TX.required()) {
            try {
                String sql = String.format("DELETE FROM %s WHERE FID = ? AND FUPGRADEID = ?", "T_BAS_REBUILDAPPRECORD");
                DB.execute(DBRoute.meta, sql, new Object[]{record.getAppId(), record.getUpgradeId()});
                sql = String.format("INSERT INTO %s(FPKID,FID,FMASTERID,FNUMBER,FOLDNUMBER,FUPGRADEID) VALUES(?,?,?,?,?,?)", "T_BAS_REBUILDAPPRECORD");
                DB.execute(DBRoute.meta, sql, new Object[]{DB.genGlobalLongId(), record.getAppId(), record.getMasterId(), record.getNumber(), record.getOldNumber(), record.getUpgradeId()});
            } catch (Throwable e) {
                tx.markRollback();
                log.error(String.format("save rebuild app record error, id:%s", record.getAppId()), e);
            }
        }
    }

    /**
     * Uses the same delete-then-insert replacement as the app save, keyed by the record id and
     * upgrade id, and the same log-only failure handling.
     */
    public static void saveRebuildDymRecord(PreUpgradeRebuildDymRecord record) {
        Objects.requireNonNull(record);
        try (TXHandle tx = TX.required()) {
            try {
                String sql = String.format("DELETE FROM %s WHERE FID = ? AND FUPGRADEID = ?", "T_BAS_REBUILDDYMRECORD");
                DB.execute(DBRoute.meta, sql, new Object[]{record.getId(), record.getUpgradeId()});
                sql = String.format("INSERT INTO %s(FPKID,FID,FUPGRADEID,FENTITYID,FNUMBER,FOLDNUMBER,FTABLENAME,FMODELTYPE) VALUES(?,?,?,?,?,?,?,?)", "T_BAS_REBUILDDYMRECORD");
                DB.execute(DBRoute.meta, sql, new Object[]{DB.genGlobalLongId(), record.getId(), record.getUpgradeId(), record.getEntityId(), record.getNumber(), record.getOldNumber(), record.getTableName(), record.getModelType()});
            } catch (Throwable e) {
                tx.markRollback();
                log.error(String.format("save rebuild dym record error, id:%s", record.getId()), e);
            }
        }
    }

    public static List<PreUpgradeRebuildDymRecord> getRebuildDymRecord(long upgradeId) {
        // An upgrade id of zero returns an immutable empty list without touching the database.
        if (upgradeId == 0L) {
            return Collections.emptyList();
        }
        String sql = String.format("SELECT FID,FENTITYID,FNUMBER,FOLDNUMBER,FTABLENAME,FMODELTYPE FROM %s WHERE FUPGRADEID = ?", "T_BAS_REBUILDDYMRECORD");
        return DB.query(DBRoute.meta, sql, new Object[]{upgradeId}, rs -> {
            List<PreUpgradeRebuildDymRecord> records = new ArrayList<>(10);
            while (rs.next()) {
                String id = rs.getString("FID");
                String entityId = rs.getString("FENTITYID");
                String number = rs.getString("FNUMBER");
                String oldNumber = rs.getString("FOLDNUMBER");
                String tableName = rs.getString("FTABLENAME");
                String modelType = rs.getString("FMODELTYPE");
                // upgradeId comes from the argument, not the result set, because FUPGRADEID is not
                // selected; it always equals the queried value.
                records.add(new PreUpgradeRebuildDymRecord(id, entityId, number, oldNumber, tableName, modelType, upgradeId));
            }
            return records;
        });
    }

    /**
     * Returns ids only, for callers that need membership rather than full records; an id saved
     * twice under one upgrade appears once because the save replaces the row.
     */
    public static List<String> getRebuildDymIds(long upgradeId) {
        if (upgradeId == 0L) {
            return Collections.emptyList();
        }
        String sql = String.format("SELECT FID FROM %s WHERE FUPGRADEID = ?", "T_BAS_REBUILDDYMRECORD");
        return DB.query(DBRoute.meta, sql, new Object[]{upgradeId}, rs -> {
            List<String> recordIds = new ArrayList<>(10);
            while (rs.next()) {
                String id = rs.getString("FID");
                recordIds.add(id);
            }
            return recordIds;
        });
    }

    /**
     * Same as getRebuildDymIds, including the zero check, but reads the app record table.
     */
    public static List<String> getRebuildAppIds(long upgradeId) {
        if (upgradeId == 0L) {
            return Collections.emptyList();
        }
        String sql = String.format("SELECT FID FROM %s WHERE FUPGRADEID = ?", "T_BAS_REBUILDAPPRECORD");
        return DB.query(DBRoute.meta, sql, new Object[]{upgradeId}, rs -> {
            List<String> recordIds = new ArrayList<>(10);
            while (rs.next()) {
                String id = rs.getString("FID");
                recordIds.add(id);
            }
            return recordIds;
        });
    }

    /**
     * Unlike the other readers it has no zero check, so an upgradeId of 0 still runs the query and
     * returns any rows stored with that value, in a mutable list.
     */
    public static List<PreUpgradeRebuildAppRecord> getRebuildAppRecord(long upgradeId) {
        String sql = String.format("SELECT FID,FMASTERID,FNUMBER,FOLDNUMBER FROM %s WHERE FUPGRADEID = ?", "T_BAS_REBUILDAPPRECORD");
        return DB.query(DBRoute.meta, sql, new Object[]{upgradeId}, rs -> {
            List<PreUpgradeRebuildAppRecord> records = new ArrayList<>(10);
            while (rs.next()) {
                String id = rs.getString("FID");
                String masterId = rs.getString("FMASTERID");
                String number = rs.getString("FNUMBER");
                String oldNumber = rs.getString("FOLDNUMBER");
                records.add(new PreUpgradeRebuildAppRecord(id, masterId, number, oldNumber, upgradeId));
            }
            return records;
        });
    }
}
