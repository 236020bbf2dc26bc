/*
 * Saves and reads the records kept for a pre-upgrade rebuild, both app records and dynamic-table
 * records, each tagged with an upgrade id. Reads are filtered by upgrade id, and a second save
 * under the same record id and upgrade id replaces the first rather than adding a row.
 */
package kd.bos.metadata.upgrade.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PreUpgradeRebuildRecordTest {

    @Test
    void recordsAreReplacedPerIdAndReadPerUpgrade() {
        PreUpgradeRebuildRecord.saveRebuildAppRecord(new PreUpgradeRebuildAppRecord("app1", "m1", "a_new", "a_old", 3711L));
        // Same app id and upgrade id 3711, so this replaces the first record; only number a_new2
        // is read back.
        PreUpgradeRebuildRecord.saveRebuildAppRecord(new PreUpgradeRebuildAppRecord("app1", "m1", "a_new2", "a_old", 3711L));
        // The same app id under upgrade 3712 is kept as a separate record and does not show up in
        // the 3711 results.
        PreUpgradeRebuildRecord.saveRebuildAppRecord(new PreUpgradeRebuildAppRecord("app1", "m1", "other", "x", 3712L));
        List<PreUpgradeRebuildAppRecord> apps = PreUpgradeRebuildRecord.getRebuildAppRecord(3711L);
        assertEquals(1, apps.size());
        assertEquals("a_new2", apps.get(0).getNumber());
        assertEquals("m1", apps.get(0).getMasterId());
        assertEquals(List.of("app1"), PreUpgradeRebuildRecord.getRebuildAppIds(3712L));

        PreUpgradeRebuildRecord.saveRebuildDymRecord(new PreUpgradeRebuildDymRecord("f1", "e1", "n1", "o1", "tk_t1", "BillFormModel", 3711L));
        PreUpgradeRebuildRecord.saveRebuildDymRecord(new PreUpgradeRebuildDymRecord("f2", "e2", "n2", "o2", "tk_t2", "BaseFormModel", 3711L));
        List<PreUpgradeRebuildDymRecord> dyms = PreUpgradeRebuildRecord.getRebuildDymRecord(3711L);
        // Read order is not relied on, so records are sorted by id before indexing: f1 first, f2
        // second.
        dyms.sort((a, b) -> a.getId().compareTo(b.getId()));
        assertEquals("tk_t2", dyms.get(1).getTableName());
        assertEquals("BaseFormModel", dyms.get(1).getModelType());
        assertEquals(3711L, dyms.get(0).getUpgradeId());
        assertEquals(List.of("f1", "f2"), PreUpgradeRebuildRecord.getRebuildDymIds(3711L).stream().sorted().toList());
        // An upgrade id with no records gives an empty list, not null.
        assertEquals(0, PreUpgradeRebuildRecord.getRebuildDymIds(0L).size());
    }
}
