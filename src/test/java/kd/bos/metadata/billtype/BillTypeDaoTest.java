/*
 * Checks that BillTypeDao maps each bill type of a bill to the differences of its layout scheme.
 * The test also checks that the returned map belongs to the caller, how the boolean flag and an
 * empty number act, and when a newly added bill type shows up.
 */
package kd.bos.metadata.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.DifferentialControlInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.lang.Bills;

class BillTypeDaoTest {
    /**
     * Inserts an enabled bill type; the last parameter is the layout scheme id, and 0 stands for
     * no scheme.
     */
    static final String TYPE = "insert into T_BAS_BILLTYPE (FId, FNUMBER, FBILLFORMID, FENABLE, FSTATUS, FMODIFYTIME,"
            + " FLAYOUTSOLUTION, FMOBLAYOUTSOLUTION) values (?, ?, ?, '1', 'C', {ts '2024-01-01 00:00:00'}, ?, 0)";

    @Test
    void billTypesGetTheirSchemeControlsInACallerOwnedMap() {
        Bills.billAndScheme("xb28", 28000);
        Bills.sql(TYPE, 28101L, "bt1", "kdt_xb28", 28000L);
        Bills.sql(TYPE, 28102L, "bt2", "kdt_xb28", 0L);
        // Keys are the bill type ids, here in the order 28101 then 28102.
        Map<Object, List<DifferentialControlInfo>> infos = BillTypeDao.loadRuntimeDiffControlInfosFromCache("kdt_xb28", false);
        assertEquals(List.of(28101L, 28102L), List.copyOf(infos.keySet()));
        assertEquals("fa", infos.get(28101L).get(0).getEntityFieldKey());
        assertEquals(2, infos.get(28101L).size());
        // A bill type without a scheme maps to an empty list.
        assertTrue(infos.get(28102L).isEmpty());
        // Clearing the returned map does not affect the next call, so each call hands out its own
        // map.
        infos.clear();
        assertEquals(2, BillTypeDao.loadRuntimeDiffControlInfosFromCache("kdt_xb28", false).get(28101L).size());
        // With true, even a bill type that has a scheme gets an empty list.
        assertTrue(BillTypeDao.loadRuntimeDiffControlInfosFromCache("kdt_xb28", true).get(28101L).isEmpty());
        assertTrue(BillTypeDao.loadRuntimeDiffControlInfosFromCache("", false).isEmpty());

        // checked again only after ten minutes, or at once when the entity metadata gets a new version
        Bills.sql(TYPE, 28103L, "bt3", "kdt_xb28", 28000L);
        assertEquals(2, BillTypeDao.loadRuntimeDiffControlInfosFromCache("kdt_xb28", false).size());
        FormMetadata form = (FormMetadata) MetadataDao.readMeta("xb28", MetaCategory.Form);
        form.bindEntityMetadata((EntityMetadata) MetadataDao.readMeta("xb28", MetaCategory.Entity));
        // Saving form and entity again gives the entity metadata a new version, which makes the
        // next read pick up bt3.
        new MetadataWriter("BillFormModel").save(form, form.getEntityMetadata());
        assertEquals(3, BillTypeDao.loadRuntimeDiffControlInfosFromCache("kdt_xb28", false).size());
    }
}
