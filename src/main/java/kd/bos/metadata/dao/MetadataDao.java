/*
 * Static data-access facade for design-time and runtime metadata. It reads forms, entities and
 * apps through MetadataReader, rebuilds runtime metadata under in-process and distributed locks,
 * writes deployment packages (scripts, cards, schemas, forms, apps, clouds) in transactions,
 * exports stored records back into DeployFile lists, and clears the distributed, local and table
 * caches that hold the results. Most reads first use a reader bound to the current app group; when
 * that finds nothing and the group is gray, they retry with an unbound reader, and
 * getDataEntityType swaps table aliases the same way. Runtime versions are strings made of the
 * platform version, the summed design versions and a timestamp: buildRuntimeVersion builds them
 * and compareRuntimeVersion decides from them whether a rebuild is needed. Deploy methods delete
 * stored rows before saving new ones, and clear caches only after the transaction block has
 * closed.
 */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.api.IDevService;
import kd.bos.dlock.DLock;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployCard;
import kd.bos.metadata.deploy.DeployCardBinder;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeploySchema;
import kd.bos.metadata.deploy.DeploySchemaBinder;
import kd.bos.metadata.deploy.DeployScript;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.extensible.BizObjExtMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.mservice.svc.earlywarn.IEarlyWarnProxy;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.SAXReaderUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.lib.version.ScriptVersionManager;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Every member is static and there is no instance state. The only mutable shared state is lockMap
 * and the distributed caches reached through getCache, so threads coordinate through those, and
 * nodes through DLock names that embed the account id.
 */
@ScriptDeprecated
@SdkPublic
public class MetadataDao {
    private static final String METADATA_DAO = "MetadataDao";
    private static final String BOS_METADATA = "bos-metadata";
    private static final String FNUMBER = ":FNumber";
    private static final String ERROR_S = "Error:%s";
    private static final String FTYPE = ":FTYPE";
    private static final String FID = ":FID";
	private static final String FNUMBER_NO_COMMENT = "Fnumber";
	private static final String T_META_BIZAPP = "t_meta_bizapp";
    private static final String T_META_BIZUNITREFROM = "T_META_BIZUNITRELFORM";
    private static final String ERROR_STR_SQL = "Error:%s. sql:%s";

    private static final String LOWER_CASE_NUMBER = "number";
    private static final String UPPER_CASE_NUMBER = "Number";

    /**
     * Name of the distributed cache region and the first part of every region key built by
     * getCacheKey. Each per-app field written by putAppCache or putAllPortalAppCache lives under
     * one such key per app group and account.
     */
    private static final String APP_META_DATA = "AppMetadata";
    
    /**
     * Prefix of runtime app fields inside the AppMetadata entry. It is followed by the account id,
     * a dash and either an app id or "portalapp", e.g. "Runtime-AppMetadata-100-portalapp" for
     * account 100.
     */
    private static final String RUNTIME_APP_META_DATA_ = "Runtime-AppMetadata-";
    
    /**
     * Prefix of design-time app fields. cleanAppCache always keys them by the plain app id, never
     * by the master id.
     */
    private static final String DESIGN_APP_META_DATA_ = "Design-AppMetadata-";
    
    private static final String T_META_FORMDESIN_L = "t_meta_formdesign_l";
    
    public static final String REBUILD_SPEED_MODEL = "rebuild.speed.model";
    
    /**
     * Shared formatter used only by deployScript to turn a script's modify date into a millisecond
     * version number. The pattern keeps milliseconds, so scripts saved with the same modify date
     * get the same version string.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    private static final Log log = LogFactory.getLog(MetadataDao.class);

    /**
     * All app-level cache entries in this class live in this one region. Keys inside it are
     * further scoped by getCacheKey with the app group and account, so two app groups of the same
     * account never read each other's entries.
     */
    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA,
                new DistributeCacheHAPolicy());
    }

	/**
	 * 读取设计态元数据
	 * 
	 * @param id
	 * @param category
	 * @return
	 */
	public static AbstractMetadata readMeta(String id, MetaCategory category) {
		// Any category other than Entity, including null, reads the form design table, so an
		// unexpected category yields form metadata or null rather than an error.
		if(category==MetaCategory.Entity){
			// 获取实体的元数据
			return readGroupMeta(id, DesignEntityMeta.class, false);
		}
		
		//获取form的元数据
		return readGroupMeta(id, DesignFormMeta.class, false);
	}

    /**
     * 获取动态合并前的临时元数据
     * 
     * @param id
     * @param category
     * @return
     */
    public static AbstractMetadata readBaseMeta(String id, MetaCategory category) {
        // Differs from readMeta only by the final true passed to readGroupMeta, which asks the
        // reader for the metadata before the dynamic merge. The gray-group fallback is the same.
        if (category == MetaCategory.Entity) {
            // 获取实体的元数据
            return readGroupMeta(id, DesignEntityMeta.class, false, true);
        }

        // 获取form的元数据
        return readGroupMeta(id, DesignFormMeta.class, false, true);
    }

	/**
	 * 通过实体获取其默认版式
	 * @param entityId
	 * @return
	 */
    public static AbstractMetadata readDefaultLayout(String entityId) {
        // The entity id is passed straight through as a form id with runtime false. No separate
        // layout lookup happens here, so the result is the form metadata stored under that same
        // id, or null.
        return readDefaultLayout(entityId, false);
    }

    public static AbstractMetadata readDefaultLayout(String entityId, boolean runtime) {
        // With runtime true, the runtime copy is read instead of the design copy, through the same
        // group-bound read and gray fallback as every readGroupMeta call.
        return readGroupMeta(entityId, DesignFormMeta.class, runtime);
    }

	/**
	 * 读取运行时元数据
	 * 
	 * @param id
	 * @param category
	 * @return
	 */
	public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
		// Same dispatch as readMeta but with runtime true. rebuildRuntimeMetaById uses the form
		// branch of this method and treats a null result as a missing id.
		if(category==MetaCategory.Entity){
			// 获取实体的元数据
			return readGroupMeta(id, DesignEntityMeta.class, true);
		}
		
		//获取form的元数据
		return readGroupMeta(id, DesignFormMeta.class, true);
	}

	/**
	 * 通过编码重构运行时的应用元数据
	 * 
	 * @param number 运行时元数据编码
	 */
	public static void rebuildRuntimeAppMetaByNumber(String number) {
	    // The trace span name includes the number, so rebuilds of different apps appear as
	    // separate spans. The finally block closes the span even when the lookup throws.
	    TraceSpan span =
	            Tracer.create(METADATA_DAO + "_rebuildAppMeta_" + number, "rebuildRuntimeAppMetaByNumber,number:" + number);
	    try {
	        // An unknown number is an error here, while getAppNumberByAppId-style lookups just
	        // return null. A found id is rebuilt under the two locks described in
	        // rebuildRuntimeAppMetaById.
	        String id = AppReader.getAppIdByNumber(number);
	        if (id == null) {
                throw new KDException(BosErrorCode.metaNotFound, String.format(
                        ResManager.loadKDString("number为%s的应用元数据不存在。", "MetadataDao_0", BOS_METADATA, new Object[0]),
                        number));
	        }
	        rebuildRuntimeAppMetaById(id);
	    } finally {
            if (span != null) {
                span.close();
            }
        }
	}

	/**
	 * 通过id重构运行时的应用元数据
	 * 
	 * @param id 运行时元数据id
	 */
	public static void rebuildRuntimeAppMetaById(String id) {
	     TraceSpan span =Tracer.create(METADATA_DAO + "_rebuildAppMetaById", "rebuildRuntimeAppMetaById");
        try {
       // A blank id returns silently, before any monitor or distributed lock is created, and the
       // trace span is still closed by the outer finally.
       if (StringUtils.isEmpty(id)) {
           return;
       }
       // Fetches or creates the in-process monitor for this id. Threads that hold the same monitor
       // object rebuild one at a time inside this JVM, and the DLock below keeps nodes apart.
       Object lockObj = lockMap.computeIfAbsent(id, key -> new Object());
       synchronized (lockObj) {
    	   // id均不存在的重建，应直接抛出异常
         	AppMetadata appMetadata = AppReader.loadMeta(id, true);
         	// The app metadata is loaded before the distributed lock is taken, so a missing id
         	// fails at once with metaNotFound instead of waiting up to ten minutes on another
         	// node.
         	if (appMetadata == null) {
         	    throw new KDException(BosErrorCode.metaNotFound,
         			String.format(
            ResManager.loadKDString("id为%s的应用元数据不存在。", "MetadataDao_1", BOS_METADATA, new Object[0]), id));
         	}
         	AppWriter appWrite = new AppWriter("AppModel");
            String tId = id.replace("/", "aaaaaa");
            // The lock name joins the account id and the id with slashes replaced, so two accounts
            // rebuilding the same app id never block each other, while callers in one account for
            // one app share a single lock.
            DLock lock = DLock
      	      .create("rebuildRuntimeAppMetaById_" + RequestContext.get().getAccountId() + "_" + tId).fastMode();
            try {
         	// tryLock waits at most 600000 ms; on timeout a RuntimeException names the id. The
         	// inner finally releases the lock right after the rebuild, even when it throws, and
         	// the outer finally closes it.
         	if (lock.tryLock(600000L)) { // 最多等待10分钟获取重建锁
                try {
               		appWrite.rebuildRuntimeAppMeta(appMetadata);
                } finally {
                    lock.unlock();
                }
            } else {
         		throw new RuntimeException(
                String.format(ResManager.loadKDString("等待重建元数据锁超时(10分钟), id=%s", "MetadataDao_2", BOS_METADATA, new Object[0]), id));
            }
         // The monitor entry is removed only after a successful rebuild. When the rebuild or the
         // lock wait throws, the entry stays in lockMap and the next call for this id reuses it.
         lockMap.remove(id);
            } finally {
                lock.close();
            }
                }
        } finally {
            if (span != null) {
                span.close();
            }
        }
	}

	/**
	 * 根据编码获取业务的ID
	 */
	public static String getIdByNumber(String num, MetaCategory category) {
	    // Tries the reader bound to the current app group first. Only when that gives a blank id
	    // and the group is gray is an unbound reader asked, so gray groups still resolve numbers
	    // held only in the base tables. Unknown numbers return null or blank.
	    MetadataReader reader = getMetadataReader();
		String id = reader.loadIdByNumber(num, category);
        if (StringUtils.isBlank(id) && isGrayGroup()) {
            reader = new MetadataReader();
            id = reader.loadIdByNumber(num, category);
        }
		return id;
	}

    /**
     * Two steps: the form number is turned into an id, then the id into an entity number. Only the
     * second step is repeated in the gray fallback, reusing the id found by the group-bound
     * reader.
     */
    public static String getEntityNumberByFormNumber(String formNumber) {
        MetadataReader reader = getMetadataReader();
        String id = reader.getEntityIdByFormNumber(formNumber);
        String entityId = reader.getEntityNumberById(id);
        if (StringUtils.isBlank(entityId) && isGrayGroup()) {
            reader = new MetadataReader();
            entityId = reader.getEntityNumberById(id);
        }
        return entityId;
    }

	public static List<String> getIdsByNumbers(List<String> numbers, MetaCategory category) {
		// One getIdByNumber call per number, so the result keeps the input order and holds null or
		// blank where a number is unknown. A null list throws at size().
		List<String> ids = new ArrayList<>(numbers.size());
		for(String num:numbers){
			ids.add(getIdByNumber(num,category));
		}
		return ids;
	}
	
	/**
	 * 这个方法已经弃用
	 * @param number
	 */
    @Deprecated
    public static void rebuildRuntimeMetaByNumber(String number) {
        // Deprecated entry with diffVer false: it always rebuilds the form found for the number.
        rebuildRuntimeMetaByNumber(number, false);
    }
    
    @Deprecated
    public static void rebuildRuntimeMetaDiffVer(String number) {
        // Deprecated entry with diffVer true: it rebuilds only when rebuildMetaOfDiffVerById finds
        // the runtime version not newer. The status code it returns is discarded.
        rebuildRuntimeMetaByNumber(number, true);
    }

    private static void rebuildRuntimeMetaByNumber(String number, boolean diffVer) {
        TraceSpan span = Tracer.create(METADATA_DAO + "_rebuildRuntimeMetaByNumber_number:" + number, "rebuildRuntimeMetaByNumber");
        try {
            // Numbers are resolved only as forms; an entity number that has no form of the same
            // number falls into the else branch.
            String id = getIdByNumber(number, MetaCategory.Form);
            if (id != null) {
                if (diffVer) {
                    rebuildMetaOfDiffVerById(id); 
                } else {
                    rebuildRuntimeMetaById(id);
                }              
    	    } else {
                // When no form has the number and it ends with "_mob", the last four characters
                // are cut and the lookup is repeated, so "demo_mob" falls back to "demo" and
                // "x_mob_mob" is cut twice. Any other unknown number throws metaNotFound.
                if (!number.endsWith("_mob")) {
                    throw new KDException(BosErrorCode.metaNotFound, String.format(
                            ResManager.loadKDString("number为%s的元数据不存在。", "MetadataDao_3", BOS_METADATA, new Object[0]),
                            number));
                }
                number = number.substring(0, number.length() - 4);
                rebuildRuntimeMetaByNumber(number, diffVer);
    	    }
        } finally {
            if (span != null) {
                span.close();
            }
        }
	}
	
	public static void delRuntimeMeta(String[] formIds) {
        // Null or empty input returns before a MetaRebuilder is built, so callers may pass an
        // empty deletion list without cost.
        if (formIds == null || formIds.length == 0) {
            return;
        }
        // Deletion is delegated to a MetaRebuilder bound to the current app group with the
        // standard upgrade strategy, the same pairing used by getRuntimeMetaVersion and the
        // deprecated version lookups.
        MetaRebuilder mr = new MetaRebuilder(getAppGroup(), new StandUpgradeStrategy());
        mr.delRuntimeMeta(formIds);
    }
	/**
	 * Per-id monitor objects shared by every thread of this JVM. rebuildRuntimeAppMetaById and
	 * rebuildMetaOfDiffVerById create entries on demand, and only rebuildRuntimeAppMetaById
	 * removes them, after a successful rebuild. Ordering across nodes comes from DLock, not from
	 * this map.
	 */
	private static ConcurrentHashMap<String,Object> lockMap =  new ConcurrentHashMap<String,Object>(16);
	/**
	 * 根据ID对比当前元数据版本与运行时元数据版本，不一致时重建运行态元数据
	 * @return 1 重建成功，2 id为空，3 运行态元数据版本不低于入参id对应的设计态版本
	 */
	public static int rebuildMetaOfDiffVerById(String id) {
	    // An empty current version makes the two-argument overload look up the stored runtime
	    // version itself.
	    return rebuildMetaOfDiffVerById(id,"");
	}
	public static int rebuildMetaOfDiffVerById(String id, String currRuntimeVersion) {
	    TraceSpan span =
	            Tracer.create(METADATA_DAO + "_rebuildMetaOfDiffVerById", "rebuildMetaOfDiffVerById");
	    try {
		  // A blank id returns 2 without reading anything and without rebuilding.
		  if (StringUtils.isEmpty(id)) {
		      return 2;
		  }
	       Object lockObj = lockMap.computeIfAbsent(id, key -> new Object());
	        // buildRuntimeVersion returns null when the id's own row has type "2". The version
	        // check is then skipped and the method falls through to an unconditional rebuild that
	        // returns 1.
	        String version = buildRuntimeVersion(id);
	        if (version != null) {
	           String oldVer=currRuntimeVersion;
	           // When the caller did not pass the current runtime version, the id is mapped to its
	           // number and the stored runtime version for that number is read. If none is stored,
	           // oldVer stays empty and the rebuild runs.
	           if (StringUtils.isEmpty(currRuntimeVersion)) {
	               String number=getNumberById(id);
	               List<String>numbers=new ArrayList<>();
	               numbers.add(number);
	               Map<String, String> map = getRuntimeMetaVersion(numbers);
	               oldVer =map.get(number);
	           }
	           // compareRuntimeVersion(fresh, stored) is true when the freshly built version is
	           // not newer than the stored one. Fresh core 17 against stored core 17 gives true,
	           // so 3 is returned and nothing is rebuilt; stored core 15 gives false, a rebuild,
	           // and 1.
	           if (StringUtils.isNotEmpty(oldVer) && compareRuntimeVersion(version, oldVer)) {
	               return 3;
	           }
	        }
	           rebuildRuntimeMetaById(id);
	           return 1;
	    } finally {
            if (span != null) {
                span.close();
            }
        }
	}

	/**
	 * 通过id重构运行时的元数据
	 * 
	 * @param id 运行时元数据id
	 */
	public static void rebuildRuntimeMetaById(String id) {
	    TraceSpan span = Tracer.create(METADATA_DAO + "_rebuildRuntimeMetaById", "rebuildRuntimeMetaById");
	    try {
		// A blank id returns without creating a lock; the finally still closes the span.
		if (StringUtils.isEmpty(id)) {
			return;
		}
		   // 未获取到锁时，等待持锁线程重建完成，再检测运行时元数据是否已生成
           String tId = id.replace("/", "aaaaaa");
           // The name joins the account id with the slash-free id, so every caller in one account
           // rebuilding one form contends for the same distributed lock.
           DLock lock = DLock
      	      .create(METADATA_DAO + "_rebuildRuntimeMetaById" + "_" + RequestContext.get().getAccountId() + "_" + tId).fastMode();
           try {
            // tryLock does not wait. The caller that wins performs the rebuild; every other caller
            // goes to the else branch and only verifies the result.
            if (lock.tryLock()) {
              // The runtime form metadata read here is what the writer rebuilds from. Null means
              // neither the group-bound nor the unbound reader found the id, so the error is
              // logged and thrown as metaNotFound.
              AbstractMetadata formMetadata = readRuntimeMeta(id, MetaCategory.Form);
              if (formMetadata == null) {//id均不存在的重建，应直接抛出异常
                    String errMsg = String
                            .format(ResManager.loadKDString("id为%s的元数据不存在。", "MetadataDao_4", BOS_METADATA, new Object[0]), id);
                    log.error(errMsg);
                    throw new KDException(BosErrorCode.metaNotFound, errMsg);
              }                        
              // The writer is chosen by the metadata's model type and bound to the current app
              // group, matching the group the read used.
              MetadataWriter metadataWriter = getMetadataWriter(formMetadata.getModelType());
              metadataWriter.rebuildRuntimeMeta(formMetadata);
            } else {
		           // Losing callers block until the winner releases, then only check that
		           // t_meta_form holds a Version-type row for this id. They never rebuild again; a
		           // missing row means the winning rebuild did not produce one, and they throw.
		           lock.lock();
              if (!checkMetaDataExist(id)) {
		               throw new KDException(BosErrorCode.metaNotFound,String.format(ResManager.loadKDString("id为%s的元数据重建失败，因当前等待线程检测到获取到锁的线程已重建失败。", "MetadataDao_5", BOS_METADATA, new Object[0]), id));
			       }
		         }
           } finally {
               // Reached on both branches, including the one where lock() was taken after tryLock
               // failed, so every path releases the lock it holds.
               lock.unlock();
               lock.close();
            }
	    } finally {
            if (span != null) {
                span.close();
            }
        }
		
	}
	/**
	 * 检查编码是否存在
	 * 
	 * @param number
	 * @return
	 */
	public static boolean checkNumber(String number) {
	    // Returns true as soon as either reader reports the number. The unbound retry runs only
	    // after a false answer in a gray group.
	    MetadataReader reader = getMetadataReader();
		boolean ret = reader.checkNumber(number);
		if(!ret && isGrayGroup()){
		    reader = new MetadataReader();
		    ret = reader.checkNumber(number);
		}
		return ret;
	}
	
	/**
     * 检查编码是否存在
     * 
     * @param number
     *            元数据编码
     * @param id
     *            排除元数据唯一标识
     * @return
     */
    public static boolean checkNumber(String number, String id) {
        MetadataReader reader = getMetadataReader();
        // Same lookup as the one-argument overload, but the record with the given id is excluded
        // from the check, so a record keeping its own number is not reported as a clash.
        boolean ret = reader.checkNumber(number, id);
        if (!ret && isGrayGroup()) {
            reader = new MetadataReader();
            ret = reader.checkNumber(number, id);
        }
        return ret;
    }

	public static String getMasterId(String id){
	    MetadataReader reader = getMetadataReader();
		// Resolved with the usual gray fallback. When neither reader yields a master id, the input
		// id itself is returned, so a record without a master acts as its own master.
		String masterId = reader.getMasterId(id);
		if(StringUtils.isBlank(masterId) && isGrayGroup()){
		    reader = new MetadataReader();
		    masterId = reader.getMasterId(id);
		}
		if (StringUtils.isBlank(masterId)) {
		    return id;
		}
		return masterId;
	}
	
	/**
	 * 根据ID获取业务的Number
	 * 
	 * @param id
	 * @return
	 */
	public static String getNumberById(String id) {
	    MetadataReader reader = getMetadataReader();
		// Null or blank when neither reader knows the id; callers such as rebuildMetaOfDiffVerById
		// pass the result on without checking it.
		String number = reader.getNumberById(id);
		if(StringUtils.isBlank(number) && isGrayGroup()){
		    reader = new MetadataReader();
		    number = reader.getNumberById(id);
		}
		return number;
	}
	
	/**
     * 根据ID获取实体编码
     * @param id
     * @return
     */
    public static String getEntityNumberById(String id) {
        MetadataReader reader = getMetadataReader();
        // Same pattern as getNumberById but returns the entity number bound to the id.
        String number = reader.getEntityNumberById(id);
        if (StringUtils.isBlank(number) && isGrayGroup()) {
            reader = new MetadataReader();
            number = reader.getEntityNumberById(id);
        }
        return number;
    }

	/**
	 * 检查名称是否存在
	 * 
	 * @param name
	 * @return
	 */
	public static boolean checkName(String name) {
	    MetadataReader reader = getMetadataReader();
		// Like checkNumber, true from either reader wins, and the unbound retry runs only on a
		// false answer in a gray group.
		boolean ret = reader.checkName(name);
		if(!ret && isGrayGroup()){
		    reader = new MetadataReader();
		    ret = reader.checkName(name);
		}
		return ret;
	}

    /**
	 * 获取设计图元数据内容
	 * 
	 * @param id
	 * @param lang
	 * @return
	 */
	public static Map<String, Object> loadDesignerMetadata2(String id, String lang) {
        // Kept as an alias of the two-argument loadDesignerMetadata; the language is passed
        // through unchanged.
        return loadDesignerMetadata(id, lang);
	}
	
	/**
	 * 获取设计图元数据内容（zh_CN）
	 *
	 * @param id
	 * @return
	 */
	public static Map<String, Object> loadDesignerMetadata(String id) {
        // Unlike the two-argument overload, the design map is always built for "zh_CN", whatever
        // the request language. The form is read through the group-bound reader with runtime and
        // base-meta flags both false.
        MetadataReader reader =  getMetadataReader();
		// 获取form的元数据
		AbstractMetadata metadata = reader.readMetaForMetadataDao(id, getDataEntityType(DesignFormMeta.class), false, false);
        if(metadata == null && isGrayGroup()){
            reader = new MetadataReader();
            metadata = reader.readMetaForMetadataDao(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false, false);
        }
		if (metadata == null) {
			return null;
		}
		return metadata.buildDesignMeta("zh_CN");
	}
	
	/**
	 * 获取设计图元数据内容
	 * 
	 * @param id 视图id
	 * @param lang 多语言环境
	 * @return 设计态元数据内容
	 */
	public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        // The reader is built with the requested language and then bound to the app group. The
        // fallback reader is unbound and uses the OrmUtils type with its base table alias. When
        // neither finds the form, null is returned instead of a map.
        MetadataReader reader = new MetadataReader(false, lang);
        reader.setAppGroup(getAppGroup());
        // 获取form的元数据
        AbstractMetadata metadata = reader.readMetaForMetadataDao(id, getDataEntityType(DesignFormMeta.class), false, false);
        if (metadata == null && isGrayGroup()) {
            reader = new MetadataReader(false, lang);
            metadata = reader.readMetaForMetadataDao(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false, false);
        }
        if (metadata == null) {
            return null;
        }
        return metadata.buildDesignMeta(lang);
	}

	/**
	 * 删除业务元数据
	 * 
	 * @param id
	 * @return
	 */
	public static Map<String, Object> delFormMetadata(String id) {
        // Deletion goes through a fresh MetadataWriter that is not bound to an app group; the map
        // it returns is passed back unchanged.
        MetadataWriter writer = new MetadataWriter();
        return writer.delFormMetadata(id);
    }

	/**
	 * 根据业务应用ID获取应用的编码
	 */
	public static String getAppNumberByAppId(String appId) {
		return AppReader.getAppNumberById(appId);
	}
	
	/**
     * 根据业务对象编码获取业务应用编码
     * @param entityNumber
     * @return
     */
    public static String getAppNumberByEntityNumber(String entityNumber) {
        // Cache first. On a miss it walks entity number, entity id, app id from the relation
        // table, then app number, returning null at the first blank step. Only a found number is
        // cached, so misses are recomputed on every call.
        String bizAppNumber = EntityMetadataCache.getBizAppNumber(entityNumber);
        if(StringUtils.isBlank(bizAppNumber)){
            String entityId = getIdByNumber(entityNumber, MetaCategory.Entity);
            if(StringUtils.isBlank(entityId)){
                return null;
            }
            String bizAppId = getAppIdByFormId(entityId);
            if(StringUtils.isBlank(bizAppId)){
                return null;
            }
            bizAppNumber = getAppNumberByAppId(bizAppId);
            if(StringUtils.isNotBlank(bizAppNumber)){
                EntityMetadataCache.putBizAppNumber(entityNumber, bizAppNumber);
            }
        }
        return bizAppNumber;
    }
    

	/**
	 * 根据appid读取type,number,cloudid
	 * 
	 * @param appId
	 * @return
	 */
	public static AppInfo getAppInfo(String appId) {
        // Type, number and cloud id are read by column position in the select order. Null is
        // returned when no app row has this id.
        String sql = String.format("select FType,FNumber,FBizCloudId from %s where FId = ? ", T_META_BIZAPP);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, appId);

        ResultSetHandler<AppInfo> action = new ResultSetHandler<AppInfo>() {
            @Override
            public AppInfo handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setType(rs.getString(1));
                    appInfo.setNumber(rs.getString(2));
                    appInfo.setCloudId(rs.getString(3));
                    return appInfo;
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
	}


	/**
	 * 获取应用的主应用信息，最上级主应用
	 * 
	 * @param appId
	 * @return
	 */
	public static AppInfo getMasterAppInfo(String appId) {
		return AppReader.getMasterAppInfo(appId);
	}

	/**
	 * 由formId查询appId
	 * 
	 * @param formId
	 * @return
	 */
	public static String getAppIdByFormId(String formId) {
        // Reads the relation row by form id and returns its app id from the first row, or null
        // when the form has no relation row. insertPageIntoDevportal deletes before it inserts, so
        // forms written through it have a single row.
        String sql = String.format("select FBizAppId from %s where FFormId = ? ", "t_meta_bizunitrelform");
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBizAppId", Types.VARCHAR, formId);

        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
	}
	
    /**
     * 由formId查询appId
     * 
     * @param formId
     * @return
     */
    public static String getAppIdFromUnitrel(String formId) {
        // Same relation table as getAppIdByFormId, queried with upper-case names. Export methods
        // use it to put the app id into deploy packages.
        String sql = String.format("select FBIZAPPID from %s where FFORMID = ? ", T_META_BIZUNITREFROM);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBIZAPPID", Types.VARCHAR, formId);

        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * 由formId查询unitId
     * 
     * @param formId
     * @return
     */
    public static String getUnitIdFromUnitrel(String formId) {
        // Reads the unit id from the same relation row that getAppIdFromUnitrel reads; null when
        // the form has none.
        String sql = String.format("select FBIZUNITID from %s where FFORMID = ? ", T_META_BIZUNITREFROM);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBIZUNITID", Types.VARCHAR, formId);

        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

	/**
	 * 发布脚本元数据，如果对应编码的元数据已经存在，则进行覆盖
	 * 
	 * @param content
	 */
	@Deprecated
	public static void deployScript(String content) {
	    // Passing null unit and app ids leaves each script's own bizunitid and bizappid as they
	    // were in the content.
	    deployScript(content, null, null);
	}

	public static void deployScript(String content, String bizUnitid, String bizAppid) {
		// The serializer is told to ignore collection primary-key values while deserialising, as
		// in every deploy method here; the scripts' "id" values are then used as keys for the
		// delete.
		DcxmlSerializer serializer = new DcxmlSerializer(DeployScript.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);

		DeployScript deployNew = (DeployScript) serializer.deserializeFromString(content, null);
		List<DynamicObject> designDatas = deployNew.getScripts();

		try (TXHandle h = TX.required()) {
			try {
				// An empty script list does no writes. The cache and version loop after the
				// transaction then has nothing to process.
				if (designDatas.size() > 0) {
					Object[] pks = new Object[designDatas.size()];
					int i=0;
					for (DynamicObject o : designDatas) {
					    // Unit and app ids are overwritten only when both are given; if either is
					    // blank, both stay as deserialised.
					    if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
                            o.set("bizunitid", bizUnitid);
                            o.set("bizappid", bizAppid);
                        }
						pks[i]=o.get("id");
						o.getDataEntityState().setDirty(true);
						i++;
					}
					// The overwrite is a delete followed by a save inside one required
					// transaction, both using the first script's entity type. A failing save
					// therefore also rolls back the delete.
					BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
					BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
				}
			} catch (Throwable e) {
				// Any failure marks the transaction for rollback. KDException and OrmException are
				// rethrown unchanged; anything else is wrapped with the sQL error code and a
				// message naming deployScript.
				h.markRollback();
				if (e instanceof KDException) {
					throw (KDException) e;
				}
				if (e instanceof OrmException) {
					throw (OrmException) e;
				}
                throw new KDException(e, BosErrorCode.sQL,
                        String.format(ERROR_STR_SQL, e.getMessage(), "deployScript"));
			}
		}
		
		// Runs only after the transaction block closed without throwing. It removes each script's
		// distributed cache entry by number and, for scripts with a class name, records a new
		// version.
		for (DynamicObject o : designDatas) {
		    //推送完脚本后主动删除脚本缓存
		    MetaCacheUtils.removeDistributeCache(o.getString("number"));
		    // 设定脚本版本
            String className = o.getString("classname");
            if (StringUtils.isNotBlank(className)) {
                Date modifyDate = o.getDate("modifydate");
                // The version defaults to the current time in milliseconds. With a modify date it
                // becomes that date's epoch milliseconds as printed and parsed by the shared
                // formatter, so redeploying an unchanged script keeps the same version.
                long version = System.currentTimeMillis();
                if (modifyDate != null) {
                    try {
                        synchronized (dateFormat) {
                            version = dateFormat.parse(dateFormat.format(modifyDate)).getTime();
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
                ScriptVersionManager.setVersion(className, String.valueOf(version), null);
		    }
		}
	}
	
    /**
     * 发布卡片元数据，如果对应编码的元数据已经存在，则进行覆盖
     * 
     * @param content
     */
    @Deprecated
    public static void deployCard(String content) {
        deployCard(content, null, null);
    }

    /**
     * Same flow as deployScript, except that the app id goes into "appid", the language child rows
     * are also marked dirty, and no cache or version step follows the transaction.
     */
    public static void deployCard(String content, String bizUnitid, String bizAppid) {
        DcxmlSerializer serializer = new DcxmlSerializer(DeployCard.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);

        DeployCard deployNew = (DeployCard) serializer.deserializeFromString(content, null);
        List<DynamicObject> designDatas = deployNew.getCards();

        try (TXHandle h = TX.required()) {
            try {
                if (designDatas.size() > 0) {
                    Object[] pks = new Object[designDatas.size()];
                    int i = 0;
                    for (DynamicObject o : designDatas) {
                        if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
                            o.set("bizunitid", bizUnitid);
                            o.set("appid", bizAppid);
                        }
                        pks[i] = o.get("id");
                        o.getDataEntityState().setDirty(true);
                        // Each row of the "multilanguagetext" collection is marked dirty as well,
                        // so the save treats the language rows as changed together with their
                        // card. A card without that collection skips the loop.
                        DynamicObjectCollection multilangCols =
                            o.getDynamicObjectCollection("multilanguagetext");
                        if (multilangCols != null) {
                            for (DynamicObject multilang : multilangCols) {
                                multilang.getDataEntityState().setDirty(true);
                            }
                        }
                        i++;
                    }
                    BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
                    BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
                }
            } catch (Throwable e) {
                h.markRollback();
                if (e instanceof KDException) {
                    throw (KDException) e;
                }
                if (e instanceof OrmException) {
                    throw (OrmException) e;
                }
                throw new KDException(e, BosErrorCode.sQL,
                    String.format(ERROR_STR_SQL, e.getMessage(), "deployCard"));
            }
        }
    }
    
    /**
     * 发布schema元数据，如果对应编码的元数据已经存在，则进行覆盖
     * 
     * @param content
     */
    @Deprecated
    public static void deploySchema(String content) {
        // No unit or app ids can be supplied; apart from that it follows deployCard, including
        // marking the language child rows dirty.
        DcxmlSerializer serializer = new DcxmlSerializer(DeploySchema.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeploySchema deployNew = (DeploySchema) serializer.deserializeFromString(content, null);
        List<DynamicObject> designDatas = deployNew.getSchemas();
        try (TXHandle h = TX.required()) {
            try {
                if (designDatas.size() > 0) {
                    Object[] pks = new Object[designDatas.size()];
                    int i = 0;
                    for (DynamicObject o : designDatas) {
                        pks[i] = o.get("id");
                        o.getDataEntityState().setDirty(true);
                        DynamicObjectCollection multilangCols =
                                o.getDynamicObjectCollection("multilanguagetext");
                        if (multilangCols != null) {
                            for (DynamicObject multilang : multilangCols) {
                                multilang.getDataEntityState().setDirty(true);
                            }
                        }
                        i++;
                    }
                    BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
                    BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
                }
            } catch (Throwable e) {
                h.markRollback();
                if (e instanceof KDException) {
                    throw (KDException) e;
                }
                if (e instanceof OrmException) {
                    throw (OrmException) e;
                }
                throw new KDException(e, BosErrorCode.sQL,
                        String.format(ERROR_STR_SQL, e.getMessage(), "deploySchema"));
            }
        }
    }

	/**
	 * 
	 * @param content
	 * @return masterId集合
	 */
    @Deprecated
	public static List<String> deployMetadata(String content) {
	    // Null unit and app ids make the package's own unit and app ids apply, when it is not a
	    // multilanguage package.
	    return deployMetadata(content, null, null);
	}
	
    public static List<String> deployMetadata(String content, String bizUnitid, String bizAppid) {
        // Only the deserialisation happens here; the single master id returned by the
        // DeployMetadata overload is wrapped in a one-element list.
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);

        DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

        String id = deployMetadata(deployNew, bizUnitid, bizAppid);
        List<String> list = new ArrayList<>();
        list.add(id);
        return list;
    }

	public static String deployMetadata(DeployMetadata deployNew, String bizUnitid, String bizAppid) {
		// The form id names the distributed lock and is the id whose language resource cache is
		// cleared at the end.
		String formId = deployNew.getId();
		boolean hasMultiLanguage = false;//是否有多语言，业务数据
		String appId = null;

		/* 分布式锁 */
		DLock lock = DLock.create("/MetadataDao/deployMetadata/" + RequestContext.get().getAccountId() + "_"
				+ formId.replace("/", "aaaaaa")).fastMode();

		try {
			// Only the caller that wins tryLock deploys. A loser blocks in lock() until the winner
			// is done, writes nothing itself, and still returns the package's master id;
			// hasMultiLanguage stays false on that path, so it clears no language cache.
			if (lock.tryLock()) {
				List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();

				try {
					// requiresNew gives the deployment its own transaction, so it commits or rolls
					// back independently of any transaction the caller holds. The lock is unlocked
					// only after this block ends.
					try (TXHandle h = TX.requiresNew()) {
						try {
						    // Only for packages that are not multilanguage: missing unit and app
						    // ids are taken from the package, and when both are present the form's
						    // relation row is replaced and the form and entity metas receive the
						    // app id before they are saved.
						    if (!deployNew.isMultilanguage()) {
    			                if(StringUtils.isBlank(bizUnitid)) {
    			                    bizUnitid = deployNew.getBizunitId();
    			                }
    			                if(StringUtils.isBlank(bizAppid)) {
    			                    bizAppid = deployNew.getBizappId();
    			                }
    							if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
    								insertPageIntoDevportal(formId, bizUnitid, bizAppid);

    								// 设定表单和实体的业务应用
    								for (AbstractDesignMeta dmeta : designDatas) {
    									if (dmeta != null) {
    										if (dmeta instanceof DesignFormMeta || dmeta instanceof DesignEntityMeta) {
    											((DesignMeta) dmeta).setBizappId(bizAppid);
    										}
    									}
    								}	
    							}
						    }

							// First pass: each meta runs its own deploy step, then its stored row
							// is deleted. Language metas are removed through delFormMetadataLang
							// and skip the generic delete; design metas without a subsystem id get
							// 0 so the later save stores a value.
							for (AbstractDesignMeta dmeta : designDatas) {
                             	dmeta.deployMetadata();
                                IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                            	if(dmeta instanceof DesignMetaL){
                               	   MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
                                   continue;
                                }else if (dmeta instanceof DesignMeta) {
									if(((DesignMeta) dmeta).getSubSysId()==null) {
                               		    ((DesignMeta) dmeta).setSubSysId(0);
                               	    }
								}
                                BusinessDataWriter.delete(metadataType, new Object[] { dmeta.getId() });
							}
							
							// Second pass: form and entity language metas are saved through
							// MetadataWriter.saveDesignMeta and set hasMultiLanguage; every other
							// meta is saved by BusinessDataWriter with the possibly gray-aliased
							// type. The app id of the last form meta is kept for the cache
							// clearing step.
							for (AbstractDesignMeta dmeta : designDatas) {
                                if (dmeta instanceof DesignFormMetaL || dmeta instanceof DesignEntityMetaL) {
                                       hasMultiLanguage = true;
                                       MetadataWriter writer = new MetadataWriter();
                                       writer.saveDesignMeta(dmeta);
                                 }else {
                                	 IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                                 	BusinessDataWriter.save(metadataType, new Object[] { dmeta });
                             	}
								if(dmeta instanceof DesignFormMeta) {
                               	    appId = ((DesignFormMeta) dmeta).getBizappId();
                                }
							}
						} catch (Throwable e) {
							// Same rollback and rethrow rules as deployScript, with DeployMetadata
							// named in the wrapped message.
							h.markRollback();
							if (e instanceof KDException) {
								throw (KDException) e;
							}
							if (e instanceof OrmException) {
								throw (OrmException) e;
							}
                            throw new KDException(e, BosErrorCode.sQL,
                                    String.format(ERROR_STR_SQL, e.getMessage(), "DeployMetadata"));
						}
					}
				} finally {
					lock.unlock();
				}
			} else {
				lock.lock();
			}
		} finally {
			if (lock != null) {
				lock.close();
			}
		}
		// Language resource caches are cleared after the lock is closed, and only when a form or
		// entity language meta was actually saved.
		if(hasMultiLanguage) {
			clearLangResourceCache(formId, appId);
		}
		// The master id is preferred; packages without one report their own id.
		return deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();
	}
	
    /**
     * 
     * @param content
     * @param bizUnitid
     * @return masterId集合
     */
    @Deprecated
    public static List<String> deployMetadata(String content, String bizUnitid) {
        // The app id is null here, so the package's own app id is used, as in
        // deployMetadata(String).
        return deployMetadata(content, bizUnitid, null);
    }
	
	@Deprecated
	public static List<String> deployAppMetadata(String content) {
	    // A null cloud id keeps the cloud id carried by the package.
	    return deployAppMetadata(content, null);
	}
	
	/**
	 * 发布应用元数据，masterId集合
	 * @param content
	 * @param bizCloudId
	 * @return
	 */
	public static List<String> deployAppMetadata(String content, String bizCloudId) {
		// Same wrapping as deployMetadata(String), but for app packages, which are written without
		// any distributed lock.
		DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);

		DeployAppMetadata deployNew = (DeployAppMetadata) serializer.deserializeFromString(content, null);
		String masterId = deployAppMetadata(deployNew, bizCloudId);
		List<String> appIds = new ArrayList<>();
		appIds.add(masterId);
		return appIds;
	}
	
	/**
	 * 发布应用元数据
	 * 
	 * @param deployNew
	 * @return
	 */
	public static String deployAppMetadata(DeployAppMetadata deployNew, String bizCloudId) {
		// All metas are deleted first and then all saved, inside one required transaction, so a
		// failed save also undoes the deletes.
		List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
		Long userId = null;
		
		try (TXHandle h = TX.required()) {
			try {
			    // Language metas are removed through delFormMetadataLang; every other meta is
			    // deleted by id with its gray-aware entity type.
			    for (AbstractDesignMeta dmeta : designDatas) {
                    IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                    if(dmeta instanceof DesignMetaL){
                         MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
                    }else{
                        BusinessDataWriter.delete(metadataType, new Object[] { dmeta.getId() });
                    }
                }
				for (AbstractDesignMeta dmeta : designDatas) {
				    // The app meta gets the caller's cloud id when one is given and industry id 0
				    // when it has none. Its creator becomes the user whose app permission cache is
				    // cleared afterwards; with several app metas the last one wins.
				    if (dmeta instanceof DesignAppMeta) {
				        DesignAppMeta desianAppMeta = (DesignAppMeta)dmeta;
				        if(StringUtils.isNotEmpty(bizCloudId)) {
						    desianAppMeta.setBizCloudID(bizCloudId);
						}
                        if (desianAppMeta.getIndustryId() == null) {
                            desianAppMeta.setIndustryId(0L);
                        }
                        IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                        BusinessDataWriter.save(metadataType, new Object[] { desianAppMeta });
                        userId = desianAppMeta.getCreater();
                    }else{
                        IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                        BusinessDataWriter.save(metadataType, new Object[] { dmeta });
                    }
				}
			} catch (OrmException e) {
				// OrmException is rethrown as is. Every other Throwable, KDException included, is
				// wrapped with the sQL code and DeployAppMetadata, unlike deployMetadata, which
				// passes KDException through.
				h.markRollback();
				throw e;
			} catch (Throwable e) {
				h.markRollback();
                throw new KDException(e, BosErrorCode.sQL,
                        String.format(ERROR_STR_SQL, e.getMessage(), "DeployAppMetadata"));
			}
		}
		
		 // The package id is used as the app id and the master id, falling back to the package id,
		 // selects the runtime cache key; cleanAppCache then resolves the app number from that id.
		 String id = deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();
		  
        cleanAppCache(deployNew.getId(), id);
        
		// 清除权限业务人员缓存
        if (userId != null) {
            // The permission cache clear only logs its own failures, so it never fails a deploy
            // that has already committed.
            clearUserAppPermissionCache(userId);
        }      
		return id;
	}
	
    @Deprecated
    public static Map<String, Long> getMetaVersion(String appNumber) {
        // Deprecated; delegates to a MetaRebuilder bound to the current app group.
        MetaRebuilder metaRebuilder = new MetaRebuilder(getAppGroup(), new StandUpgradeStrategy());
        return metaRebuilder.getMetaVersion(appNumber);
    }

    @Deprecated
    public static Map<String, Long> getMetaLVersion(String appNumber, String localeId) {
        // Same as getMetaVersion but per locale, through the same kind of MetaRebuilder.
        MetaRebuilder metaRebuilder = new MetaRebuilder(getAppGroup(), new StandUpgradeStrategy());
        return metaRebuilder.getMetaLVersion(appNumber, localeId);
    }

    /**
     * 清除扩展表单里的缓存数据
     */
    public static void clearExtendCache(List<String> extendFormIds) {
        // Null or empty input returns before any query is run.
        if (null == extendFormIds || extendFormIds.isEmpty()) {
            return;
        }

        SqlBuilder sqlBuilder = new SqlBuilder();
        // Only rows of type '2' among the given ids are selected, so ids of other types are
        // skipped silently. When nothing matches, no cache is touched.
        sqlBuilder.append("SELECT FId, Fnumber, FModelType, FType, FMasterId from t_meta_formdesign WHERE FType='2' and ",
                new Object[0]);
        sqlBuilder.appendIn("FId", extendFormIds.toArray());

        List<BuildFormDesignMeta> formDesignMetas = queryBuildFormDesignMeta(sqlBuilder);
        if (null == formDesignMetas || formDesignMetas.isEmpty()) {
            return;
        }

        clearCache(formDesignMetas);
    }

    /**
     * 清除指定formId集合的运行时元数据，并重新生成
     */
    public static void clearSubRuntimeMeta(List<String> formIds) {
        clearSubAndRebuildRuntimeMeta(formIds, false);
    }

    /**
     * 清除指定formId集合的,重新生成运行时的元数据
     * 
     * @param formIds
     * @param isIgnoreRebuildError
     *            重建过程中遇到异常,是否忽略
     * @return
     */
    public static Map<String, String> clearSubAndRebuildRuntimeMeta(List<String> formIds, boolean isIgnoreRebuildError) {
        // The rebuild list comes from MetaRebuilder for the given ids. Records with dev type "3"
        // are collected for runtime deletion; every other record not in formIds is rebuilt, so the
        // ids passed in are not rebuilt here, only the records returned with them.
        List<BuildFormDesignMeta> formDesignMetas = getRebuildFormDesignMeta(formIds);
        List<String> delFormIds = new ArrayList<>();
        Map<String,String> errorResult= new HashMap<>(formDesignMetas.size());
        for (int i = 0; i < formDesignMetas.size(); i++) {
            BuildFormDesignMeta meta = formDesignMetas.get(i);
            if (meta.getDevType().compareTo("3") == 0) {
                delFormIds.add(meta.getId());
            } else {
                if (!formIds.contains(meta.getId())) {
                    // Without the ignore flag, the first failed rebuild propagates and skips both
                    // the deletion and the cache clearing below. With it, each failure is logged
                    // and stored in the result under its form id with the exception message, and
                    // the loop continues.
                    if (!isIgnoreRebuildError) {
                        MetadataDao.rebuildRuntimeMetaById(meta.getId());
                    } else {
                        try {
                            MetadataDao.rebuildRuntimeMetaById(meta.getId());
                        } catch (Exception e) {
                            errorResult.put(meta.getId(), e.getMessage());
                            log.error(String.format("rebuild formId:%s error", meta.getId()), e);
                        }
                    }
                }
            }
        }
        // 删除运行时元数据
        delRuntimeMeta(delFormIds.toArray(new String[0]));
        // clear layout runtimemeta
        clearCache(formDesignMetas);
        // Empty when every rebuild succeeded, and always empty when isIgnoreRebuildError is false,
        // because failures then throw instead.
        return errorResult;
    }
	
	/**
	 * 清除所有应用元数据的缓存
	 */
	public static void cleanAllAppMetadataCache() {
	    // The one-argument remove drops the whole entry under the group-and-account key, so every
	    // per-app and portal field written by putAppCache and putAllPortalAppCache goes at once.
	    String accountId = CacheKeyUtil.getAcctId();
	    DistributeSessionlessCache cache = getCache();
	    cache.remove(getCacheKey(APP_META_DATA, accountId));
	    // The row cache of the t_meta_bizapp table is dropped for the whole entity type, not per
	    // app.
	    DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
        appCacheManager.removeByDt();
		Map<String, String> apps = AppReader.getAllOriAppNumbers();
		// Per-app distributed and local caches are removed only when the app number map is
		// non-empty. The general local app cache and the number/id caches below are cleared in
		// every case.
		if( apps != null && apps.size() > 0) {
		    String[] numbers = apps.values().toArray(new String[apps.size()]);
		    
		    //分布式应用缓存
            MetaCacheUtils.removeAppMetaDistributeCache(numbers);
            //本地应用缓存 
    	    AppMetadataCache.removeAppmetaLocalCache(numbers);
		}
        //本地应用缓存 
	    AppMetadataCache.removeCache();
		//清除编码和Id缓存
		AppReader.cleanAllAppNumberAndIdCache();
		
		//清除权限缓存
        PermissionService permService = ServiceFactory.getService(PermissionService.class);
        // Permission and run-mode caches are cleared for all users and all apps, because every app
        // entry was just dropped.
        permService.clearAllUserAppCache();
        
        // 运行模式
        RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
        runModeService.removeCache("all");

	}
	
	/**
	 * 预置数据缓存清除
	 */
	public static void cleanPreinsdataCache() {
	    // Drops the whole row cache of t_meta_bizcloud; deployCloud calls it after each cloud
	    // deployment.
	    DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_meta_bizcloud");
	    cacheManager.removeByDt();
	}

	/**
	 * 获取门户应用缓存信息
	 * 
	 * @return
	 */
	public static String getAllPortalAppCache() {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		// For account 100 and group g1, the region key is "AppMetadata_g1_100" and the field is
		// "Runtime-AppMetadata-100-portalapp". Whatever the cache holds for that field is
		// returned.
		String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		return cache.get(getCacheKey(APP_META_DATA, accountId), key);
	}

	/**
	 * 门户应用缓存信息
	 * 
	 * @param portalAppInfo
	 */
	public static void putAllPortalAppCache( String portalAppInfo) {

		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		// Writes the portal list into the same field getAllPortalAppCache reads, so both must stay
		// in step on prefix and suffix.
		cache.put(getCacheKey(APP_META_DATA, accountId), key, portalAppInfo);
	}

	/**
	 * 清除门户应用缓存
	 */
	public static void cleanAllPortalAppCache() {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		// Removes only the portal field and leaves the per-app fields of the same entry untouched.
		cache.remove(getCacheKey(APP_META_DATA, accountId), key);
	}

	/**
	 * 清除工具使用缓存和服务使用缓存
	 * 
	 * @param appId
	 * @param appMasterId
	 */
	public static void cleanAppCache(String appId, String appMasterId) {
		// The master id wins for the app number lookup; a blank master id falls back to the app
		// id.
		String id = appMasterId;
		if(StringUtils.isBlank(id)) {
			id=appId;
		}
	    String number = AppReader.getAppNumberById(id);
	    cleanAppCache(appId, appMasterId,number);
	}
	
	/**
	 * 清除某个应用的缓存数据
	 * @param appId
	 */
	public static  void cleanAppCache(String appId, String appMasterId, String appNumber) {
		// For account 100, app a1 and master m1, the fields "Design-AppMetadata-100-a1",
		// "Runtime-AppMetadata-100-m1" and the portal field are removed; without a master id the
		// runtime field uses a1 instead.
		String accountId = CacheKeyUtil.getAcctId();
		String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId + "-";
		String prefixDesign = DESIGN_APP_META_DATA_ + accountId + "-";
		DistributeSessionlessCache cache = getCache();
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
        // The t_meta_bizapp row cache entry is removed by the app id itself, not by the master id.
        appCacheManager.removeByPrimaryKey(new Object[] { appId });
		cache.remove(getCacheKey(APP_META_DATA, accountId), prefixDesign + appId);
		cache.remove(getCacheKey(APP_META_DATA, accountId), portalAllAppkey);
		if(StringUtils.isNotEmpty(appMasterId)) {
			cache.remove(getCacheKey(APP_META_DATA, accountId), prefixRuntime + appMasterId);
		}
		else {
			cache.remove(getCacheKey(APP_META_DATA, accountId), prefixRuntime + appId);
		}

		//清除权限数据缓存
		PermissionService permService = ServiceFactory.getService(PermissionService.class);
		permService.clearAllUserAppCache();
		
		// Number-keyed distributed and local app caches and the run-mode cache are cleared only
		// when the app number is known. The general local cache and the number/id cache are
		// cleared regardless.
		if(StringUtils.isNotEmpty(appNumber)) {
		    //分布式应用缓存
		    MetaCacheUtils.removeAppmetaDistributeCache(appNumber);
	        //本地应用缓存 
		    AppMetadataCache.removeAppmetaLocalCache(appNumber);
		    
		    // 清除运行模型缓存
	        RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
	        runModeService.removeCache("all");
		}
        //本地应用缓存 
        AppMetadataCache.removeCache();
        
		// 清除编码和ID缓存
		AppReader.removeAppNumberAndIdCache(appId, appNumber);
	}

	/**
	 * 获取应用缓存信息
	 * 
	 * @param appId
	 * @param runtime
	 * @return
	 */
	public static String getAppCacheById(String appId, boolean runtime) {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String prefix = DESIGN_APP_META_DATA_ + accountId + "-";
		// The runtime flag only chooses between the runtime and design prefixes; both fields live
		// under the same group-and-account key.
		if (runtime) {
			prefix = RUNTIME_APP_META_DATA_ + accountId + "-";
		}
		return cache.get(getCacheKey(APP_META_DATA, accountId), prefix + appId);
	}

	/**
	 * 应用缓存信息
	 * 
	 * @param appId
	 * @param appXml
	 * @param runtime
	 */
	public static void putAppCache(String appId, String appXml, boolean runtime) {

		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String prefix = DESIGN_APP_META_DATA_ + accountId + "-";
		if (runtime) {
			prefix = RUNTIME_APP_META_DATA_ + accountId + "-";
		}
		// Mirrors getAppCacheById, so a value stored with runtime true is read back only with
		// runtime true and the same app id.
		cache.put(getCacheKey(APP_META_DATA, accountId), prefix + appId, appXml);
	}

	/**
	 * 通过传入的Id（可能是应用Id或业务Id）,查询与之相关的所有应用
	 * 
	 * @param id
	 * @return
	 */
	public static List<String> getRelationApps(String id) {
		// Matches every app whose inheritance path contains the id anywhere as a substring.
		// Returns an empty list, never null, when nothing matches.
		String sql = "SELECT FID from T_Meta_BizApp WHERE FInheritPath like ?";
		SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FInheritPath", Types.VARCHAR, "%" + id + "%");

		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					list.add(rs.getString("FId"));
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 查询直接下级应用
	 * 
	 * @param id
	 * @return
	 */
	public static List<String> getSubApps(String id) {
        // Only apps whose parent is exactly this id; grandchildren are not included.
        String sql = "SELECT FID from T_Meta_BizApp WHERE FPARENTID = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FPARENTID", Types.VARCHAR, id);

        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    list.add(rs.getString("FId"));
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
	
    /**
     * 通过传入的Id（可能是应用Id或业务Id）,查询与之相关的所有应用的ID和版本版本
     * 
     * @param soureId
     * @return {appid,{version,image}}
     */
    public static Map<String, JSONObject> getRelationAppsInfo(String soureId) {
        // Returns null, not an empty map, when no app matches, and the language query is then
        // skipped. The map keeps query order by FID, and blank columns leave their keys out of
        // that app's JSON object.
        String sql = "SELECT FID,FVERSION,FIMAGE from T_Meta_BizApp WHERE FInheritPath like ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FInheritPath", Types.VARCHAR, "%" + soureId + "%");

        ResultSetHandler<Map<String, JSONObject>> action = new ResultSetHandler<Map<String, JSONObject>>() {
            @Override
            public Map<String, JSONObject> handle(ResultSet rs) throws Exception {
                Map<String, JSONObject> objs = null;
                while (rs.next()) {
                    JSONObject obj = new JSONObject();
                    String id = rs.getString("FID");
                    if (StringUtils.isNotEmpty(id)) {
                        obj.put("id", id);
                    }
                    String version = rs.getString("FVERSION");
                    if (StringUtils.isNotEmpty(version)) {
                        obj.put("version", version);
                    }
                    String image = rs.getString("FIMAGE");
                    if (StringUtils.isNotEmpty(image)) {
                        obj.put("image", image);
                    }
                    if (objs == null) {
                        objs = new LinkedHashMap<>();
                    }
                    objs.put(id, obj);
                }
                return objs;
            }
        };
        Map<String, JSONObject> rt = DB.query(DBRoute.meta, sql, params, action);
        if (rt != null) {
            SqlBuilder langSql = new SqlBuilder();
            // Language rows are read from the "_L" table of the same apps. The IN list is built
            // from the keys of the first result, so every id in it has a JSON object to fill.
            langSql.append(String.format("SELECT FID,FLOCALEID,FNAME,FDESCRIPTION FROM %s_L WHERE ", "T_Meta_BizApp"),
                    new Object[0]);
            langSql.appendIn("FID", rt.keySet().toArray());
            // Each row that has a locale and an id adds its name to a LocaleString stored under
            // "name". Rows (a1, zh_CN, X) and (a1, en_US, Y) give a1 the name {zh_CN: X, en_US:
            // Y}.
            ResultSetHandler<Object> callBackLangHanlder = rs -> {
                try {
                    while (rs.next()) {
                        String localeId = rs.getString("FLOCALEID");
                        String id = rs.getString("FID");
                        if (StringUtils.isNotEmpty(localeId) && StringUtils.isNotEmpty(id)) {
                            JSONObject sRet = rt.get(id);
                            String name = rs.getString("FNAME");
                            if (StringUtils.isNotEmpty(name)) {
                                LocaleString langObj = (LocaleString) sRet.get("name");
                                if (langObj != null) {
                                    langObj.setItem(localeId, name);
                                } else {
                                    langObj = new LocaleString(localeId, name);
                                    sRet.put("name", langObj);
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    // SQL failures while reading the rows become KDException with the sQL code,
                    // because the handler lambda cannot throw the checked SQLException.
                    throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_S, e.getMessage()));
                }
                return null;
            };
            DB.query(DBRoute.meta, langSql, callBackLangHanlder);
        }
        return rt;
    }

    private static void insertPageIntoDevportal(String formid, String bizUnitId, String bizAppId) {
        List<SqlObject> list = new ArrayList<>();
        // Delete then insert, so the form ends with exactly one relation row pointing at the given
        // app and unit. The new row id comes from DB.genStringId for the relation table.
        String delSql = "delete from T_META_BIZUNITRELFORM where FFORMID = ?;";
        list.add(new SqlObject(delSql, new Object[] {formid}));
        String insertSql =
            "insert into T_META_BIZUNITRELFORM (FID,FBIZAPPID,FBIZUNITID,FFORMID) values (?,?,?,?);";
        list.add(new SqlObject(insertSql,
                new Object[] {DB.genStringId(T_META_BIZUNITREFROM), bizAppId, bizUnitId, formid}));

        if (list.size() > 0) {
            try {
                for (SqlObject sqlObject : list) {
                    DB.execute(DBRoute.meta, sqlObject.getSql(), sqlObject.getParams());
                }
            } catch (Throwable e) {
                // Any failure in either statement is wrapped with the sQL code and DeployMetadata
                // and propagates into deployMetadata's rollback handling.
                throw new KDException(e, BosErrorCode.sQL,
                        String.format(ERROR_STR_SQL, e.getMessage(), "DeployMetadata"));
            }
        }
    }

    // 获取元数据文件
    public static List<DeployFile> getScriptDeployFile(String... ids) {
        // Scripts are loaded with the entity type defined by ScriptEntity.xml. Each becomes its
        // own DeployFile named by its lower-cased number, with ".ts" when enginetype is "1" and
        // ".ks" otherwise, e.g. "Demo_Script" gives "demo_script.ks".
        List<DeployFile> files = new ArrayList<>(10);

        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/ScriptEntity.xml")), false);
        for (DynamicObject o : objects) {
            DeployScript deploy = new DeployScript();

            String enginetype = o.getString("enginetype");
            String suffix = "1".equals(enginetype)?".ts":".ks";

            deploy.getScripts().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + suffix));
        }
        return files;
    }
    
    /**
     * One ".card" file per card, named by the lower-cased card number.
     */
    public static List<DeployFile> getCardDeployFile(String... ids){
        List<DeployFile> files = new ArrayList<>(10);

        // 获取卡片
        DynamicObject[] objects = BusinessDataReader.load(ids,
            EntityMetadataCache
                .getDataEntityType(DeployCardBinder.class.getResource("/SystemEntity/CardEntity.xml")),
            false);
        for (DynamicObject o : objects) {
            DeployCard deploy = new DeployCard();
            deploy.getCards().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + ".card"));
        }
        return files;
    }
    
    /**
     * One ".sch" file per schema, named by the lower-cased schema number.
     */
    public static List<DeployFile> getSchemaDeployFile(String... ids){
        List<DeployFile> files = new ArrayList<>(10);

        // 获取schema
        DynamicObject[] objects = BusinessDataReader.load(ids,
            EntityMetadataCache.getDataEntityType(
                DeploySchemaBinder.class.getResource("/SystemEntity/SchemaEntity.xml")),
            false);
        for (DynamicObject o : objects) {
            DeploySchema deploy = new DeploySchema();
            deploy.getSchemas().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + ".sch"));
        }
        return files;
    }
    
    /**
     * Scenes use the SceneEntity.xml type but are wrapped in DeployScript packages, each named
     * "<number>_scene.ks" with the number lower-cased.
     */
    public static List<DeployFile> getSceneDeployFile(String... ids){
        List<DeployFile> files = new ArrayList<>(10);

        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/SceneEntity.xml")), false);
        for (DynamicObject o : objects) {
            DeployScript deploy = new DeployScript();

            deploy.getScripts().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + "_scene.ks"));
        }
        return files;
    }
	
    /**
     * The base file is "<source>_<target>_<id>.cr" and each language row adds
     * "<same>.<locale>.crx"; source a, target b and id 9 give "a_b_9.cr" and "a_b_9.zh_CN.crx".
     */
    public static List<DeployFile> getConvertRuleDeployFile(String id) {
        List<DeployFile> files = new ArrayList<>(10);
        DesignConvertRuleMeta designMeta =
                (DesignConvertRuleMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignConvertRuleMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.getDesignMetas().add(designMeta);
        String fileName = String.format("%s_%s_%s", designMeta.getSourceEntityNumber(), designMeta.getTargetEntityNumber(), id);
        deploy.setId(id);
        files.add(deploy.toDeployFile(fileName + ".cr"));

        List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class), id);
        for (Object fm : designFormMetaLs) {
            DesignMetaL fmL = (DesignMetaL) fm;

            deploy = new DeployMetadata();
            deploy.setId(id);
            deploy.getDesignMetas().add(fmL);
            files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".crx"));
        }
        return files;
    }

    /**
     * Same layout as getConvertRuleDeployFile, with ".wb" and ".wbx" suffixes for write-back
     * rules.
     */
    public static List<DeployFile> getWriteBackRuleDeployFile(String id) {
        List<DeployFile> files = new ArrayList<>(10);
        DesignWriteBackRuleMeta designMeta =
                (DesignWriteBackRuleMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.getDesignMetas().add(designMeta);
        String fileName = String.format("%s_%s_%s", designMeta.getSourceEntityNumber(), designMeta.getTargetEntityNumber(), id);
        deploy.setId(id);
        files.add(deploy.toDeployFile(fileName + ".wb"));

        List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class), id);
        for (Object fm : designFormMetaLs) {
            DesignMetaL fmL = (DesignMetaL) fm;

            deploy = new DeployMetadata();
            deploy.setId(id);
            deploy.getDesignMetas().add(fmL);
            files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".wbx"));
        }
        return files;
    }
    
    /**
     * Files are named by the meta's number; each language file appends the locale and the suffix
     * plus "x", so suffix "abc" gives "num.abc" and "num.zh_CN.abcx". A null language type
     * produces only the base file.
     */
    public static List<DeployFile> getCustMetadataDeployFile(String id, IDataEntityType designMetaType, IDataEntityType designMetaType_Lang, String fileSuffix) {
        List<DeployFile> files = new ArrayList<>(10);
        AbstractDesignMeta designMeta = (AbstractDesignMeta) BusinessDataReader.read(id, designMetaType, false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.getDesignMetas().add(designMeta);
        String fileName = designMeta.getNumber();
        deploy.setId(id);
        files.add(deploy.toDeployFile(fileName + "." + fileSuffix));

        if (designMetaType_Lang != null) {
            List<Object> designFormMetaLs = getLocale(designMetaType_Lang, id);
            for (Object fm : designFormMetaLs) {
                DesignMetaL fmL = (DesignMetaL) fm;

                deploy = new DeployMetadata();
                deploy.setId(id);
                deploy.getDesignMetas().add(fmL);
                files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + "." + fileSuffix + "x"));
            }
        }
        return files;
    }

	/**
	 * The base ".dym" package holds the form, plus the entity when the form id equals its entity
	 * id, with app and unit taken from the relation table. One ".dymx" package follows per form
	 * language row.
	 */
	public static List<DeployFile> getFormDeployFile(String id) {
		List<DeployFile> files = new ArrayList<>(10);
		DesignFormMeta designMeta = (DesignFormMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false);

		DeployMetadata deploy = new DeployMetadata();
		//取unitId和appId
		deploy.setBizappId(getAppIdFromUnitrel(id));
		deploy.setBizunitId(getUnitIdFromUnitrel(id));
		deploy.setMultilanguage(false); 
		deploy.getDesignMetas().add(designMeta);
		// The entity meta is read with the form's id, so a form whose entity id differs from its
		// own id ships without any entity meta.
		if(designMeta.getId().equals(designMeta.getEntityId()))
			deploy.getDesignMetas().add((DesignEntityMeta)BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), false));
		String masterId;
		// Forms of dev type "2" export their stored master id; every other form uses its own id as
		// master.
		if ("2".equals(designMeta.getDevType())) {
			masterId = designMeta.getMasterId();
		} else {
			masterId = id;
		}
		deploy.setMasterId(masterId);
		deploy.setId(id);
		deploy.setVersion(designMeta.getVersion());
		DeployFile deployFile =deploy.toDeployFile(designMeta.getNumber() + ".dym");
        // Only the base file carries the model type; the language files below do not set it.
        deployFile.setModelType(designMeta.getModelType());
		files.add(deployFile);

		List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignFormMetaL.class), id);
		
		Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
        if (designMeta.getId().equals(designMeta.getEntityId())) {
    	    List<Object> designEntityMetaLs = getLocale(OrmUtils.getDataEntityType(DesignEntityMetaL.class), id);
        		for (Object em : designEntityMetaLs) {
        			DesignMetaL am = (DesignMetaL) em;
        			// Entity language rows are keyed "id.locale", e.g. "f1.zh_CN", so each form
        			// language package can pick the entity row with the same id and locale.
        			designEntityMetaLMap.put(am.getId() + "."
                    + am.getLocaleId(), am);
        		}
        	}

		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setMasterId(masterId);
			deploy.setId(id);
			// The form version is the default; a form language row with a non-zero version of its
			// own overrides it for that package.
			deploy.setVersion(designMeta.getVersion());
			//设同版本同步，以子版本为准
			if(fmL instanceof DesignFormMetaL && ((DesignFormMetaL) fmL).getVersion()!=0)
				deploy.setVersion(((DesignFormMetaL) fmL).getVersion());
			deploy.getDesignMetas().add(fmL);
			AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "."
					+ fmL.getLocaleId());
			if (emL != null) {
				deploy.getDesignMetas().add(emL);
			}
			files.add(deploy.toDeployFile(designMeta.getNumber() + "." + fmL.getLocaleId() + ".dymx"));
		}
		return files;
	}
	
    /**
     * Same export as getFormDeployFile(String), but app and unit ids come from the caller instead
     * of the relation table.
     */
    public static List<DeployFile> getFormDeployFile(String id, String bizAppId, String unitId) {
        List<DeployFile> files = new ArrayList<>(10);
        DesignFormMeta designMeta = (DesignFormMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        // 取unitId和appId
        deploy.setBizappId(bizAppId);
        deploy.setBizunitId(unitId);
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designMeta);
        if (designMeta.getId().equals(designMeta.getEntityId()))
            deploy.getDesignMetas()
                .add((DesignEntityMeta)BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), false));
        String masterId;
        if ("2".equals(designMeta.getDevType())) {
            masterId = designMeta.getMasterId();
        } else {
            masterId = id;
        }
        deploy.setMasterId(masterId);
        deploy.setId(id);
        deploy.setVersion(designMeta.getVersion());
        DeployFile deployFile = deploy.toDeployFile(designMeta.getNumber() + ".dym");
        deployFile.setModelType(designMeta.getModelType());
        files.add(deployFile);

        List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignFormMetaL.class), id);

        Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
        if (designMeta.getId().equals(designMeta.getEntityId())) {
            List<Object> designEntityMetaLs = getLocale(OrmUtils.getDataEntityType(DesignEntityMetaL.class), id);
            for (Object em : designEntityMetaLs) {
                DesignMetaL am = (DesignMetaL)em;
                designEntityMetaLMap.put(am.getId() + "." + am.getLocaleId(), am);
            }
        }

        for (Object fm : designFormMetaLs) {
            DesignMetaL fmL = (DesignMetaL)fm;
            deploy = new DeployMetadata();
            deploy.setMasterId(masterId);
            deploy.setId(id);
            deploy.setVersion(designMeta.getVersion());
            // 设同版本同步，以子版本为准
            if (fmL instanceof DesignFormMetaL && ((DesignFormMetaL)fmL).getVersion() != 0)
                deploy.setVersion(((DesignFormMetaL)fmL).getVersion());
            deploy.getDesignMetas().add(fmL);
            AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "." + fmL.getLocaleId());
            if (emL != null) {
                deploy.getDesignMetas().add(emL);
            }
            files.add(deploy.toDeployFile(designMeta.getNumber() + "." + fmL.getLocaleId() + ".dymx"));
        }
        return files;
    }
	
	/**
     * 获取localeid多语言对象
     * @param designerMetaType 元数据类型
     * @param id 元数据id
     * @return
     */
	private static List<Object> getLocale(IDataEntityType designerMetaType, String id){
		// The column list is every simple property's non-blank alias joined with commas; aliases
		// FID, FLOCALEID and FDATA give "select FID,FLOCALEID,FDATA from <alias> where FId=?".
		String tableName = designerMetaType.getAlias();
		List<String> fieldNames = new ArrayList<>(10);

		for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true))
		{
			String fieldName = property.getAlias();
			if (StringUtils.isNotBlank(fieldName))
			{
				fieldNames.add(fieldName);
			}
		}

		String sql = String.format("select %s from %s where FId=? ", StringUtils.join(fieldNames.toArray(), ","),
			tableName);
		
        SqlParameter[] params = new SqlParameter[1];
        // The id is bound as a long when the primary key is BIGINT, so a non-numeric id then
        // throws NumberFormatException; otherwise it is bound as VARCHAR.
        if (designerMetaType.getPrimaryKey() != null && designerMetaType.getPrimaryKey().getDbType() == Types.BIGINT) {
            params[0] = new SqlParameter(":FId", Types.BIGINT, Long.valueOf(id));
        } else {
            params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
        }

		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>()
		{
			@Override
			public List<Object> handle(ResultSet rs) throws Exception
			{
				List<Object> objs = new ArrayList<>(10);
				while (rs.next())
				{
					Object obj = designerMetaType.createInstance();
					for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true))
					{
						// String properties use getString and primitive long properties use
						// getLong, so a SQL NULL there becomes 0; every other type takes
						// getObject.
						if(property.getPropertyType() == String.class){
							property.setValue(obj, rs.getString(property.getAlias()));
						}
						else if(property.getPropertyType() == long.class){
							property.setValue(obj, rs.getLong(property.getAlias()));
						}
						else{
							property.setValue(obj, rs.getObject(property.getAlias()));
						}
					}
					objs.add(obj);
				}
				return objs;
			}
		};

		// The query runs on the route of the type's own route key, not always on the meta route.
		List<Object> metas = DB.query(new DBRoute(designerMetaType.getDBRouteKey()), sql, params, action);
		
		//如果是 DesignMetaL，将语言标识以 _J 结尾的 JSON 资源关联到对应语言的元数据上
		if(metas.size() > 0 && DesignMetaL.class.isAssignableFrom(designerMetaType.createInstance().getClass())){
			Map<String,DesignMetaL> metaMaps = new LinkedHashMap<>(metas.size());
			Map<String,DesignMetaL> metaJsonMaps = new LinkedHashMap<>(metas.size());
			for (Object obj : metas) {
				if(obj instanceof DesignMetaL){
					String localeId = ((DesignMetaL) obj).getLocaleId(); 
					if (localeId != null && localeId.endsWith("_J")) {
						localeId = localeId.substring(0, localeId.length() - 2);
						metaJsonMaps.put(localeId, (DesignMetaL) obj);
						continue;
					} 
					metaMaps.put(localeId, (DesignMetaL) obj);
				}
			}
			
			for (Map.Entry<String,DesignMetaL> it : metaJsonMaps.entrySet()) {
				DesignMetaL xml = metaMaps.get(it.getKey());
				xml.setRefJsonRes(it.getValue());
			}
			return new ArrayList<>(metaMaps.values());

		}
		return DB.query(new DBRoute(designerMetaType.getDBRouteKey()), sql, params, action);
	}

	/**
	 * 获取全部的表单编码列表（表单页面）,包括形态类型
	 */
    @Deprecated
    public static Map<String, String> getAllFormNumbers() {
        // Returns number to model type for type '0' forms. Results go into a HashMap, so the SQL
        // ordering is not preserved.
        String sql = "SELECT " + FNUMBER_NO_COMMENT + ", FModelType from t_meta_formdesign WHERE FType='0' order by fnumber ";

        ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> list = new HashMap<>(16);
                while (rs.next()) {
                    list.put(rs.getString(FNUMBER_NO_COMMENT), rs.getString("FModelType"));
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sql, null, action);
    }

    @Deprecated
    public static List<BuildFormDesignMeta> getRebuildFormDesignMeta(List<String> formIds) {
        // This MetaRebuilder is built without an upgrade strategy, unlike the ones used for
        // deletion and version lookups.
        MetaRebuilder metaRebuilder = new MetaRebuilder(getAppGroup());
        return metaRebuilder.getRebuildFormDesignMeta(formIds);
    }

    public static void clearCache(List<BuildFormDesignMeta> metas) {

        // Each meta clears distributed, local and table caches by number and by id, then writes a
        // fresh version stamp, all without a transaction or lock.
        for (BuildFormDesignMeta meta : metas) {
            // 远端缓存
            MetaCacheUtils.removeDistributeCache(meta.getNumber());
            // The id-keyed entry under "entitynumber" is removed alongside the number-keyed entry,
            // so lookups from id to entity number are recomputed too.
            MetaCacheUtils.removeDistributeCache(meta.getId(), "entitynumber", 0);
            // 本地缓存
            EntityMetadataCache.removeDataEntityTypeLocalCache(meta.getNumber());
            // 数据库缓存
            if (!StringUtils.isBlank(meta.getTableName())) {
                DataEntityCacheManager cm = new DataEntityCacheManager(meta.getTableName());
                cm.removeByDt();
            }
            // Number "bill" clears the keys "bill", "bill_mob" and "bill_filter" in both the
            // distributed and the local form caches.
            String key = meta.getNumber();
            String mobKey = String.format("%s_mob", key);
            String filterKey = String.format("%s_filter", key);
            MetaCacheUtils.removeDistributeCache(new String[] {key, mobKey, filterKey});
            MetaCacheUtils.removeDistributeCache(meta.getId(), "formnumber", 0);
            // 本地缓存
            FormMetadataCache.removeLocalCache(key);
            FormMetadataCache.removeLocalCache(mobKey);
            FormMetadataCache.removeLocalCache(filterKey);
            // 版本号
            String cacheVerKey = CacheType.getCacheVersionKey(key);
            // 更新 key -> version，使其他节点的本地缓存失效
            MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));
        }

    }

    public static List<BuildFormDesignMeta> getAllRebuildFormDesignMeta() {
        MetaRebuilder metaRebuilder = new MetaRebuilder(getAppGroup());
        return metaRebuilder.getAllRebuildFormDesignMeta();
    }
    
    /**
     * Maps the FId, Fnumber, FModelType, FType and FMasterId columns by name into
     * BuildFormDesignMeta objects; the query must select all five of them.
     */
    private static List<BuildFormDesignMeta> queryBuildFormDesignMeta(SqlBuilder sqlBuilder) {
        ResultSetHandler<List<BuildFormDesignMeta>> action = new ResultSetHandler<List<BuildFormDesignMeta>>() {
            @Override
            public List<BuildFormDesignMeta> handle(ResultSet rs) throws Exception {
                List<BuildFormDesignMeta> list = new ArrayList<>(10);
                while (rs.next()) {
                    String modelType = rs.getString("FModelType");
                    BuildFormDesignMeta meta = new BuildFormDesignMeta();
                    meta.setId(rs.getString("FId"));
                    meta.setNumber(rs.getString(FNUMBER_NO_COMMENT));
                    meta.setModelType(modelType);
                    meta.setDevType(rs.getString("FType"));
                    meta.setMasterId(rs.getString("FMasterId"));
                    list.add(meta);
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sqlBuilder, action);
    }

    /**
     * types ["1","2"] with day "7" give "Ftype in (?,?) ... and FCREATEDATE >= ?", with the type
     * parameters first and the date parameter, now minus 7 days, last. A non-numeric day throws
     * NumberFormatException.
     */
    public static List<String> getAllExts(List<String> types, String day) {
        String sqlPre = "SELECT Fnumber from t_meta_formdesign WHERE Ftype in (";
        String sqlDiff = "";
        SqlParameter[] params = null;
        if (StringUtils.isNotBlank(day) && StringUtils.isNotEmpty(day)) {
            sqlDiff = " and FCREATEDATE >= ? ";
            params = new SqlParameter[1];
            Date now = new Date();
            int days = Integer.parseInt(day);
            days = 0 - days;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            calendar.add(Calendar.DAY_OF_YEAR, days);
            now = calendar.getTime();
            params[0] = new SqlParameter(":FCREATEDATE", Types.DATE, now);
        }
        String sqlEnd = ") and Fmodeltype in ('BaseFormModel','BillFormModel','MobileBillFormModel') " + sqlDiff
            + "order by fnumber";

        int dateParamCount = params == null ? 0 : params.length;
        SqlParameter[] allParams = new SqlParameter[types.size() + dateParamCount];
        StringBuilder curTypes = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            curTypes.append("?,");
            allParams[i] = new SqlParameter(":FType", Types.VARCHAR, types.get(i));
        }
        for (int i = 0; i < dateParamCount; i++) {
            allParams[types.size() + i] = params[i];
        }
        String sql = sqlPre + curTypes.toString().substring(0, curTypes.length() - 1) + sqlEnd;
        return queryExts(sql, allParams);
    }
    
    /**
     * Returns the Fnumber column of each row in query order; an empty list when nothing matches.
     */
    private static List<String> queryExts(String sql, Object[] dbParams) {
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    String number = rs.getString(FNUMBER_NO_COMMENT);
                    list.add(number);
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sql, dbParams, action);
    }
    
    /**
     * 获取云的部署文件
     * 
     * @param id
     *            云id
     * @return 云及其多语言的部署文件
     */
    public static List<DeployFile> getCloudDeployFile(String id) {
        // The base ".cld" file and one ".<locale>.cldx" file per language row, both named by the
        // lower-cased cloud number.
        List<DeployFile> files = new ArrayList<>(10);

        DesignCloudMeta designCloudMeta =
                (DesignCloudMeta)BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignCloudMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.setId(id);
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designCloudMeta);
        files.add(deploy.toDeployFile(designCloudMeta.getNumber().toLowerCase() + ".cld"));

        List<Object> designCloudMetaLs = getCloudLocale(OrmUtils.getDataEntityType(DesignCloudMetaL.class), id);
        for (Object obj : designCloudMetaLs) {
            DesignCloudMetaL designCloudMeteaL = (DesignCloudMetaL)obj;
            deploy = new DeployMetadata();
            deploy.setId(id);
            deploy.getDesignMetas().add(designCloudMeteaL);
            files.add(deploy.toDeployFile(designCloudMeta.getNumber().toLowerCase() + "."
                    + designCloudMeteaL.getLocaleId() + ".cldx"));
        }
        return files;
    }

    @Deprecated
    public static void deployCloudMetadata(String content) {
        // Deprecated name for deployCloud, with the same skipping rule for DeployCloudMetadata
        // content.
        deployCloud(content);
    }
    
    /**
     * 
     * @param content 元数据xml内容，为单个元数据部署包，根节点为DeployCloudMetadata时直接跳过，
     *            多元数据部署包不能使用该方法部署。
     */
    public static void deployCloud(String content) {
        // The XML is parsed only when the text contains "DeployCloudMetadata"; if that is the root
        // element, the method returns without writing anything. Malformed XML there raises
        // OrmException.
        if (content.contains("DeployCloudMetadata")) {
            SAXReader reader = SAXReaderUtil.getSAXReader();
            Reader strReader = new StringReader(content);
            try {
                Document doc = reader.read(strReader);
                String rooElementName = doc.getDocument().getRootElement().getName();
                // 云部署XML为DeployCloudMetadata
                if ("DeployCloudMetadata".equals(rooElementName)) {
                    return;
                }
            } catch (DocumentException ex) {
                throw new OrmException("Deserialize.DocumentException", ex.getMessage(), ex);
            }
        }
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);

        DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
        List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
        Long userId = null;

        // Delete and save run meta by meta in one required transaction. After it closes, the
        // preinsdata cache, the portal cache and, when a creator was seen, the cloud permission
        // cache are cleared.
        try (TXHandle h = TX.required()) {
            try {
                // Language cloud metas are removed through delFormMetadataLang and other metas by
                // id, then each is saved right away. The creator of the last cloud meta is kept
                // for the permission clear.
                for (AbstractDesignMeta dmeta : designDatas) {
                    IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
                    
                    if (dmeta instanceof DesignCloudMetaL) {
                        MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
                    } else {
                        BusinessDataWriter.delete(metadataType, new Object[] {dmeta.getId()});
                    }
                    BusinessDataWriter.save(metadataType, new Object[] {dmeta});
                    if (dmeta instanceof DesignCloudMeta) {
                        DesignCloudMeta designCloudMeta = (DesignCloudMeta)dmeta;
                        userId = designCloudMeta.getCreater();
                    }
                }
            } catch (KDException e) {
                // KDException is wrapped with the sQL code and the label DeployAppMetadata;
                // OrmException is rethrown unchanged.
                h.markRollback();
                throw new KDException(e, BosErrorCode.sQL,
                        String.format(ERROR_STR_SQL, e.getMessage(), "DeployAppMetadata"));
            } catch (OrmException e) {
                h.markRollback();
                throw e;
            }
        }

        // 清除预置数据缓存
        cleanPreinsdataCache();
        
        // 清除门户应用缓存
        cleanAllPortalAppCache();

        // 清除权限业务人员缓存
        if (userId != null) {
            // The permission clear only logs its failures, so the deploy still completes.
            clearUserCloudPermissionCache(userId);
        }
    }
    
    public static List<DeployFile> getAppDeployFile(String id) {
        
        // Reads the stored app and its language rows; getAppLocale reads the language table with a
        // fixed column list.
        DesignAppMeta designMeta =
                (DesignAppMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignAppMeta.class), false);
        
        List<Object> designAppMetaLs = getAppLocale(OrmUtils.getDataEntityType(DesignAppMetaL.class), id);
        return getAppDeployFile(designMeta, designAppMetaLs);
    }
    
    public static List<DeployFile> getAppDeployFile(AppMetadata appMeta) {
        List<Object> designAppMetaLs = new ArrayList<>();

        DesignAppMeta designAppMeta = null;
        // Converts the in-memory app into design metas through a writer for its model type, then
        // separates the app meta from its language metas. Without an app meta the helper returns
        // an empty list.
        MetadataWriter writer = new MetadataWriter(appMeta.getModelType());
        List<AbstractDesignMeta> appDesigners = writer.convertToDesignMeta(appMeta);
        for (AbstractDesignMeta abstractDesignMeta : appDesigners) {
            if (abstractDesignMeta instanceof DesignAppMetaL) {
                designAppMetaLs.add(abstractDesignMeta);
            } else if (abstractDesignMeta instanceof DesignAppMeta) {
                designAppMeta = (DesignAppMeta)abstractDesignMeta;
            }
        }

        return getAppDeployFile(designAppMeta, designAppMetaLs);
    }

    private static List<DeployFile> getAppDeployFile(DesignAppMeta designMeta, List<Object> designAppMetaLs) {

        // A null app meta logs a warning and yields an empty list, not null.
        if (designMeta == null) {
            log.warn("kd.bos.metadata.dao.MetadataDao.getAppDeployFile(DesignAppMeta,List<java.lang.Object>)，DesignAppMeta参数为空");
            return new ArrayList<>(0);
        }
        String id = designMeta.getId();
        List<DeployFile> files = new ArrayList<>(10);
        DeployAppMetadata deploy = new DeployAppMetadata();
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designMeta);
        String masterId;
        // Dev type "2" exports the stored master id; any other app uses its own id as master.
        if ("2".equals(designMeta.getDevType())) {
            masterId = designMeta.getMasterId();
        } else {
            masterId = id;
        }
        deploy.setMasterId(masterId);
        deploy.setId(id);
        deploy.setVersion(designMeta.getVersion());
        // App number "MyApp" gives "myapp.app" and, per language row, e.g. "myapp.zh_CN.appx".
        files.add(deploy.toDeployFile(designMeta.getNumber().toLowerCase() + ".app"));

        for (Object fm : designAppMetaLs) {
            DesignMetaL fmL = (DesignMetaL)fm;
            deploy = new DeployAppMetadata();
            deploy.setMasterId(masterId);
            deploy.setId(id);
            deploy.setVersion(designMeta.getVersion());
            deploy.getDesignMetas().add(fmL);
            files.add(deploy.toDeployFile(
                    designMeta.getNumber().toLowerCase() + "." + fmL.getLocaleId() + ".appx"));
        }
        return files;
    }
    
    private static List<Object> getAppLocale(IDataEntityType designerMetaType, String id) {
        String tableName = designerMetaType.getAlias();
        // The column list is fixed and includes FDATA, the id is always bound as VARCHAR, and the
        // query always runs on the meta route. String properties use getString; everything else
        // uses getObject.
        String sql = String.format("select FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION,FDATA from %s where FId=? ", tableName);
        SqlParameter[] params = { new SqlParameter(":FId", Types.VARCHAR, id) };

        ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                List<Object> objs = new ArrayList<>(10);
                while (rs.next()) {
                    Object obj = designerMetaType.createInstance();
                    for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
                        if (property.getPropertyType() == String.class) {
                            property.setValue(obj, rs.getString(property.getAlias()));
                        } else {
                            property.setValue(obj, rs.getObject(property.getAlias()));
                        }
                    }
                    objs.add(obj);
                }
                return objs;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    private static List<Object> getCloudLocale(IDataEntityType designerMetaType, String id) {
        String tableName = designerMetaType.getAlias();
        // Like getAppLocale but without FDATA, and every property is set from getObject.
        String sql = String.format(
                "select FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION from %s where FId=? ",
                tableName);
        SqlParameter[] params = {new SqlParameter(":FId", Types.VARCHAR, id)};

        ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                List<Object> objs = new ArrayList<>(10);
                while (rs.next()) {
                    Object obj = designerMetaType.createInstance();
                    for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
                            property.setValue(obj, rs.getObject(property.getAlias()));
                    }
                    objs.add(obj);
                }
                return objs;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Builds the same packages as getFormDeployFile(String) from objects already in memory. It
     * returns null, not an empty list, when the form meta is null, and adds the entity only when
     * the ids match and the entity is non-null.
     */
    public static List<DeployFile> getFormDeployFile(DesignFormMeta designFormMeta, DesignEntityMeta designEntityMeta, List<Object> designFormMetaLs, List<Object> designEntityMetaLs) {
        
        if (designFormMeta == null) {
            return null;
        }
        String id = designFormMeta.getId();
        List<DeployFile> files = new ArrayList<>(10);

        DeployMetadata deploy = new DeployMetadata();

        // 取unitId和appId
        deploy.setBizappId(getAppIdFromUnitrel(id));
        deploy.setBizunitId(getUnitIdFromUnitrel(id));
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designFormMeta);
        if (designFormMeta.getId().equals(designFormMeta.getEntityId()) && designEntityMeta != null) {
            deploy.getDesignMetas().add(designEntityMeta);
        }
        String masterId;
        if ("2".equals(designFormMeta.getDevType())) {
            masterId = designFormMeta.getMasterId();
        } else {
            masterId = id;
        }

        deploy.setMasterId(masterId);
        deploy.setId(id);
        deploy.setVersion(designFormMeta.getVersion());
        files.add(deploy.toDeployFile(designFormMeta.getNumber() + ".dym"));

        Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
        if (designFormMeta.getId().equals(designFormMeta.getEntityId()) && designEntityMetaLs != null) {
            for (Object em : designEntityMetaLs) {
                DesignMetaL am = (DesignMetaL)em;
                designEntityMetaLMap.put(am.getId() + "."
                        + am.getLocaleId(), am);
            }
        }
        for (Object fm : designFormMetaLs) {
            DesignMetaL fmL = (DesignMetaL)fm;
            // A language row with version 0 has the form's version written into the row itself;
            // any other row keeps its own version for its package. Form 5 with row 0 gives 5 in
            // both places, and a row with 7 gives package version 7.
            long version = designFormMeta.getVersion();
            
            if(fmL instanceof DesignFormMetaL && ((DesignFormMetaL) fmL).getVersion()==0) ((DesignFormMetaL) fmL).setVersion(version);
            else
                version = ((DesignFormMetaL) fmL).getVersion();
            deploy = new DeployMetadata();
            deploy.setMasterId(masterId);
            deploy.setId(id);
            deploy.setVersion(version);
            deploy.getDesignMetas().add(fmL);
            AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "."
                    + fmL.getLocaleId());
            if (emL != null) {
                deploy.getDesignMetas().add(emL);
            }
            files.add(deploy.toDeployFile(designFormMeta.getNumber() + "." + fmL.getLocaleId() + ".dymx"));
        }
        return files;
    }
    
	/**
	 * Early-warning exports are delegated entirely to the IEarlyWarnProxy service.
	 */
	public static List<DeployFile> getEarlyWarnDeployFile(String id){
		IEarlyWarnProxy earlyWarnService = ServiceFactory.getService(IEarlyWarnProxy.class);
		return earlyWarnService.getEarlyWarnDeployFile(id);
	}
	
	public static List<String> getIdByVerDiff(List<String> formIds){ 
	    IDataEntityType dt = getDataEntityType(DesignFormMeta.class);
        final SqlBuilder sqlBuilder = new SqlBuilder();
        // Selects the given ids plus every type '2' row whose master is one of them, so each
        // master can be grouped with the extensions that point to it.
        sqlBuilder
                .append("SELECT FID, FISV, FVERSION, FMASTERID, FTYPE, FNUMBER from ", new Object[0])
                .append(dt.getAlias(), new Object[0]).append(" WHERE ", new Object[0])
                .appendIn("FID", formIds.toArray()).append(" OR (", new Object[0]).appendIn("FMasterId", formIds.toArray()).append(" and FType = '2')",
            new Object[0]);
        Map<String, List<Object[]>> map = DB.query(DBRoute.meta, sqlBuilder, new ResultSetHandler<Map<String, List<Object[]>>>() {
            @Override
            public Map<String, List<Object[]>> handle(ResultSet rs) throws Exception {
                Map<String, List<Object[]>> metaMap = new HashMap<>();
                while (rs.next()) {
                    String masterId = rs.getString(4);
                    String id = rs.getString(1);
                    String type = rs.getString(5);
                    String key;
                    // Type "2" rows are grouped under their master id and all other rows under
                    // their own id, so a master and its extensions share one group.
                    if ("2".equals(type)) {
                        key = masterId;
                    } else {
                        key = id;
                    }

                    List<Object[]> list = metaMap.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        metaMap.put(key, list);
                    }
                    String isv = rs.getString(2);
                    long ver = rs.getLong(3);
                    String number = rs.getString(6);
                    Object[] v = new Object[] {id, isv, ver, masterId, type, number};
                    list.add(v);
                }

                return metaMap;
            }
        });

        Map<String, String> numberIdMap = new HashMap<>();
        List<String> metaNumbers = new ArrayList<>();
        Map<String, String> designMetaVersions = new HashMap<>(16);
        // Each group sums its versions, and the number is taken only from the row whose id equals
        // the group key. A group whose master row was not selected therefore has no number and is
        // never compared.
        for (Map.Entry<String, List<Object[]>> entry : map.entrySet()) {
            String metaId = entry.getKey();
            long totalVer = 0;
            for (Object[] v : entry.getValue()) {
                String id = (String)v[0];
                String number = v[5].toString();
                if(metaId.equals(id)){
                    numberIdMap.put(number, id);
                    metaNumbers.add(number);
                }
                long ver = (Long)v[2];
                totalVer += ver;
            }

            // The version string has the same platform.total.time shape as buildRuntimeVersion
            // produces, so compareRuntimeVersion can compare the two.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
            String version = String.format("%s.%s.%s", BOSRuntime.getVersion(), totalVer, sdf.format(new Date()));
            designMetaVersions.put(metaId, version);
        }

        // An id is reported when its runtime version is missing or older; for example, a design
        // total of 17 against a stored core of 15 returns false and adds the id.
        Map<String, String> oldVerMap = getRuntimeMetaVersion(metaNumbers);
        List<String> diffIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : numberIdMap.entrySet()) {
            String number = entry.getKey();
            String id = entry.getValue();
            
            String ver = designMetaVersions.get(id);
            String oldVer = oldVerMap.get(number);
            if (!compareRuntimeVersion(ver, oldVer)) {
                diffIds.add(id);
            }
        }
        return diffIds;
	}
	
	public static String buildRuntimeVersion(String masterId) {
	    IDataEntityType dt = getDataEntityType(DesignFormMeta.class);
        String sql = String.format("SELECT FID, FISV, FVERSION, FTYPE from %s WHERE FID = ? OR (FMasterId = ? and FType = '2') ", dt.getAlias());
        Object[] params = new Object[] {masterId, masterId};

        List<Object[]> list = DB.query(DBRoute.meta, sql,params,new ResultSetHandler<List<Object[]>>() {
            @Override
            public List<Object[]> handle(ResultSet rs) throws Exception {
                List<Object[]> list = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString(1);
                    String isv = rs.getString(2);
                    long ver = rs.getLong(3);
                    String type = rs.getString(4);
                    Object[] v = new Object[] {id, isv, ver, type};
                    list.add(v);
                }

                return list;
            }
        });

        // Rows with versions 10, 3 and 4 give total 17, so the result is the platform version,
        // ".17." and the current time.
        long totalVer = 0;
        for (Object[] v : list) {
            String id = (String)v[0];
            // The check uses the row of the requested id itself; only that row, not its
            // extensions, can make the result null.
            if (masterId.equals(id) && "2".equals(v[3])) {
                // 是扩展的入口版本，不动态合并
                return null;
            }
            long ver = (Long)v[2];
            totalVer += ver;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return String.format("%s.%s.%s", BOSRuntime.getVersion(), totalVer, sdf.format(new Date()));
    }
	
	/**
	 * 批量获取运行时元数据的版本号
	 * @param numbers
	 * @return
	 */
	@Deprecated
	public static Map<String, String> getRuntimeMetaVersion(List<String> numbers) {
	    if(numbers==null || numbers.isEmpty() ) {
	        return new HashMap<>();
	    }
        MetaRebuilder mr = new MetaRebuilder(getAppGroup(), new StandUpgradeStrategy());
        
        return mr.getRuntimeMetaVersion(numbers);
	
	}
	
    /**
     * @param ver1 版本号1
     * @param ver2 版本号2
     * @return Return 当ver1<=ver2时返回true，当ver1>ver2时，返回false
     */
	public static boolean compareRuntimeVersion(String ver1, String ver2) {
	    
	    // A blank version on either side returns false, which callers treat as needing a rebuild.
	    if (StringUtils.isBlank(ver1) || StringUtils.isBlank(ver2)) {
	        return false;
	    }
	    int bosVerLength = BOSRuntime.getVersion().length();
        // 截取版本号去掉{bos版本号}，取不带bos版本号的主部分。
        int ind1= ver1.lastIndexOf('.');
        // The core is the text between the platform version plus its dot and the last dot. With a
        // 3-character platform version P, "P.17.<time>" gives core "17", because the time pattern
        // has no dots.
        String ver1core = ver1.substring(bosVerLength + 1, ind1);
        int ind2= ver2.lastIndexOf('.');
        // A second version with no dot after the platform prefix is too short to hold a total,
        // so the answer is false.
        if (ind2 <= bosVerLength) {
            return false;
        }
        // Platform prefixes are compared as strings of the current platform version's length. An
        // older prefix in ver1 returns true and a newer one returns false before the cores are
        // compared.
        String bosver1 = ver1.substring(0, bosVerLength);
        String bosver2 = ver2.substring(0, bosVerLength);
        
        // 先比较bos版本
        int comp = bosver1.compareTo(bosver2); 
        if (comp < 0) {
            return true;
        }
        if (comp > 0) {
            return false;
        }
        // bos版本相同的情况下，比较版本的主部分
        String ver2core = ver2.substring(bosVerLength + 1, ind2);
        // Numeric cores compare as longs, so 17 against 20 returns true and 20 against 17 returns
        // false. A numeric ver1 core against a non-numeric ver2 core returns false; any other pair
        // compares as strings, and < 1 means equal or smaller.
        if (StringUtils.isNumeric(ver1core) && StringUtils.isNumeric(ver2core)) {
            return Long.valueOf(ver1core).compareTo(Long.valueOf(ver2core)) <= 0;
        } else if (StringUtils.isNumeric(ver1core) && !StringUtils.isNumeric(ver2core)) {
            return false; // 入参为数字版本、当前为非数字版本时，视为入参版本较大
        } else {
            return ver1core.compareTo(ver2core) < 1; // 按字符串比较版本主部分
        }
    }
	
	 /**
	  * Returns term key, then locale, then text. The ids are the inherited ids followed by the
	  * given id, so for the same key and locale a later id overwrites an earlier one, and the
	  * record's own terms win over inherited ones.
	  */
	 public static Map<String,Map<String, Object>>  loadFullMetaTerm(IDataEntityType designerMetaType,String id,String[] inheritIds) {
		  List<String> ids = new ArrayList<>();
		  if (inheritIds != null && inheritIds.length > 0) {
			  for (String i : inheritIds) {
					ids.add(i);
			}
		  }
		  ids.add(id);
		  StringBuilder inSql = new StringBuilder(22 * ids.size());
		  // One placeholder per id; three ids give "?,?,?", bound in order by the SqlBuilder
		  // below.
		  inSql.append("?");
		  for (int i = 1; i < ids.size(); i++) {
			inSql.append(",").append("?");
		  }
	      String sql = String.format("select fid,flocaleid, fdata from " + designerMetaType.getAlias() + "_Term where  %1$s in (%2$s)",
				"fid", inSql);
		  SqlBuilder sbBuilder = new SqlBuilder();
		  sbBuilder.append(sql, ids.toArray());
		  Map<String, LocaleString> res = DB.query(DBRoute.meta, sbBuilder, rs -> {
			Map<String, LocaleString> result = new HashMap<>();
			while (rs.next()) {
				String v = rs.getString("fdata");
				String localid = rs.getString("flocaleid");
				// Rows are grouped by fid into a LocaleString of locale to JSON text; several
				// locales of one id go into the same LocaleString.
				if (result.get(rs.getString("fid")) == null) {
					LocaleString localeString = new LocaleString();
					localeString.put(localid, v);
					result.put(rs.getString("fid"), localeString);
				} else {

					LocaleString localeString = result.get(rs.getString("fid"));
					localeString.put(localid, v);
				}

			}
			return result;
		});
		Map<String,Map<String, Object>> result=new HashMap<>();
		// A parent with {"k":"A"} and the id itself with {"k":"B"} in zh_CN give {"k": {"zh_CN":
		// "B"}}. Blank texts are skipped, so they never overwrite an inherited value.
		for (String i : ids) {
			LocaleString data=res.get(i);
			if (data!=null &&  !data.isEmpty()) {
				 for (Map.Entry<String, String> row : data.entrySet()) {
					Map<String, String> localeData=SerializationUtils.fromJsonString(row.getValue(), Map.class);
						for (Map.Entry<String, String> r : localeData.entrySet()) {
							if (StringUtils.isBlank(r.getValue())) {
								continue;
							}
								if (result.containsKey(r.getKey())) {
									result.get(r.getKey()).put(row.getKey(), r.getValue());
								} else {
									Map<String, Object> localeString = new HashMap<>();
									localeString.put(row.getKey(), r.getValue());
									result.put(r.getKey(), localeString);
								}
						}
				}
			}
		}
	    return result;
	 }
	 
	 /**
	  * The design meta is read through an unbound reader only to obtain its inheritance path; a
	  * path "a,b" makes the ids a, b and then id.
	  */
	 public static Map<String,Map<String, Object>> loadFullMetaTerm(IDataEntityType designerMetaType,String id) {
		  MetadataReader reader = new MetadataReader();
		  AbstractMetadata meta=	reader.readMetaForMetadataDao(id, designerMetaType, false, false);
		  String inheritPath=meta.getInheritPath();
		  String[] inheritIds=null;
	       if (StringUtils.isNotBlank(inheritPath)) {
		        inheritIds=	inheritPath.split(",");
			}  
	       return loadFullMetaTerm(designerMetaType, id, inheritIds);
	}
	 
	 /**
	  * Reads a single locale. Parent ids are added only when includeParentRes is true, and each
	  * row's JSON map is merged with putAll in result order, so a duplicate key takes the value
	  * from whichever row the database returned last.
	  */
	 public static Map<String, String> loadMetaTermByLang(IDataEntityType designerMetaType, String id, Lang lang, boolean includeParentRes) {
		  List<String> idStrings = new ArrayList<>();
		  if (includeParentRes) {
			  MetadataReader reader = new MetadataReader();
			  AbstractMetadata meta=	reader.readMetaForMetadataDao(id, designerMetaType, false, false);
			  String inheritPath=meta.getInheritPath();
		       if (StringUtils.isNotBlank(inheritPath)) {
				idStrings.addAll(Arrays.asList(inheritPath.split(",")));
			}
		}
		  idStrings.add(id);
		  // The locale is bound as a parameter and the fid list is appended as an IN clause after
		  // the trailing "and".
		  String sql = "select flocaleid, fdata from " + designerMetaType.getAlias() + "_Term where flocaleid = ?  and ";
		  SqlBuilder sbBuilder = new SqlBuilder();
		  SqlParameter localeParam = new SqlParameter(":flocaleid", Types.VARCHAR, lang.toString());
		  sbBuilder.append(sql, localeParam).appendIn("fid", idStrings.toArray());
		  return DB.query(DBRoute.meta, sbBuilder, rs -> {
					Map<String, String> result = new HashMap<>();
					while (rs.next()) {
						String v = rs.getString("fdata");
						Map<String, String> res = SerializationUtils.fromJsonString(v, Map.class);
						if (res != null)
							result.putAll(res);
					}
					return result;
				});
	 }
	 
	 /**
	  * Design read for any entity type, with the same group-bound first attempt and unbound gray
	  * fallback as readGroupMeta.
	  */
	 public static AbstractMetadata readMeta(String id, IDataEntityType designerMetaType) {
	   MetadataReader reader = getMetadataReader();
	
	   AbstractMetadata metadata = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
	   if(metadata == null && isGrayGroup()){
	       reader = new MetadataReader();
	       metadata = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
	   }
        return metadata;
    }
	 
	 /**
	  * The reader bound to the current app group, used for the first attempt of every fallback
	  * lookup; fallback attempts create unbound readers directly.
	  */
	 private static MetadataReader getMetadataReader() {
	     MetadataReader reader = new MetadataReader();
	     reader.setAppGroup(getAppGroup());
	    return reader;        
	 }

    /**
     * The writer for a model type is bound to the current app group, so rebuilt runtime metadata
     * is written to the group's tables.
     */
    private static MetadataWriter getMetadataWriter(String modelType ) {
        MetadataWriter metadataWriter = new MetadataWriter(modelType);
        metadataWriter.setAppGroup(getAppGroup());
        return metadataWriter;
    }
    
    private static AbstractMetadata readGroupMeta(String id, Class<?> designMetaClass, boolean runtime) {
        return readGroupMeta(id, designMetaClass, runtime, false);
    }
    
    /**
     * The first attempt uses the gray-aware entity type; the fallback uses OrmUtils' type
     * directly, so it reads the base tables with an unbound reader.
     */
    private static AbstractMetadata readGroupMeta(String id, Class<?> designMetaClass, boolean runtime, boolean isBaseMeta) {
        MetadataReader reader = getMetadataReader();
        AbstractMetadata metadata = reader.readMetaForMetadataDao(id, getDataEntityType(designMetaClass), runtime, isBaseMeta);
        if(metadata == null && isGrayGroup()){
            reader = new MetadataReader();
            metadata = reader.readMetaForMetadataDao(id, OrmUtils.getDataEntityType(designMetaClass), runtime, isBaseMeta);
        }
        return metadata;
    }

    /**
     * In a gray group the type is cloned before its alias is switched to the group's table name,
     * so the instance returned by OrmUtils keeps its base alias. A failed clone becomes
     * KDException with the bOS code.
     */
    private static IDataEntityType getDataEntityType(Class<?> cls) {
        IDataEntityType dataEntityType = OrmUtils.getDataEntityType(cls);
        if (isGrayGroup()) {
            IDataEntityType det;
            try {
                det = (IDataEntityType) dataEntityType.clone();
            } catch (CloneNotSupportedException e) {
                throw new KDException(e, BosErrorCode.bOS, e.getMessage());
            }
            det.setAlias(AppGroupUtils.getCurrentAppGroupTableName(det.getAlias()));
            return det;
        }
        return dataEntityType;
    }

    /**
     * Maps locale to version for a form's language rows. Blank locales are skipped, and a NULL
     * version is read as 0 by getLong.
     */
    public static Map<String, Long> getLocaleVersionMap(String id) {
        String sql = String.format("select FLOCALEID,FVERSION from %s where FId = ? ", T_META_FORMDESIN_L);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, id);

        ResultSetHandler<Map<String, Long>> action = new ResultSetHandler<Map<String, Long>>() {
            @Override
            public Map<String, Long> handle(ResultSet rs) throws Exception {
                Map<String, Long> localeVersionMap = new HashMap<>(16);
                while (rs.next()) {
                    String localeId = rs.getString("FLOCALEID");
                    Long version = rs.getLong("FVERSION");
                    if (StringUtils.isNotBlank(localeId)) {
                        localeVersionMap.put(localeId, version);
                    }
                }
                return localeVersionMap;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    /**
     * 检查运行时元数据是否存在
     * 
     * @param id
     * @return boolean
     */
    private static boolean checkMetaDataExist(String id) {
        // Counts only rows of the Version runtime type, which is how a waiting thread in
        // rebuildRuntimeMetaById confirms that the lock holder produced runtime metadata.
        String sql = "select count(1) from t_meta_form where FID = ? and FTYPE = ?";
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(FID, Types.VARCHAR, id);
        params[1] = new SqlParameter(FTYPE, Types.SMALLINT, RuntimeMetaType.Version.getValue());

        ResultSetHandler<Boolean> callBackHanlder = rs -> {

            try {
                if (rs.next()) {
                    int count = rs.getInt(1);
                    return count > 0;
                }
            } catch (SQLException e) {
               throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_S, e.getMessage()));
            }
            return false;
        };
        return DB.query(DBRoute.meta, sql, params, callBackHanlder);
    }
    private static boolean isGrayGroup(){
        return AppGroupUtils.isGrayGroup();
    }
    
    private static String getAppGroup(){
        return AppGroupUtils.getCurrentAppGroup();
    }
    
    /**
     * Group g1 and account 100 give "AppMetadata_g1_100".
     */
    private static String getCacheKey(String key, String number) {
        return String.format("%s_%s_%s", key, getAppGroup(), number);
    }
    
    /**
     * Builds a deploy package for a form from its stored design rows, with content from the
     * extension record layered over them; the master id follows the same dev type "2" rule as the
     * form exports.
     */
    public static DeployMetadata getBizObjExtMetadata(String formId) {
        DesignFormMeta designMeta =
                (DesignFormMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class), false);

        BizObjExtMeta bizObjExtMeta =
                (BizObjExtMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(BizObjExtMeta.class), false);

        // 设置DesignFormMeta的内容为最新内容
        if (!("3".equals(bizObjExtMeta.getStatus()))) {
            // Unless the extension status is "3", non-blank form data from the extension replaces
            // the form XML and modifier. A modify date, when present, sets both the date and the
            // version as its epoch milliseconds.
            if (StringUtils.isNotBlank(bizObjExtMeta.getFormdata())) {
                designMeta.setDataXml(bizObjExtMeta.getFormdata());
                designMeta.setModifierId(String.valueOf(bizObjExtMeta.getModifierId()));
                if (null != bizObjExtMeta.getModifyDate()) {
                    designMeta.setModifyDate(bizObjExtMeta.getModifyDate());
                    designMeta.setVersion(bizObjExtMeta.getModifyDate().getTime());
                }
            }
        }

        DeployMetadata deploy = new DeployMetadata();
        // 取unitId和appId
        deploy.setBizappId(bizObjExtMeta.getBizAppId());
        deploy.setBizunitId(getUnitIdFromUnitrel(formId));
        deploy.setMultilanguage(false);
        deploy.getDesignMetas().add(designMeta);
        if (designMeta.getId().equals(designMeta.getEntityId())) {
            DesignEntityMeta designEntityMeta =
                    (DesignEntityMeta)BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignEntityMeta.class), false);
            // The same status rule applies to the entity, but only its XML and modify date are
            // replaced, not its version.
            if (!("3".equals(bizObjExtMeta.getStatus()))) {
                if (StringUtils.isNotBlank(bizObjExtMeta.getEntitydata())) {
                    designEntityMeta.setDataXml(bizObjExtMeta.getEntitydata());
                    designEntityMeta.setModifyDate(bizObjExtMeta.getModifyDate());
                }
            }
            deploy.getDesignMetas().add(designEntityMeta);
        }
        String masterId;
        if ("2".equals(designMeta.getDevType())) {
            masterId = designMeta.getMasterId();
        } else {
            masterId = formId;
        }
        deploy.setMasterId(masterId);
        deploy.setId(formId);
        deploy.setVersion(designMeta.getVersion());
        return deploy;
    }
    
    /**
     * Failures are logged rather than thrown, so a cloud deploy that already committed is not
     * reported as failed.
     */
    private static void clearUserCloudPermissionCache(Long userId) {
        try {
            IDevService devService = ServiceFactory.getService(IDevService.class);
            devService.clearUserCloudPermission(userId);
        } catch (Exception e) {
            log.error("deploy cloud meta,clear user cloud permission error", e);
        }
    }
    
    /**
     * Failures are logged rather than thrown, so an app deploy that already committed is not
     * reported as failed.
     */
    private static void clearUserAppPermissionCache(Long userId) {
        try {
            IDevService devService = ServiceFactory.getService(IDevService.class);
            devService.clearUserAppPermission(userId);
        } catch (Exception e) {
            log.error("deploy app meta,clear user app permission error", e);
        }
    }
    
    /**
     * A blank id returns at once. A missing app id is looked up in the relation table, and the
     * form cache is cleared under the master app's number; any failure is only logged.
     */
    public static void clearLangResourceCache(String id, String appId) {
        if (StringUtils.isBlank(id)) {
            return;
        }
        try {
            if (StringUtils.isBlank(appId)) {
                appId = getAppIdByFormId(id);
            }
            if (StringUtils.isBlank(appId)) {
                log.warn("clearLangResourceCache error, appId(formId:{}) is null", id);
                return;
            }
            AppInfo appInfo = getMasterAppInfo(appId);
            String appNumber = appInfo.getNumber();
            if (StringUtils.isNotBlank(appNumber)) {
                MetadataResourceFactory.getResourceProvider().clearFormCache(appNumber, id);
            }
        } catch (Exception e) {
            log.error("clearLangResourceCache error", e);
        }
    }
}
