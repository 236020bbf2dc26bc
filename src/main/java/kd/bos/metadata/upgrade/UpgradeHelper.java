/*
 * Builds table names and entity types for the current upgrade mode. Given an entity type and an
 * UpgradeStrategy, it either returns the input unchanged or returns a clone whose alias, and the
 * alias of every table-backed child collection type, is renamed. A non-default appGroup appends
 * "_appGroup". PRE_UPGRADE swaps listed tables to their "_H" copies. GRAY appends the strategy's
 * own app group. Callers can pass the strategy in directly, or store it under the "upgrade.type"
 * key and read it back later.
 */
package kd.bos.metadata.upgrade;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class UpgradeHelper {

    /**
     * Holds the PreUpgradeTable constant names, which the static block fills once.
     * getMultiTableName looks up the upper-cased table name here, so only constants spelled in
     * upper case can ever match.
     */
    private final static Set<String> preUpgradeTables = new HashSet<>(PreUpgradeTable.values().length);

    static {
        PreUpgradeTable[] upgradeTables = PreUpgradeTable.values();
        for (PreUpgradeTable upgradeTable : upgradeTables) {
            preUpgradeTables.add(upgradeTable.name());
        }
    }


    /**
     * Same as the three-argument form with no app group, so only the strategy decides the result.
     */
    public static IDataEntityType getDataEntityType(IDataEntityType dataEntityType, UpgradeStrategy upgradeStrategy) {
        return getDataEntityType(dataEntityType, upgradeStrategy, null);
    }

    /**
     * A non-blank appGroup other than "defaultGroup" wins over the strategy. For example, appGroup
     * "g1" turns alias "T_X" into "T_X_g1" even when the strategy is null.
     */
    public static IDataEntityType getDataEntityType(IDataEntityType dataEntityType, UpgradeStrategy upgradeStrategy, String appGroup) {
        if (dataEntityType == null) {
            return null;
        }
        //指定appGroup获取单据实体时处理
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            // The clone's child collection types are renamed with the same appGroup before the
            // root alias gets its suffix.
            IDataEntityType entityType = cloneDataEntity(dataEntityType, upgradeStrategy, appGroup);
            entityType.setAlias(String.format("%s_%s",entityType.getAlias(), appGroup));
            return entityType;
        }
        // With no strategy, or in MAINTENANCE mode, no clone is made and the caller gets the very
        // same instance back.
        if ((upgradeStrategy == null || upgradeStrategy.getUpgradeType() == UpgradeType.MAINTENANCE)) {
            return dataEntityType;
        }
        // Child aliases are renamed during cloning through getTableName. The root alias is set
        // just below.
        IDataEntityType entityType = cloneDataEntity(dataEntityType, upgradeStrategy, appGroup);
        if (upgradeStrategy.getUpgradeType() == UpgradeType.PRE_UPGRADE) {
            //处理预发表成多表的实体
            String alias = entityType.getAlias();
            entityType.setAlias(getMultiTableName(alias));
        } else if (upgradeStrategy.getUpgradeType() == UpgradeType.GRAY) {
            // GRAY mode reads the app group from the strategy itself, which is cast to
            // GrayUpgradeStrategy. A gray strategy with group "g2" turns "T_X" into "T_X_g2".
            entityType.setAlias(String.format("%s_%s", entityType.getAlias(), ((GrayUpgradeStrategy)upgradeStrategy).getAppGroup()));
        }
        return entityType;
    }

    /**
     * 预升级时变更实体及子实体的表名，灰度版本不处理。
     * @param dataEntityType
     * @param upgradeStrategy
     * @return
     */
    public static IDataEntityType getDataEntityTypeIgnoreGray(IDataEntityType dataEntityType, UpgradeStrategy upgradeStrategy) {
        // Works like getDataEntityType without the appGroup branch. MAINTENANCE, GRAY and a null
        // strategy all return the input unchanged, so only PRE_UPGRADE produces a renamed clone.
        if (dataEntityType == null) {
            return null;
        }
        if ((upgradeStrategy == null || upgradeStrategy.getUpgradeType() == UpgradeType.MAINTENANCE
                || upgradeStrategy.getUpgradeType() == UpgradeType.GRAY)) {
            return dataEntityType;
        }
        // A null appGroup makes child aliases go through the strategy branch of getTableName, so
        // in PRE_UPGRADE they also get their multi-table names.
        IDataEntityType entityType = cloneDataEntity(dataEntityType, upgradeStrategy, null);
        //处理预发表成多表的实体
        String alias = entityType.getAlias();
        entityType.setAlias(getMultiTableName(alias));
        return entityType;
    }

    /**
     * clone dataEntityType
     *
     * @param dataEntityType
     * @param upgradeStrategy
     * @return
     */
    private static IDataEntityType cloneDataEntity(IDataEntityType dataEntityType, UpgradeStrategy upgradeStrategy, String appGroup) {
        try {
            // Any CloneNotSupportedException is rethrown as an unchecked KDException, so callers
            // never see the checked exception.
            IDataEntityType entityType = (IDataEntityType) dataEntityType.clone();
            //适配子实体
            cloneCollectionDataEntityType(entityType, upgradeStrategy, appGroup);
            return entityType;
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
    }

    //此方法会变更子实体的别名
    private static void cloneCollectionDataEntityType(IDataEntityType entityType, UpgradeStrategy upgradeStrategy, String appGroup) {
        // Walks the properties recursively and renames the alias of each collection item type in
        // place.
        DataEntityPropertyCollection properties = entityType.getProperties();
        if (properties != null) {
            for (IDataEntityProperty property : properties) {
                if (property instanceof CollectionProperty) {
                    IDataEntityType type = ((CollectionProperty) property).getItemType();
                    if (type != null) {
                        // Only item types whose data entity class has a DataEntityTypeAttribute
                        // with a non-empty tableName are renamed and descended into. Other
                        // collections, and everything below them, keep their aliases. The item
                        // type must be a DataEntityType for this cast to work.
                        DataEntityTypeAttribute typeAtt = ((DataEntityType) type).getDataEntityClass().getAnnotation(DataEntityTypeAttribute.class);
                        if (typeAtt != null && !typeAtt.tableName().isEmpty()) {
                            type.setAlias(getTableName(type.getAlias(), upgradeStrategy, appGroup));
                            cloneCollectionDataEntityType(type, upgradeStrategy, appGroup);
                        }
                    }
                }
            }
        }
    }

    /**
     * clone dataEntityType
     *
     * @param dataEntityType
     * @return
     */
    private static IDataEntityType cloneDataEntity(IDataEntityType dataEntityType) {
        try {
            return (IDataEntityType) dataEntityType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
    }

    /**
     * Delegates with a null appGroup, so only the strategy decides the name.
     */
    public static String getTableName(String tableName, UpgradeStrategy upgradeStrategy) {
        return getTableName(tableName, upgradeStrategy, null);
    }

    public static String getTableNameIgnoreGray(String tableName, UpgradeStrategy upgradeStrategy, String appGroup) {
        // Unlike getTableName, a non-default appGroup leaves the name untouched here.
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            return tableName;
        }
        if ((upgradeStrategy == null || upgradeStrategy.getUpgradeType() == UpgradeType.MAINTENANCE
                || upgradeStrategy.getUpgradeType() == UpgradeType.GRAY)) {
            return tableName;
        }
        return getMultiTableName(tableName);
    }

    public static String getTableName(String tableName, UpgradeStrategy upgradeStrategy, String appGroup) {
        // Example: table "T_X" with appGroup "g1" becomes "T_X_g1". The strategy is not looked at.
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            return String.format("%s_%s",tableName, appGroup);
        }
        if ((upgradeStrategy == null || upgradeStrategy.getUpgradeType() == UpgradeType.MAINTENANCE)) {
            return tableName;
        }
        // An upgrade type not matched below leaves this null, and null is returned.
        String table = null;
        if (upgradeStrategy.getUpgradeType() == UpgradeType.PRE_UPGRADE) {
            table = getMultiTableName(tableName);
        }else if (upgradeStrategy.getUpgradeType() == UpgradeType.GRAY) {
            table = String.format("%s_%s", tableName, ((GrayUpgradeStrategy)upgradeStrategy).getAppGroup());
        }
        return table;
    }

    /**
     * Unlisted or blank names come back unchanged. If "T_X_L" is listed, it becomes "T_X_H_L", and
     * if "T_X" is listed, it becomes "T_X_H". The case of the input is kept apart from the suffix:
     * "t_x_l" becomes "t_x_H_L".
     */
    private static String getMultiTableName(String tableName) {
        if (StringUtils.isBlank(tableName) || !preUpgradeTables.contains(tableName.toUpperCase())) {
            return tableName;
        }
        // For names ending in "_L", the two-character suffix is removed before "_H" is inserted,
        // so the "_L" stays last.
        if (tableName.endsWith("_L") || tableName.endsWith("_l")){
            String originalTableName = tableName.substring(0, tableName.length() - 2);
            return String.format("%s_%s_%s", originalTableName, "H",
                    "L");
        } else {
            return String.format("%s_%s", tableName, "H");
        }
    }

    /**
     * 将升级策略放置到线程缓存。
     * @param upgradeStrategy 升级策略
     */
    public static void putUpgradeTypeThreadCache(UpgradeStrategy upgradeStrategy) {
        // Stores the strategy under the key "upgrade.type". getUpgradeTypeThreadCache reads the
        // same key.
        ThreadCache.put("upgrade.type", upgradeStrategy);
    }

    public static UpgradeStrategy getUpgradeTypeThreadCache() {
        // Casts whatever value is stored under "upgrade.type" back to UpgradeStrategy.
        return (UpgradeStrategy) ThreadCache.get("upgrade.type");
    }
}
