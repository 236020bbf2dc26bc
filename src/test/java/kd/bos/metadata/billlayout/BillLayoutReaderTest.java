/*
 * Checks BillLayoutReader against a bill and layout scheme seeded by Bills. It covers the
 * per-field differences a scheme makes, the full control infos listed in entity order, and
 * caching: cached differences are reread only when the scheme header's modify time changes.
 */
package kd.bos.metadata.billlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.metadata.lang.Bills;

class BillLayoutReaderTest {
    @BeforeAll
    static void data() {
        // Seeds bill "kdt_xb27" with scheme 27000 once for the whole class.
        Bills.billAndScheme("xb27", 27000);
    }

    @Test
    void schemeDifferencesAgainstTheBill() {
        List<DifferentialControlInfo> infos = BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xb27", 27000);
        // The scheme yields two entries, fa first and then fb.
        assertEquals(2, infos.size());
        DifferentialControlInfo fa = infos.get(0);
        assertEquals("fa", fa.getFieldKey());
        assertEquals("xb27f1", fa.getFieldId());
        assertEquals("fa", fa.getEntityFieldKey());
        assertTrue(fa.isMustInput());
        assertEquals("dv", fa.getDefaultValue());
        assertEquals(false, fa.getVisibles().get("view"));
        assertEquals(true, fa.getVisibles().get("edit"));
        assertEquals(false, fa.getLocks().get("new"));
        assertEquals(true, fa.getLocks().get("submit"));
        DifferentialControlInfo fb = infos.get(1);
        assertFalse(fb.isMustInput());
        assertNull(fb.getDefaultValue());
        // fb is locked in all four states and has no default value.
        assertEquals(Map.of("new", true, "edit", true, "submit", true, "audit", true), fb.getLocks());
        assertTrue(fb.isLocalCache());
    }

    @Test
    void baselineHasFormAndEntityDataInEntityOrder() {
        Map<String, LayoutControlInfo> infos = BillLayoutReader.getFullControlInfos("kdt_xb27");
        // Keys follow entity order; fe belongs to entity "ent", so its field name carries the
        // prefix "ent.fe".
        assertEquals(List.of("fa", "fb", "fe"), List.copyOf(infos.keySet()));
        assertEquals("fe", infos.get("fe").getEntityFieldKey());
        assertEquals("TextField", infos.get("fe").getFieldType());
        assertEquals("ent.fe", infos.get("fe").getFieldName());
        assertEquals("new,edit", infos.get("fb").getLockInStr());
        // Calling with the same number twice gives the same keys as the one-argument call.
        Map<String, LayoutControlInfo> twoArg = BillLayoutReader.getFullControlInfos("kdt_xb27", "kdt_xb27");
        assertEquals(infos.keySet(), twoArg.keySet());
        assertEquals("fb", twoArg.get("fb").getEntityFieldKey());
    }

    @Test
    void cachedUntilTheSchemeChanges() {
        // A separate bill and scheme, so the updates below leave the xb27 data alone.
        Bills.billAndScheme("xc27", 27100);
        List<DifferentialControlInfo> first = BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xc27", 27100);
        List<DifferentialControlInfo> again = BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xc27", 27100);
        // Each call returns a new list that is equal to the earlier one.
        assertNotSame(first, again);
        assertEquals(first, again);
        // Changing only the entry row leaves the cached "dv" in place; the new value shows up only
        // after the header's FMODIFYTIME moves.
        Bills.sql("update T_BAS_NEWPAGECONFIGENTRY set FDEFAULTVALUE = 'new' where FEntryId = 27101");
        assertEquals("dv", BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xc27", 27100).get(0).getDefaultValue());
        Bills.sql("update T_BAS_NEWPAGECONFIG set FMODIFYTIME = {ts '2024-02-01 00:00:00'} where FId = 27100");
        assertEquals("new", BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xc27", 27100).get(0).getDefaultValue());
        // An unknown scheme id gives an empty list, not null.
        assertEquals(List.of(), BillLayoutReader.loadDifferentialControlInfosFromCache("kdt_xc27", 27999));
    }
}
