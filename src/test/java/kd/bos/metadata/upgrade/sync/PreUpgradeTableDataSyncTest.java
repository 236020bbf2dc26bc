/*
 * Runs the two-way copy between T_META_FORMDESIGN and its _H table: a first copy fills _H, edits
 * in _H go back to the original, and copying forward again makes _H match the original. Test rows
 * use FIDs starting with 'syn' so the helper below sees only them.
 */
package kd.bos.metadata.upgrade.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.upgrade.UpgradeTableWriter;

class PreUpgradeTableDataSyncTest {

    /**
     * Gives a table's test rows as "FID=FDATA" strings sorted by FID, so whole lists can be
     * compared.
     */
    private static List<String> data(String table) {
        return DB.query(DBRoute.meta, "select FID, FDATA from " + table + " where FID like 'syn%' order by FID", rs -> {
            List<String> rows = new java.util.ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString(1) + "=" + rs.getString(2));
            }
            return rows;
        });
    }

    private static void sql(String sql) {
        DB.execute(DBRoute.meta, sql);
    }

    @Test
    void backupRowsReturnByTimestampAndBackupIsRefilledFromOriginal() {
        new UpgradeTableWriter().createPreUpgradeTable();
        sql("insert into T_META_FORMDESIGN(FID,FDATA) values('syna','a1'),('synb','b1'),('synd','d1')");
        PreUpgradeTableDataSync sync = new PreUpgradeTableDataSync();
        sync.originalTable2PreUpgradeTable();
        assertEquals(List.of("syna=a1", "synb=b1", "synd=d1"), data("T_META_FORMDESIGN_H"));

        // Only syna gets a later FUPDATETIME; synb's data changes with its time unchanged, and the
        // check below expects a2 back but b1 kept.
        sql("update T_META_FORMDESIGN_H set FDATA='a2', FUPDATETIME=DATEADD(SECOND,5,FUPDATETIME) where FID='syna'");
        sql("update T_META_FORMDESIGN_H set FDATA='b2' where FID='synb'");
        // synd, deleted from _H, is expected to stay in the original as d1, while sync, only in
        // _H, is expected to be added as c2.
        sql("delete from T_META_FORMDESIGN_H where FID='synd'");
        sql("insert into T_META_FORMDESIGN_H(FID,FDATA) values('sync','c2')");
        sync.preUpgradeTable2OriginalTable();
        assertEquals(List.of("syna=a2", "synb=b1", "sync=c2", "synd=d1"), data("T_META_FORMDESIGN"));

        // After the forward copy, the BIZCLOUD copy is expected empty (syne gone) and the
        // FORMDESIGN copy equal to the original, b3 included.
        sql("insert into T_META_BIZCLOUD_H(FID,FDATA) values('syne','e2')");
        sql("update T_META_FORMDESIGN set FDATA='b3' where FID='synb'");
        sync.originalTable2PreUpgradeTable();
        assertEquals(List.of(), data("T_META_BIZCLOUD_H"));
        assertEquals(data("T_META_FORMDESIGN"), data("T_META_FORMDESIGN_H"));
    }
}
