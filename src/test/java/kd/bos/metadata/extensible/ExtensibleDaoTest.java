/*
 * Saves a base bill XB24 under one ISV and an extension XE24 under another, with global extension
 * limits on and two field-property overrides. It then queries ExtensibleDao for lock types and
 * base property values. Lock types come first from the overrides and otherwise from rules keyed by
 * element type, model type and property. A null entity, a non-extension number, a matching ISV,
 * another model type or the bos.enable.extcontrol property set to false each give defaults.
 * getBasePropIds reads base values through an IPageCache and caches them as JSON arrays.
 */
package kd.bos.metadata.extensible;

import static kd.bos.metadata.extensible.ExtLockTypeEnum.defaults;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.lock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.speciallock;
import static kd.bos.metadata.extensible.ExtLockTypeEnum.unlock;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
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
    static final String M = "BillFormModel";
    /**
     * Extension entity read once in saveBaseAndExtension and shared by all tests; tests that alter
     * an entity read a fresh copy with stored() instead.
     */
    static EntityMetadata ext;

    /**
     * Page cache backed by the map: string get and put go to the HashMap so tests can read what
     * ExtensibleDao cached, and big objects are not kept.
     */
    static class PageCache extends HashMap<Object, Object> implements IPageCache {
        public String get(String key) {
            return (String) super.get(key);
        }

        public void put(String key, String value) {
            super.put(key, value);
        }

        public String getBigObject(String key) {
            return null;
        }

        public void putBigObject(String key, String value) {
        }
    }

    /**
     * Adds one item holding one property override to the element; each call adds a new Item, even
     * for an id already present.
     */
    static void override(ExtElement e, String item, String prop, ExtLockTypeEnum lockType) {
        Item i = new Item();
        i.setId(item);
        Prop p = new Prop();
        p.setId(prop);
        p.setLockType(lockType);
        i.getProps().add(p);
        e.getItems().add(i);
    }

    static EntityMetadata stored() {
        return (EntityMetadata) MetadataDao.readMeta("XE24", MetaCategory.Entity);
    }

    @BeforeAll
    static void saveBaseAndExtension() {
        FormMetadata base = Bills.bill("XB24", "kdt_xb24", "tk_xb24", "fa:TextField:FA", "fb:TextField:FB");
        base.setIsv("kingdee");
        base.getEntityMetadata().setIsv("kingdee");
        Bills.save(base);
        FormMetadata form = Bills.extension("XB24", "XE24", "isvx");
        form.getEntityMetadata().setEnableGlobalExtLimits(true);
        ExtElement fields = new ExtElement();
        fields.setType("Field");
        // XB24f1 and XB24f2 are the ids of fa and fb, as the base values FA and FB read back below
        // confirm.
        override(fields, "XB24f1", "MustInput", lock);
        override(fields, "XB24f2", "FieldName", defaults);
        form.getEntityMetadata().getExtElements().add(fields);
        Bills.save(form);
        ext = stored();
    }

    @Test
    void extensionLockComesFromOverridesThenTheRuleFile() {
        assertEquals(lock, ExtensibleDao.getExtLockType(ext, "Field", M, "XB24f1", "MustInput"));
        // XB24f2 has an override only for FieldName, so MustInput falls through to the rules,
        // which give unlock.
        assertEquals(unlock, ExtensibleDao.getExtLockType(ext, "Field", M, "XB24f2", "MustInput"));
        // The String overload loads the extension by number; an override of defaults gives way to
        // the rule result, lock.
        assertEquals(lock, ExtensibleDao.getExtLockType("XE24", "Field", M, "XB24f2", "FieldName"));
        assertEquals(lock, ExtensibleDao.getExtLockType(ext, "BizRule", M, "r1", "Condition"));
        assertEquals(speciallock, ExtensibleDao.getExtLockType(ext, "FormRule", M, "r1", ""));
        // For operations the operation number also counts: save gives speciallock and audit gives
        // lock for the same property, and BaseFormModel gives defaults.
        assertEquals(speciallock, ExtensibleDao.getOperationExtLockType(ext, "Operation", M, "op1", "save", "Validations"));
        assertEquals(lock, ExtensibleDao.getOperationExtLockType(ext, "Operation", M, "op1", "audit", "Validations"));
        assertEquals(defaults, ExtensibleDao.getOperationExtLockType(ext, "Operation", "BaseFormModel", "op1", "audit", "Validations"));
        PageCache cache = new PageCache();
        assertEquals(Set.of("FA"), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1", "FieldName"));
        // The cache key is base_<item>_<property>, and the value is a JSON array of the base
        // values.
        assertEquals("[\"FA\"]", cache.get("base_XB24f1_FieldName"));
        assertEquals(Set.of("Name", "MustInput", "DefValue"), ExtensibleDao.getLightProperties("Field").get("TextField"));
    }

    @Test
    void gatesGiveDefaults() {
        // The cast selects the EntityMetadata overload for the null argument.
        assertEquals(defaults, ExtensibleDao.getExtLockType((EntityMetadata) null, "Field", M, "x", "FieldName"));
        assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", "DynamicFormModel", "XB24f1", "MustInput"));
        // XB24 is the base bill itself, not an extension, so no lock applies.
        assertEquals(defaults, ExtensibleDao.getExtLockType("XB24", "Field", M, "XB24f1", "FieldName"));
        // Passing isvx as the extra argument returns defaults, as does setting the extension's ISV
        // to the base's in the next case.
        assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", M, "XB24f1", "MustInput", "isvx"));
        EntityMetadata sameIsv = stored();
        sameIsv.setIsv("kingdee");
        assertEquals(defaults, ExtensibleDao.getExtLockType(sameIsv, "Field", M, "XB24f1", "MustInput"));
        EntityMetadata noLimits = stored();
        noLimits.setEnableGlobalExtLimits(false);
        // With global limits off, the explicit lock override on XB24f1 still applies, but XB24f2
        // FieldName, whose override is defaults, no longer reaches the rules.
        assertEquals(lock, ExtensibleDao.getExtLockType(noLimits, "Field", M, "XB24f1", "MustInput"));
        assertEquals(defaults, ExtensibleDao.getExtLockType(noLimits, "Field", M, "XB24f2", "FieldName"));
        // This lookup takes no item id, and the result depends on the property: lock for
        // MustInput, defaults for FieldName.
        assertEquals(lock, ExtensibleDao.getExtOtherConfigLockType(ext, "Field", M, "MustInput"));
        assertEquals(defaults, ExtensibleDao.getExtOtherConfigLockType(ext, "Field", M, "FieldName"));
        // The property is cleared in finally, so it cannot leak into other tests in the same JVM.
        System.setProperty("bos.enable.extcontrol", "false");
        try {
            assertEquals(defaults, ExtensibleDao.getExtLockType(ext, "Field", M, "XB24f1", "MustInput"));
        } finally {
            System.clearProperty("bos.enable.extcontrol");
        }
    }

    @Test
    void basePropertyValuesNeedALockAndAStringOrListValue() {
        PageCache cache = new PageCache();
        // An unlocked property yields an empty set, and the empty result is still cached, as '[]'.
        assertEquals(Set.of(), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f2", "MustInput"));
        assertEquals("[]", cache.get("base_XB24f2_MustInput"));
        // XB24f1 MustInput is locked, but without a converter its base value cannot be turned into
        // strings, so the call throws.
        assertThrows(IllegalArgumentException.class,
                () -> ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1", "MustInput"));
        // Supplying a converter avoids the exception, and the base value converts to 'false'.
        assertEquals(Set.of("false"), ExtensibleDao.getBasePropIds(cache, MetaCategory.Entity, "XE24", "XB24f1",
                "MustInput", true, v -> Set.of(String.valueOf(v))));
        // The base number XB24 returns no values, because it is not an extension.
        assertEquals(Set.of(), ExtensibleDao.getBasePropIds(new PageCache(), MetaCategory.Entity, "XB24", "XB24f1", "FieldName"));
        // The overload with false and a null converter returns the base name FB for XB24f2.
        assertEquals(Set.of("FB"), ExtensibleDao.getBasePropIds(new PageCache(), MetaCategory.Entity, "XE24", "XB24f2",
                "FieldName", false, null));
    }
}
