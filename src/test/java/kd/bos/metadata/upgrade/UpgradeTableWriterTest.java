/*
 * Runs the pre-upgrade table lifecycle against the meta database: UpgradeTableWriter creates "_H"
 * backup tables mirroring the originals' columns and copies listed tables into them.
 * UpgradeTableProcessor repairs backup tables whose shape has drifted, and PreUpgradeTableDataSync
 * pushes rows original-to-backup and back. The order matters: tables must exist before processing
 * and copying, and the sync back to the originals runs only after the backup rows were edited.
 */
package kd.bos.metadata.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.upgrade.sync.PreUpgradeTableDataSync;
import kd.bos.xdb.tablemanager.meta.Column;

class UpgradeTableWriterTest {

    /**
     * Returns the first column of every result row as strings, in result order, or an empty list
     * when nothing matches.
     */
    static List<String> first(String sql, Object... params) {
        return DB.query(DBRoute.meta, sql, params, rs -> {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        });
    }

    static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Column metadata is compared as whole lists, so a mismatch in any column name, type or order
     * fails the equality checks.
     */
    static List<Column> columns(String table) {
        return MetaFactory.getMeta(DBRoute.meta).queryColumns(DBRoute.meta, table);
    }

    @Test
    void preUpgradeBacksUpAndCutsOver() {
        sql("insert into T_META_FORMDESIGN(FID,FNUMBER,FDATA) values('j37f','j37_form','v1')");
        sql("insert into T_META_FORMDESIGN_L(FPKID,FID,FLOCALEID,FNAME) values('j37p','j37f','zh_CN','n1')");
        sql("insert into T_META_BIZCLOUD(FID,FNUMBER) values('j37c','J37CLOUD')");
        UpgradeTableWriter writer = new UpgradeTableWriter();
        // Creation reports success, and each backup table gets exactly the columns of its source,
        // language tables included.
        assertTrue(writer.createPreUpgradeTable());
        assertEquals(columns("T_META_FORMDESIGN"), columns("T_META_FORMDESIGN_H"));
        assertEquals(columns("T_META_FORMDESIGN_L"), columns("T_META_FORMDESIGN_H_L"));
        assertTrue(columns("T_META_FORMDESIGN").toString().contains("FUPDATETIME"));
        // FUPDATETIME exists on T_META_FORMDESIGN, but T_META_BIZCLOUD_H has no such column.
        assertFalse(columns("T_META_BIZCLOUD_H").toString().contains("FUPDATETIME"));
        // The job table has no backup on the basedata route.
        assertFalse(DB.exitsTable(DBRoute.basedata, "T_SCH_JOB_H"));

        UpgradeTableProcessor.processorUpgradeTable();
        writer.copyDataToPreUpgradeTable();
        assertEquals(List.of("v1"), first("select FDATA from T_META_FORMDESIGN_H where FID='j37f'"));
        assertEquals(List.of("n1"), first("select FNAME from T_META_FORMDESIGN_H_L where FPKID='j37p'"));

        PreUpgradeTableDataSync sync = new PreUpgradeTableDataSync();
        sync.originalTable2PreUpgradeTable();
        assertEquals(List.of("J37CLOUD"), first("select FNUMBER from T_META_BIZCLOUD_H where FID='j37c'"));
        // T_META_FORMDESIGN_H carries FUPDATETIME, so this edit also moves it five seconds ahead
        // of the value copied from the original.
        sql("update T_META_FORMDESIGN_H set FDATA='v2', FUPDATETIME=DATEADD(SECOND,5,FUPDATETIME) where FID='j37f'");
        sql("update T_META_BIZCLOUD_H set FNUMBER='J37CLOUD2' where FID='j37c'");
        // Syncing back brings both edits to the originals, the one with a changed FUPDATETIME and
        // the one on a table without it.
        sync.preUpgradeTable2OriginalTable();
        assertEquals(List.of("v2"), first("select FDATA from T_META_FORMDESIGN where FID='j37f'"));
        assertEquals(List.of("J37CLOUD2"), first("select FNUMBER from T_META_BIZCLOUD where FID='j37c'"));
    }

    @Test
    void changedSourceIsCopiedAgainAndOnlyListedTablesAreCopied() {
        sql("DROP TABLE IF EXISTS T_META_EXT_JAR_H");
        sql("DROP TABLE IF EXISTS T_META_EXT_JAR");
        sql("CREATE TABLE T_META_EXT_JAR (FID VARCHAR(36) NOT NULL PRIMARY KEY, FNAME VARCHAR(50))");
        UpgradeTableWriter writer = new UpgradeTableWriter();
        writer.createPreUpgradeTable();
        // A row written only to the backup survives a second creation while the source shape is
        // unchanged.
        sql("insert into T_META_EXT_JAR_H(FID,FNAME) values('j37j','kept')");
        writer.createPreUpgradeTable();
        assertEquals(List.of("kept"), first("select FNAME from T_META_EXT_JAR_H"));
        // Once the source gains a column, creation rebuilds the backup: the columns match again
        // and the backup's data is gone.
        sql("ALTER TABLE T_META_EXT_JAR ADD FSIZE INT");
        writer.createPreUpgradeTable();
        assertEquals(columns("T_META_EXT_JAR"), columns("T_META_EXT_JAR_H"));
        assertEquals(List.of(), first("select FNAME from T_META_EXT_JAR_H"));

        // copy: only BACKUP_TABLES; key-matched backup rows are replaced, others stay
        sql("insert into T_META_BIZAPP_TERM(FPKID,FID) values('j37t','j37a')");
        // Template for one language row; the same FID j37b is written to both source and backup
        // with different FPKIDs.
        String term = "insert into %s(FPKID,FID,FLOCALEID,FDATA) values(?,?,'zh_CN',?)";
        sql(String.format(term, "T_META_ENTITYDESIGN_TERM"), "j37e", "j37b", "new");
        sql(String.format(term, "T_META_ENTITYDESIGN_H_TERM"), "j37old", "j37b", "old");
        sql(String.format(term, "T_META_ENTITYDESIGN_H_TERM"), "j37x", "j37y", "alone");
        writer.copyDataToPreUpgradeTable();
        // T_META_BIZAPP_TERM is not among the copied tables, so its backup stays empty.
        assertEquals(List.of(), first("select FID from T_META_BIZAPP_H_TERM where FPKID='j37t'"));
        // Matching is by FID: the backup's "old" row for j37b is replaced by "new" although the
        // FPKIDs differ, while the unmatched "alone" row stays.
        assertEquals(List.of("alone", "new"),
                first("select FDATA from T_META_ENTITYDESIGN_H_TERM where FID in ('j37b','j37y') order by FDATA"));
    }

    @Test
    void processorRepairsAnOldBackupTable() {
        new UpgradeTableWriter().createPreUpgradeTable();
        sql("DROP TABLE T_META_BIZEXTCASE_H");
        // Simulates an old backup table reduced to a single key column and holding one row.
        sql("CREATE TABLE T_META_BIZEXTCASE_H (FID VARCHAR(36) NOT NULL PRIMARY KEY)");
        sql("insert into T_META_BIZEXTCASE_H(FID) values('j37r')");
        // FSCRIPTNAME is also narrowed on another backup table for the processor to repair.
        sql("ALTER TABLE T_META_PLUGINSCRIPT_H ALTER COLUMN FSCRIPTNAME NVARCHAR(20)");
        UpgradeTableProcessor.processorUpgradeTable();
        // A second run must find nothing left to change and must not fail.
        UpgradeTableProcessor.processorUpgradeTable();
        // The added FTSSAMPLE column gives the existing row a single space, and the table ends
        // with five columns.
        assertEquals(List.of(" "), first("select FTSSAMPLE from T_META_BIZEXTCASE_H where FID='j37r'"));
        assertEquals(5, columns("T_META_BIZEXTCASE_H").size());
        assertTrue(columns("T_META_PLUGINSCRIPT_H").toString().contains("FSCRIPTNAME VARCHAR(100)"));
    }
}
