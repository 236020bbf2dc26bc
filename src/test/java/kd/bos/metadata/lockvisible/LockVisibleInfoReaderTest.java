/*
 * Checks LockVisibleInfoReader, which gathers lock and visibility data for a stored bill: field
 * controls with their containers, lock rules, bill types with their layout differences, the main
 * org field and bar items. The first test saves bill types and a layout scheme through
 * Bills.billAndScheme, rebuilds the same bill with visibility, rules and a toolbar item, saves it
 * over and inserts three bill types. The second test shows that the reader rejects bill numbers
 * that were never saved, bills read as base data and dynamic forms.
 */
package kd.bos.metadata.lockvisible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.form.rule.FormRuleAction;
import kd.bos.metadata.lang.Bills;

class LockVisibleInfoReaderTest {
    /**
     * Each rule holds a single action, placed in its true or false branch.
     */
    static FormRule rule(String id, boolean enabled, boolean inTrue, String type) {
        FormRule r = new FormRule();
        r.setId(id);
        r.setEnabled(enabled);
        FormRuleAction a = new FormRuleAction();
        a.setId(id + "a");
        a.setActionType(type);
        (inTrue ? r.getTrueActions() : r.getFalseActions()).add(a);
        return r;
    }

    @Test
    void lockAndVisibilityOfFieldsRulesBillTypesAndBarItems() {
        Bills.billAndScheme("xb26", 26000);
        // Same ids as the bill saved by billAndScheme, so this save replaces it with the added
        // settings.
        FormMetadata form = Bills.bill("xb26", "kdt_xb26", "tk_xb26", "fa:TextField:FA", "fb:TextField:FB",
                "entry:ent:tk_xb26e", "fe:TextField:FE");
        ((FieldAp) form.getItemByKey("fb")).setLock("new,edit");
        form.getItemByKey("fa").setVisible("new,edit");
        // "xb26f2" is fb, the second field spec.
        form.getEntityMetadata().getRootEntity().setMainOrg("xb26f2");
        BillFormAp root = (BillFormAp) form.getRootAp();
        // r2 is disabled, r3 acts in its false branch, r4 sets visibility and r5 hangs on the
        // entry; only r1, r3 and r5 are expected back.
        root.getRules().add(rule("r1", true, true, "LockFieldAction"));
        root.getRules().add(rule("r2", false, true, "LockFieldAction"));
        root.getRules().add(rule("r3", true, false, "LockFieldAction"));
        root.getRules().add(rule("r4", true, true, "SetVisibleAction"));
        ((EntryAp) form.getItemByKey("ent")).getRules().add(rule("r5", true, true, "LockFieldAction"));
        BarItemAp bar = new BarItemAp();
        bar.setId("xb26bar");
        bar.setKey("tbsave");
        bar.setLock("view");
        form.getItems().add(bar);
        Bills.save(form);
        // Only bt1 is both enabled and in status C; it alone is expected among the lock bill
        // types.
        Bills.sql("insert into T_BAS_BILLTYPE (FId, FNUMBER, FBILLFORMID, FENABLE, FSTATUS, FLAYOUTSOLUTION) values"
                + " (26101, 'bt1', 'kdt_xb26', '1', 'C', 26000), (26102, 'bt2', 'kdt_xb26', '0', 'C', 26000),"
                + " (26103, 'bt3', 'kdt_xb26', '1', 'A', 26000)");
        Bills.sql("insert into T_BAS_BILLTYPE_L (FPKID, FId, FLOCALEID, FNAME) values ('xb26l', 26101, 'zh_CN', '类型一')");

        LockVisibleInfoReader reader = new LockVisibleInfoReader("kdt_xb26", false);
        ControlInfo info = reader.getLockVisibleInfo();

        List<ControlLockVisibleInfo> fields = info.getFieldParentContainerLockVisible();
        assertEquals(List.of("fa", "fb", "fe"), fields.stream().map(ControlLockVisibleInfo::getKey).collect(Collectors.toList()));
        // These values combine the control's own settings with the scheme rows for fa.
        assertEquals(4 | 16 | 32, fields.get(0).getLockIntegerVal());
        assertEquals(1 | 2, fields.get(0).getVisibleIntegerVal());
        assertEquals(1 | 2 | 4, fields.get(1).getLockIntegerVal());
        // Root fields have no parent control, while fe reports the entry grid "ent".
        assertNull(fields.get(1).getParentControlInfo());
        assertEquals("ent", fields.get(2).getParentControlInfo().getKey());
        assertEquals(List.of("r1", "r3", "r5"), info.getLockFieldRule().stream().map(FormRule::getId).collect(Collectors.toList()));
        assertEquals(1, info.getLockFieldBillType().size());
        BillTypeInfo billType = info.getLockFieldBillType().get(0);
        assertEquals("bt1", billType.getNumber());
        assertEquals("类型一", billType.getName().get("zh_CN"));
        assertEquals(26101L, billType.getPkId());
        // fa is the first field whose scheme row differs from the bill.
        assertEquals("fa", billType.getDifferentialControlInfos().get(0).getFieldKey());
        assertEquals("xb26f2", info.getMainOrgField());
        assertEquals(4, info.getBarItemParentContainerVisible().get(0).getLockIntegerVal());
        // Container lookup knows field fb but not toolbar item tbsave, and toolbar lookup does not
        // know field fa.
        assertEquals(1, reader.getFieldParentContainerInfo("fb").size());
        assertTrue(reader.getFieldParentContainerInfo("tbsave").isEmpty());
        assertTrue(reader.getToolBarItemInfo("fa").isEmpty());
    }

    @Test
    void onlyStoredBillsAndBaseDataCanBeRead() {
        // An unsaved number fails, as does a stored bill when read as base data.
        assertThrows(KDException.class, () -> new LockVisibleInfoReader("kdt_none26", false));
        Bills.save(Bills.bill("xc26", "kdt_xc26", "tk_xc26", "fa:TextField:FA"));
        assertThrows(KDException.class, () -> new LockVisibleInfoReader("kdt_xc26", true));
        FormMetadata dynamic = Bills.bill("xd26", "kdt_xd26", "tk_xd26", "fa:TextField:FA");
        dynamic.setModelType("DynamicFormModel");
        dynamic.getEntityMetadata().setModelType("DynamicFormModel");
        Bills.save(dynamic);
        // A dynamic form is refused with the error code "not support type".
        KDException e = assertThrows(KDException.class, () -> new LockVisibleInfoReader("kdt_xd26", false));
        assertEquals("not support type", e.getErrorCode().getCode());
    }
}
