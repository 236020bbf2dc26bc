/*
 * Saves three prepared-data rows, two with the second constructor value 3701 and one with 3702,
 * and reads back those of 3701. It checks their file type, data type, data text and creation time
 * to the millisecond. It then checks that deleting prepared data through the upgrade table writer
 * leaves nothing to read for 3702.
 */
package kd.bos.metadata.upgrade.predata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.metadata.upgrade.UpgradeTableWriter;

class PrepDataDaoTest {

    @Test
    void prepDataIsReadBackPerUpgradeAndEmptiedAfterUpgrade() {
        // The 123 ms part makes the later getCreateTime check show that milliseconds survive the
        // round trip, not just whole seconds.
        Date created = new Date(1700000000123L);
        PrepDataDao.save(new PrepData(DB.genGlobalLongId(), 3701L, 1L, PrepFileType.DYM, PrepDataType.CACHE, created, "{\"a\":1}"));
        PrepDataDao.save(new PrepData(DB.genGlobalLongId(), 3701L, 1L, PrepFileType.KSIN, PrepDataType.LANG_RESOURCE_CACHE, created, "x"));
        PrepDataDao.save(new PrepData(DB.genGlobalLongId(), 3702L, 1L, PrepFileType.APP, PrepDataType.METADATA, created, "y"));
        List<PrepData> read = PrepDataDao.read(3701L);
        // Enums compare by declaration order, so this sort fixes the indexes checked below
        // whatever order read returns; DYM is expected first.
        read.sort((a, b) -> a.getPrepFileType().compareTo(b.getPrepFileType()));
        assertEquals(2, read.size());
        assertEquals(PrepFileType.DYM, read.get(0).getPrepFileType());
        assertEquals(PrepDataType.CACHE, read.get(0).getPrepDataType());
        assertEquals("{\"a\":1}", read.get(0).getData());
        assertEquals(created.getTime(), read.get(0).getCreateTime().getTime());
        assertEquals(PrepDataType.LANG_RESOURCE_CACHE, read.get(1).getPrepDataType());

        // Reading 3702, an id not read before, shows the delete reaches rows of other ids too, not
        // only those of 3701.
        new UpgradeTableWriter().deletePrepData();
        assertEquals(0, PrepDataDao.read(3702L).size());
    }
}
