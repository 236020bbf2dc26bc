/*
 * Checks how UpgradeHelper rewrites table names and entity-type aliases for a strategy built from
 * request params: an app group adds a "_group" suffix, pre-upgrade inserts "_H" before any "_L"
 * suffix, and other types leave names as they are. Renaming happens on a copy of the entity type,
 * together with child types that carry their own table, while the cached original keeps its alias.
 * The nested Head, Lang and Row classes supply a type with one table-backed and one table-less
 * child collection.
 */
package kd.bos.metadata.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.form.DesignFormMeta;

class UpgradeHelperTest {

    /**
     * Builds a strategy from a single request param, either "type" or "appGroup".
     */
    private static UpgradeStrategy strategy(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return UpgradeStrategyFactory.getUpgradeStrategy(params);
    }

    @Test
    void tableNamesFollowTheStrategyFromTheRequest() {
        // A type other than preUpgrade yields the standard strategy, which keeps names unchanged.
        UpgradeStrategy stand = strategy("type", "other");
        UpgradeStrategy gray = strategy("appGroup", "g1");
        UpgradeStrategy pre = strategy("type", "preUpgrade");
        assertInstanceOf(StandUpgradeStrategy.class, stand);
        assertEquals("T_META_FORMDESIGN", UpgradeHelper.getTableName("T_META_FORMDESIGN", stand));
        assertEquals("T_META_FORMDESIGN_g1", UpgradeHelper.getTableName("T_META_FORMDESIGN", gray));
        assertEquals("T_META_FORMDESIGN_H", UpgradeHelper.getTableName("T_META_FORMDESIGN", pre));
        // For a language table the marker goes before the suffix: T_META_FORMDESIGN_L becomes
        // T_META_FORMDESIGN_H_L.
        assertEquals("T_META_FORMDESIGN_H_L", UpgradeHelper.getTableName("T_META_FORMDESIGN_L", pre));
        // Only tables in the pre-upgrade set get "_H"; other names pass through.
        assertEquals("T_NOT_PREUPGRADED", UpgradeHelper.getTableName("T_NOT_PREUPGRADED", pre));
    }

    @Test
    void appGroupWinsOverStrategyExceptDefaultGroup() {
        UpgradeStrategy pre = strategy("type", "preUpgrade");
        // An explicit app group overrides the strategy's suffix, while "defaultGroup" counts as no
        // group and the strategy's "_H" applies.
        assertEquals("T_META_FORM_g2", UpgradeHelper.getTableName("T_META_FORM", pre, "g2"));
        assertEquals("T_META_FORM_H", UpgradeHelper.getTableName("T_META_FORM", pre, "defaultGroup"));
        // Ignoring the gray group gives back the bare name, both with pre-upgrade plus group g2
        // and with a gray strategy plus a null group.
        assertEquals("T_META_FORM", UpgradeHelper.getTableNameIgnoreGray("T_META_FORM", pre, "g2"));
        assertEquals("T_META_FORM", UpgradeHelper.getTableNameIgnoreGray("T_META_FORM", strategy("appGroup", "g3"), null));
    }

    @Test
    void entityTypeIsRenamedOnACloneOnly() {
        IDataEntityType type = OrmUtils.getDataEntityType(DesignFormMeta.class);
        IDataEntityType pre = UpgradeHelper.getDataEntityType(type, strategy("type", "preUpgrade"));
        // A null strategy with group g1 still renames the copy, to T_META_FORMDESIGN_g1.
        IDataEntityType gray = UpgradeHelper.getDataEntityType(type, null, "g1");
        assertEquals("T_META_FORMDESIGN_H", pre.getAlias());
        assertEquals("T_META_FORMDESIGN_g1", gray.getAlias());
        // The cached type from OrmUtils keeps its alias, so both renames were made on copies.
        assertEquals("T_META_FORMDESIGN", OrmUtils.getDataEntityType(DesignFormMeta.class).getAlias());
        // An unknown strategy type returns the very same instance, not a copy.
        assertSame(type, UpgradeHelper.getDataEntityType(type, strategy("type", "x")));
    }

    @Test
    void strategyTravelsInTheThreadCache() {
        UpgradeStrategy gray = strategy("appGroup", "g1");
        UpgradeHelper.putUpgradeTypeThreadCache(gray);
        // The thread cache hands back the same strategy object that was stored.
        assertSame(gray, UpgradeHelper.getUpgradeTypeThreadCache());
    }

    @DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN")
    public static class Head {
        @CollectionPropertyAttribute(collectionItemPropertyType = Lang.class)
        public List<Lang> getLangs() {
            return new ArrayList<>();
        }

        @CollectionPropertyAttribute(collectionItemPropertyType = Row.class)
        public List<Row> getRows() {
            return new ArrayList<>();
        }
    }

    @DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN_L")
    public static class Lang {
        @SimplePropertyAttribute
        public String getName() {
            return null;
        }
    }

    public static class Row {
        @SimplePropertyAttribute
        public String getName() {
            return null;
        }
    }

    /**
     * Reads the alias of the item type behind the named collection property.
     */
    private static String itemAlias(IDataEntityType type, String property) {
        return ((CollectionProperty) type.getProperties().get(property)).getItemType().getAlias();
    }

    @Test
    void tableBackedChildTypesAreRenamedWithTheirParent() {
        IDataEntityType type = OrmUtils.getDataEntityType(Head.class);
        // The rows alias is captured first to show that the table-less child is never renamed.
        String rowAlias = itemAlias(type, "rows");
        IDataEntityType pre = UpgradeHelper.getDataEntityTypeIgnoreGray(type, strategy("type", "preUpgrade"));
        // The language child follows its parent: "_H" goes before "_L" on a pre-upgrade copy and
        // "_g1" is appended for a gray group.
        assertEquals("T_META_FORMDESIGN_H_L", itemAlias(pre, "langs"));
        assertEquals(rowAlias, itemAlias(pre, "rows"));
        assertEquals("T_META_FORMDESIGN_L_g1", itemAlias(UpgradeHelper.getDataEntityType(type, null, "g1"), "langs"));
        assertEquals("T_META_FORMDESIGN_L", itemAlias(type, "langs"));
        // Ignoring gray with a group-only strategy leaves nothing to rename, so the same instance
        // comes back.
        assertSame(type, UpgradeHelper.getDataEntityTypeIgnoreGray(type, strategy("appGroup", "g1")));
    }
}
