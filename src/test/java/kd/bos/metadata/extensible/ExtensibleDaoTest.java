package kd.bos.metadata.extensible;

import static kd.bos.metadata.extensible.ExtLockTypeEnum.defaults;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.lock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.speciallock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.unlock;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.form.IPageCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.lang.Bills;

class ExtensibleDaoTest {
    static EntityMetadata ext;

    static Item item(ExtElement e, String item, String prop, ExtLockTypeEnum lockType) {
        Item i = new Item();
        i.setId(item);
        Prop p = new Prop();
        p.setId(prop);
        p.setLockType(lockType);
        i.getProps().add(p);
        e.getItems().add(i);
        return i;
    }

    static class PageCache implements IPageCache {
        final Map<String, String> map = new HashMap<>();

        public String get(String key) {
            return map.get(key);
        }

        public void put(String key, String value) {
            map.put(key, value);
        }

        public String getBigObject(String key) {
            return null;
        }

        public void putBigObject(String key, String value) {
        }
    }

    @BeforeAll
    static void saveBaseAndExtension() {
        FormMetadata base = Bills.bill("XB24", "kdt_xb24", "tk_xb24", "fa:TextField:FA", "fb:TextField:FB");
        base.setIsv("kingdee");
        base.getEntityMetadata().setIsv("kingdee");
        Bills.save(base);
        FormMetadata form = Bills.extension("XB24", "XE24", "isvx");
        EntityMetadata entity = form.getEntityMetadata();
        entity.setEnableGlobalExtLimits(true);
        ExtElement fields = new ExtElement();
        fields.setType("Field");
        item(fields, "XB24f1", "MustInput", lock);
        item(fields, "XB24f2", "FieldName", defaults);
        entity.getExtElements().add(fields);
        Bills.save(form);
        ext = (EntityMetadata) MetadataDao.readMeta("XE24", MetaCategory.Entity);
    }

    @Test
    void extensionLockComesFromOverridesThenTheRuleFile() {
        assertEquals(lock, ExtensibleDao.getExtLockType(ext, "Field", "BillFormModel", "XB24f1", "MustInput"));
        assertEquals(unlock, ExtensibleDao.getExtLockType(ext, "Field", "BillFormModel", "XB24f2", "MustInput"));
        assertEquals(lock, ExtensibleDao.getExtLockType("XE24", "Field", "BillFormModel", "XB24f2", "FieldName"));
        assertEquals(lock, ExtensibleDao.getExtLockType(ext, "BizRule", "BillFormModel", "r1", "Condition"));
        assertEquals(speciallock, ExtensibleDao.getExtLockType(ext, "FormRule", "BillFormModel", "r1", ""));
        assertEquals(speciallock, ExtensibleDao.getOperationExtLockType(ext, "Operation", "BillFormModel", "op1", "save", "Validations"));
        assertEquals(lock, ExtensibleDao.getOperationExtLockType(ext, "Operation", "BillFormModel", "op1", "audit", "Validations"));
        PageCache cache = new PageCache();
        assertEquals(Set.of("FA"), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1", "FieldName"));
        assertEquals("[\"FA\"]", cache.get("base_XB24f1_FieldName"));
        assertEquals(Set.of("Name", "MustInput", "DefValue"), ExtensibleDao.getLightProperties("Field").get("TextField"));
    }

    @Test
    void gatesGiveDefaults() {
        assertEquals(defaults, ExtensibleDao.getExtLockType((EntityMetadata) null, "Field", "BillFormModel", "x", "FieldName"));
        assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", "DynamicFormModel", "XB24f1", "MustInput"));
        assertEquals(defaults, ExtensibleDao.getExtLockType("XB24", "Field", "BillFormModel", "XB24f1", "FieldName"));
        assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", "BillFormModel", "XB24f1", "MustInput", "isvx"));
        assertEquals(lock, ExtensibleDao.getExtLockType(ext, "Field", "BillFormModel", "XB24f1", "MustInput", "other"));
        EntityMetadata sameIsv = (EntityMetadata) MetadataDao.readMeta("XE24", MetaCategory.Entity);
        sameIsv.setIsv("kingdee");
        assertEquals(defaults, ExtensibleDao.getExtLockType(sameIsv, "Field", "BillFormModel", "XB24f1", "MustInput"));
        EntityMetadata noLimits = (EntityMetadata) MetadataDao.readMeta("XE24", MetaCategory.Entity);
        noLimits.setEnableGlobalExtLimits(false);
        assertEquals(lock, ExtensibleDao.getExtLockType(noLimits, "Field", "BillFormModel", "XB24f1", "MustInput"));
        assertEquals(defaults, ExtensibleDao.getExtLockType(noLimits, "Field", "BillFormModel", "XB24f2", "FieldName"));
        assertEquals(lock, ExtensibleDao.getExtOtherConfigLockType(ext, "Field", "BillFormModel", "MustInput"));
        assertEquals(defaults, ExtensibleDao.getExtOtherConfigLockType(ext, "Field", "BillFormModel", "FieldName"));
        System.setProperty("bos.enable.extcontrol", "false");
        try {
            assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", "BillFormModel", "XB24f1", "MustInput"));
        } finally {
            System.clearProperty("bos.enable.extcontrol");
        }
    }

    @Test
    void ruleTableFallsBackToWiderKeysTheSameOnEveryCall() {
        for (int i = 0; i < 2; i++) {
            assertEquals(lock, ExtensibleDao.getCommonExtLockType("Operation", "BillFormModel", "audit", "Validations"));
            assertEquals(defaults, ExtensibleDao.getCommonExtLockType("Operation", "BaseFormModel", "audit", "Validations"));
            assertEquals(speciallock, ExtensibleDao.getCommonExtLockType("Operation", "BaseFormModel", "save", "Validations"));
            assertEquals(lock, ExtensibleDao.getCommonExtLockType("Operation", "", "", "OperationType"));
            assertEquals(defaults, ExtensibleDao.getCommonExtLockType("Field", "BillFormModel", "f", "Nothing"));
        }
    }

    @Test
    void basePropertyValuesNeedALockAndAStringOrListValue() {
        PageCache cache = new PageCache();
        assertEquals(Set.of(), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f2", "MustInput"));
        assertEquals("[]", cache.get("base_XB24f2_MustInput"));
        assertThrows(IllegalArgumentException.class,
                () -> ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1", "MustInput"));
        assertEquals(Set.of("false"), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1",
                "MustInput", true, v -> Set.of(String.valueOf(v))));
        assertEquals(Set.of(), ExtensibleDao.getBasePropIds(new PageCache(), MetaCategory.Entity, "XB24", "XB24f1", "FieldName"));
        assertEquals(Set.of("FB"), ExtensibleDao.getBasePropIds(new PageCache(), MetaCategory.Entity, "XE24", "XB24f2",
                "FieldName", false, null));
    }
}
