/*
 * Loads the entity metadata that a basedata reference points to, by form id or entity id, in
 * design-time or runtime form, through a MetadataReader or MetadataDao. When the current thread's
 * "rebuild.speed.model" value reads as "true", each lookup first checks a local memory cache for
 * the current account and stores any non-null result there. A MetaBuildContext, when given, passes
 * its rebuild app group and upgrade strategy to the reader. A pre-upgrade strategy also adds a
 * "preUpgrade" tag to the cache key, so pre-upgrade models are kept apart from normal ones.
 * removeLocalCache clears the whole cache for the current account.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;

/**
 * 基础资料引用的实体模型获取。
 */
public class BasedataEntitymetaReader {
	
	/**
	 * Shared settings for every cache this class creates: timeout 3600 and at most 10000 items,
	 * set once in the static block below.
	 */
	private static final CacheConfigInfo info = new CacheConfigInfo();
	/**
	 * Cache name passed with the account region to the cache factory; the same name is used for
	 * reads, writes and clear.
	 */
	private static final String BASEDATA_ENTITYMETA_CHCHE = "BasedataEntitymetaCache";
	static {
		info.setTimeout(3600);
		info.setMaxItemSize(10000);
	}
	
    /**
     * Only static helpers, so no instances.
     */
    private BasedataEntitymetaReader(){}
    
    protected static EntityMetadata readEntityMetaByFormId(String baseEntityId, MetaBuildContext ctx) {
    	// String.valueOf turns a missing value into "null", which parses as false, so caching
    	// happens only when the thread value reads as "true".
    	boolean rebuildAll = Boolean.parseBoolean(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	if(rebuildAll) {
    		// Looks up by the FormId key type, so a form id and an entity id with the same text
    		// never share a cache entry.
    		EntityMetadata refBaseEntityMeta = getEntityMetadata(baseEntityId, BasedataEntityType.FormId, ctx);
            if (refBaseEntityMeta == null) {
            	MetadataReader reader = new MetadataReader();
            	if(ctx != null) {
            		reader.setAppGroup(ctx.getRebuildAppGroup());
                	reader.setUpgradeStrategy(ctx.getUpgradeStrategy());
            	}
            	refBaseEntityMeta = (EntityMetadata) reader.readEntityMetaByFormId(baseEntityId);
            	// Null results are not stored, so a missing form is read again on every call.
            	if(refBaseEntityMeta != null) {
                   	putEntitymetadata(baseEntityId, refBaseEntityMeta, BasedataEntityType.FormId, ctx);
                }
            }
            return refBaseEntityMeta;
    	} else {
    		MetadataReader reader = new MetadataReader();
        	if(ctx != null) {
        		reader.setAppGroup(ctx.getRebuildAppGroup());
            	reader.setUpgradeStrategy(ctx.getUpgradeStrategy());
        	}
    		return (EntityMetadata) reader.readEntityMetaByFormId(baseEntityId);
    	}
    }

    protected static EntityMetadata readEntityMeta(String baseEntityId) {
    	
    	// Same flag check as in readEntityMetaByFormId; without context the key never gets the
    	// pre-upgrade tag.
    	boolean rebuildAll = Boolean.parseBoolean(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	if(rebuildAll) {
    		EntityMetadata entityMetadata = getEntityMetadata(baseEntityId, BasedataEntityType.EntityId);
            if (entityMetadata == null) {
            	// Reads design-time metadata straight from MetadataDao, with no app group or
            	// upgrade strategy applied.
            	entityMetadata = (EntityMetadata) MetadataDao.readMeta(baseEntityId, MetaCategory.Entity);
            	if(entityMetadata != null) {
            		putEntitymetadata(baseEntityId, entityMetadata, BasedataEntityType.EntityId);
            	}
            }
            return entityMetadata;
    	} else {
    		return (EntityMetadata) MetadataDao.readMeta(baseEntityId, MetaCategory.Entity);
    	}
    }
    
    protected static EntityMetadata readEntityMeta(String baseEntityId, MetaBuildContext context) {
    	
    	boolean rebuildAll = Boolean.parseBoolean(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	if(rebuildAll) {
    		EntityMetadata entityMetadata = getEntityMetadata(baseEntityId, BasedataEntityType.EntityId, context);
            if (entityMetadata == null) {
            	// Goes through readMeta with runtime=false, so the context's app group and upgrade
            	// strategy reach the reader.
            	entityMetadata = (EntityMetadata) readMeta(baseEntityId, MetaCategory.Entity, false, false, context);
            	if(entityMetadata != null) {
            		putEntitymetadata(baseEntityId, entityMetadata, BasedataEntityType.EntityId, context);
            	}
            }
            return entityMetadata;
    	} else {
    		return (EntityMetadata) readMeta(baseEntityId, MetaCategory.Entity, false, false, context);
    	}
    	
    }

    protected static AbstractMetadata readRuntimeMeta(String id, MetaCategory category, MetaBuildContext context) {
        // Runtime read of non-base metadata; for a category other than Entity it reads with the
        // form design type.
        return readMeta(id, category, true, false, context);
    }
    
    /**
     * Builds a fresh reader per call, so settings from one context never carry over to another
     * read.
     */
    protected static AbstractMetadata readMeta(String id, MetaCategory category, boolean runtime, boolean isBaseMeta, MetaBuildContext context) {
    	
    	MetadataReader reader = new MetadataReader();
    	if(context != null) {
    		reader.setUpgradeStrategy(context.getUpgradeStrategy());
    		reader.setAppGroup(context.getRebuildAppGroup());
    	}
    	
        IDataEntityType entityType;
        // Entity reads use the DesignEntityMeta data type; every other category, including null,
        // falls back to DesignFormMeta.
        if (category == MetaCategory.Entity) {
            entityType = OrmUtils.getDataEntityType(DesignEntityMeta.class);
        } else {
            entityType = OrmUtils.getDataEntityType(DesignFormMeta.class);
        }
        return reader.readMeta(id, entityType, runtime, isBaseMeta);
    }

    protected static EntityMetadata readRuntimeEntityMeta(String baseEntityId) {
    	
    	boolean rebuildAll = Boolean.parseBoolean(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	if(rebuildAll) {
    		// Uses the EntityRuntime key type so a runtime model never answers a design-time
    		// lookup for the same id.
    		EntityMetadata entityMetadata = getEntityMetadata(baseEntityId, BasedataEntityType.EntityRuntime);
            if (entityMetadata == null) {
            	entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
            	if(entityMetadata != null) {
            		putEntitymetadata(baseEntityId, entityMetadata, BasedataEntityType.EntityRuntime);
            	}
            }
            return entityMetadata;
    	} else {
    		return (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
    	}
    }
    
    protected static EntityMetadata readRuntimeEntityMeta(String baseEntityId, MetaBuildContext context) {
    	
    	boolean rebuildAll = Boolean.parseBoolean(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	if(rebuildAll) {
    		EntityMetadata entityMetadata = getEntityMetadata(baseEntityId, BasedataEntityType.EntityRuntime, context);
            if (entityMetadata == null) {
            	entityMetadata = (EntityMetadata) readMeta(baseEntityId, MetaCategory.Entity, true, false, context);
            	if(entityMetadata != null) {
            		putEntitymetadata(baseEntityId, entityMetadata, BasedataEntityType.EntityRuntime, context);
            	}
            }
            return entityMetadata;
    	} else {
    		return (EntityMetadata) readMeta(baseEntityId, MetaCategory.Entity, true, false, context);
    	}
    }
    
    private static LocalMemoryCache getLocalCache() {
		// Region is the current account id, so each account gets its own cache and clear only
		// empties that account's entries.
		String region=CacheKeyUtil.getAcctId();
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, BASEDATA_ENTITYMETA_CHCHE, info);
	}
    
    private static void putEntitymetadata(String baseEntityId, EntityMetadata entityMetadata, BasedataEntityType type) {
    	putEntitymetadata(baseEntityId, entityMetadata, type, null);
    }
    
    private static void putEntitymetadata(String baseEntityId, EntityMetadata entityMetadata, BasedataEntityType type, MetaBuildContext context) {
    	
    	String key;
    	// Must choose the key the same way as getEntityMetadata, or stored entries would never be
    	// found.
    	if(context != null && context.getUpgradeStrategy() instanceof PreUpgradeStrategy) {
    		// 预升级缓存key
    		key = makeCacheKey(baseEntityId, type, "preUpgrade");
    	} else {
    		key = makeCacheKey(baseEntityId, type);
    	}
		getLocalCache().put(key, entityMetadata);
    }
    
    private static EntityMetadata getEntityMetadata(String baseEntityId, BasedataEntityType type) {
    	return getEntityMetadata(baseEntityId, type, null);
    }
    
    private static EntityMetadata getEntityMetadata(String baseEntityId, BasedataEntityType type, MetaBuildContext context) {
		
    	String key;
    	if(context != null && context.getUpgradeStrategy() instanceof PreUpgradeStrategy) {
    		// 预升级缓存key
    		key = makeCacheKey(baseEntityId, type, "preUpgrade");
    	} else {
    		key = makeCacheKey(baseEntityId, type);
    	}
    	// Returns null on a miss, which callers treat as a signal to read from storage.
    	return (EntityMetadata)getLocalCache().get(key);
    }
    
    
    /**
     * 清空本地缓存数据
     */
    public static void removeLocalCache() {
    	// Clears only the current account's region.
    	getLocalCache().clear();
    }
    
    private static String makeCacheKey(String entityId, BasedataEntityType type) {
    	return makeCacheKey(entityId, type, null);
    }
    
    private static String makeCacheKey(String entityId, BasedataEntityType type, String tag) {
    	
    	// An app group other than blank or "defaultGroup" leads the key and uses the numeric
    	// type code, with the tag appended when given. Example: group "G1", id "Abc", EntityId gives "g1.abc.1".
    	String appGroup = AppGroupUtils.getCurrentAppGroup();
		if(StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
			String groupKey = appGroup + "." + entityId + "." + type.getValue();
			return (StringUtils.isNotBlank(tag) ? groupKey + "." + tag : groupKey).toLowerCase();
		}
		
		// Without an app group the enum name is used. Example: id "Abc", EntityId, tag
		// "preUpgrade" gives "abc.entityid.preupgrade"; with no tag, "abc.entityid".
		if(StringUtils.isNotBlank(tag)) {
			return (entityId + "." + type + "." + tag).toLowerCase();
		}
		
		// Lower-casing makes ids that differ only in letter case share one entry.
		return (entityId + "." + type).toLowerCase();
    }
    
    /**
     * Tells apart the three kinds of lookup so each has its own cache key.
     */
    enum BasedataEntityType {
    	FormId(0),EntityId(1),EntityRuntime(2);
    	
    	private short nCode;
    	
        private BasedataEntityType(int _nCode)
        {
          this.nCode = ((short)_nCode);
        }

         
        public short getValue()
        {
          return this.nCode;
        }
        
        public static BasedataEntityType valueOf(short value)
        {
          for (BasedataEntityType item : values()) {
            if (item.getValue() == value) {
              return item;
            }
          }
          // Thrown for any code other than 0, 1 or 2.
          throw new KDException(String.format(ResManager.loadKDString("无法把数值%d转换为BasedataEntityType枚举类型", "BasedataEntitymetaReader_0", "bos-metadata", new Object[0]), new Object[] { Short.valueOf(value) }));
        }

        public static BasedataEntityType valueOf(int value)
        {
          // The cast keeps only the low 16 bits, so 65537 becomes 1 and maps to EntityId.
          return valueOf((short)value);
        }
    }
}
