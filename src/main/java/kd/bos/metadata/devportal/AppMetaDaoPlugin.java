/*
 * Rebuilds an app's runtime rows (app, menu, their per-language rows and pinyin spell entries)
 * from its design metadata. saveRuntimeMeta first re-saves child apps through AppWriter and loads
 * the master design. Then, inside a new transaction, it deletes the app's runtime rows under both
 * its previous and current number and inserts freshly built ones. Caches are cleaned only after
 * that transaction closes. Every read and write goes through the shared appGroup and
 * upgradeStrategy fields, which choose gray-suffixed or upgrade tables. Form numbers and names are
 * batch-loaded per app, with per-id fallbacks that retry against the default group.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.Base39Coder;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.PinYinUtil;

/**
 * Set appGroup and upgradeStrategy before calling saveRuntimeMeta, because every table name,
 * entity type and reader built here is derived from those two fields.
 */
public class AppMetaDaoPlugin implements IMetadataDaoPlugIn {
   protected static final String T_META_APPRUNTIME_STR = "T_META_APPRUNTIME";
   protected static final String T_META_MENURUNTIME_STR = "T_META_MENURUNTIME";
   private static final String FORMDESIGN_TABLE = "T_META_FORMDESIGN";
   private static final String CACHEKEY_FORMNUMBER = "formnumber";
   /**
    * Format template: %s receives an already-resolved table name, and callers append the WHERE
    * clause themselves.
    */
   protected static final String DELETE_FROM = "DELETE FROM %s ";
   protected static final String SELECT_FID_FROM_S_WHERE_FAPPID = "SELECT FID FROM %s WHERE FAPPID ";
   /**
    * The first %s is the whitelist table and the second is a flag column suffix, so type
    * "isapphelper" tests column Fisapphelper for the value '1'.
    */
   private static final String SELECT_1_FROM_S_WHERE_FBIZAPPID_AND_F_S_1 = "select 1 from %s where FBIZAPPID = ? AND F%s = '1'";
   /**
    * Null, blank or "defaultGroup" means the base tables; any other value is a gray group, and
    * getTableName appends it to table names as a suffix.
    */
   private String appGroup;
   /**
    * Passed to UpgradeHelper for table resolution. A PRE_UPGRADE type selects
    * AppPreUpgradeMetaReader, and a PreUpgradeStrategy instance turns off the distributed
    * form-number cache in getNumberById.
    */
   private UpgradeStrategy upgradeStrategy;
   private static final String APPREBUILD_MENU_BATCHSIZE = "apprebuild.menusize";
   /**
    * Read once at class load from the system property apprebuild.menusize, defaulting to 9, and
    * used to chunk menu language rows on save; a non-numeric value makes class initialization fail
    * with NumberFormatException.
    */
   private static final int BATCH_SIZE = Integer.parseInt(System.getProperty("apprebuild.menusize", "9"));

   public AppMetaDaoPlugin() {
   }

   public String getAppGroup() {
      return this.appGroup;
   }

   public void setAppGroup(String appGroup) {
      this.appGroup = appGroup;
   }

   public UpgradeStrategy getUpgradeStrategy() {
      return this.upgradeStrategy;
   }

   public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
      this.upgradeStrategy = upgradeStrategy;
   }

   /**
    * Reads FNUMBER from the cloud table resolved while ignoring the gray group, and returns null
    * when no row matches; saveRuntimeMeta then stores " " in its place.
    */
   private String getCloudNumberById(String id) {
      String tableName = UpgradeHelper.getTableNameIgnoreGray("T_META_BIZCLOUD", this.upgradeStrategy, this.appGroup);
      String sql = String.format("select FNUMBER from %s where FID = ? ", tableName);
      SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FID", Types.VARCHAR, id)};
      ResultSetHandler<String> action = (rs) -> {
         return rs.next() ? rs.getString("FNUMBER") : null;
      };
      return DB.query(DBRoute.meta, sql, params, action);
   }

   /**
    * Hook for the list of app metadata to turn into runtime rows. By default it returns just the
    * master design, loaded with flag true; saveRuntimeMeta throws if an override returns an empty
    * list.
    */
   protected List<AbstractMetadata> buildRuntimeMetaList(AppDesignMetaReader reader, String appMasterId, String currentMetaId) {
      List<AbstractMetadata> list = new ArrayList();
      list.add(reader.loadMeta(appMasterId, true));
      return list;
   }

   /**
    * Loads the existing runtime row by app id through the upgrade-aware entity type. It returns
    * null when none exists, in which case saveRuntimeMeta treats the current number as the old
    * one.
    */
   protected AppRuntimeMeta getAppRuntimeMeta(AppMetadata appRuntimeMetadata, String id) {
      String[] ids = new String[]{id};
      IDataEntityType dataEntityType = this.getUpgradeDataEntityType(OrmUtils.getDataEntityType(AppRuntimeMeta.class));
      Object[] datas = BusinessDataReader.load(ids, dataEntityType);
      if (datas.length > 0) {
         return (AppRuntimeMeta)datas[0];
      } else {
         return null;
      }
   }

   /**
    * The numbers passed are the old and new app numbers, so a renamed app leaves no rows under
    * either number. Language rows are removed before the main rows.
    */
   protected void deleteAppRuntimeMeta(AppMetadata appRuntimeMetadata, String... numbers) {
      SqlBuilder deleteLangSql = new SqlBuilder();
      deleteLangSql.appendIn(String.format("DELETE FROM %s ", this.getUpgradeTableName("T_META_APPRUNTIME_L")) + " WHERE FAPPID ", numbers);
      DB.execute(DBRoute.meta, deleteLangSql);
      SqlBuilder deleteSql = new SqlBuilder();
      deleteSql.appendIn(String.format("DELETE FROM %s ", this.getUpgradeTableName("T_META_APPRUNTIME")) + " WHERE FAPPID ", numbers);
      DB.execute(DBRoute.meta, deleteSql);
      // The spell dictionary is tied to the app id rather than the number, and is only touched
      // when the tenant property use.spelldict is on (default true).
      if (SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "use.spelldict", true)) {
         String id = appRuntimeMetadata.getId();
         SqlBuilder deleteAppDictDql = new SqlBuilder();
         deleteAppDictDql.appendIn(String.format("DELETE FROM %s ", this.getUpgradeTableName("t_meta_dataspelldict")) + " WHERE FOBJID ", new String[]{id});
         DB.execute(DBRoute.meta, deleteAppDictDql);
      }

   }

   /**
    * The entity type is taken from the first element's class, so every element of one call must be
    * of the same runtime class; an empty array writes nothing.
    */
   protected void saveRuntimeMetaToDb(AbstractMetadata appRuntimeMetadata, Object[] runtimeMetas) {
      if (runtimeMetas.length != 0) {
         IDataEntityType runtimeMetaType = this.getUpgradeDataEntityType(OrmUtils.getDataEntityType(runtimeMetas[0].getClass()));
         BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
      }
   }

   protected void saveAppAndMenuName(Object[] appAndName) {
      // The spell-mapping type is resolved while ignoring the gray group, so spell rows go to the
      // same table whatever appGroup is.
      IDataEntityType appAndMenuNameType = UpgradeHelper.getDataEntityTypeIgnoreGray(OrmUtils.getDataEntityType(SpellMappingEntity.class), this.upgradeStrategy);
      BusinessDataWriter.save(appAndMenuNameType, appAndName);
   }

   /**
    * Differs from the protected overload in resolving the table only by gray suffix
    * (getGrayDataEntityType), without applying the upgrade strategy.
    */
   private void saveRuntimeMetaToDb(Object[] runtimeMetas) {
      if (runtimeMetas.length != 0) {
         IDataEntityType runtimeMetaType = this.getGrayDataEntityType(OrmUtils.getDataEntityType(runtimeMetas[0].getClass()));
         BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
      }
   }

   /**
    * Menu language rows are keyed by menu FID rather than FAPPID, so the menu ids under the given
    * app numbers are collected first. If there are none, no menu, language or spell rows are
    * deleted at all.
    */
   protected void deleteMenuRuntimeMeta(AppMetadata appRuntimeMetadata, String... numbers) {
      SqlBuilder selectMenuLangFIDSql = new SqlBuilder();
      selectMenuLangFIDSql.appendIn(String.format("SELECT FID FROM %s WHERE FAPPID ", this.getUpgradeTableName("T_META_MENURUNTIME")), numbers);
      ResultSetHandler<List<Object>> callBackLangHanlder = (rs) -> {
         List<Object> menuIds = new ArrayList();

         try {
            while(rs.next()) {
               Object menuId = rs.getObject("FID");
               menuIds.add(menuId);
            }

            return menuIds;
         } catch (SQLException e) {
            // SQL failures while reading ids are rethrown as a KDException carrying the SQL error
            // code and message.
            throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});
         }
      };
      List<Object> menuIds = (List)DB.query(DBRoute.meta, selectMenuLangFIDSql, callBackLangHanlder);
      if (!menuIds.isEmpty()) {
         String deleteMenuLangSql = String.format("DELETE FROM %s WHERE FID = ?", this.getUpgradeTableName("T_META_MENURUNTIME_L"));
         List<Object[]> list = new ArrayList(10);

         // One parameter row per menu id, so the language delete runs as a single batch of "WHERE
         // FID = ?" statements.
         for(int i = 0; i < menuIds.size(); ++i) {
            Object[] param = new Object[]{menuIds.get(i)};
            list.add(param);
         }

         DB.executeBatch(DBRoute.meta, deleteMenuLangSql, list);
         SqlBuilder deleteMenuSql = new SqlBuilder();
         deleteMenuSql.appendIn(String.format("DELETE FROM %s ", this.getUpgradeTableName("T_META_MENURUNTIME")) + " WHERE FAPPID ", numbers);
         DB.execute(DBRoute.meta, deleteMenuSql);
         // Spell entries for menus are keyed by the collected menu ids, mirroring how they are
         // inserted with the menu runtime id.
         if (SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "use.spelldict", true)) {
            SqlBuilder deleteMenuDictDql = new SqlBuilder();
            deleteMenuDictDql.appendIn(String.format("DELETE FROM %s ", this.getUpgradeTableName("t_meta_dataspelldict")) + " WHERE FOBJID", menuIds);
            DB.execute(DBRoute.meta, deleteMenuDictDql);
         }
      }

   }

   /**
    * In a gray group it returns a clone whose alias carries the group suffix, for example alias
    * T_META_MENURUNTIME with group g1 becomes T_META_MENURUNTIME_g1. The alias is set on the
    * clone, not on the type that was passed in; otherwise the input is returned as is.
    */
   protected IDataEntityType getGrayDataEntityType(IDataEntityType dataEntityType) {
      if (!StringUtils.isBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup)) {
         IDataEntityType det;
         try {
            det = (IDataEntityType)dataEntityType.clone();
         } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage()});
         }

         det.setAlias(this.getTableName(det.getAlias()));
         return det;
      } else {
         return dataEntityType;
      }
   }

   private IDataEntityType getUpgradeDataEntityType(IDataEntityType dataEntityType) {
      return UpgradeHelper.getDataEntityType(dataEntityType, this.upgradeStrategy, this.appGroup);
   }

   /**
    * Processes only AppMetadata entries; anything else in the array is skipped. isDraft does not
    * change the flow shown here.
    */
   public void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
      AppDesignMetaReader adr = this.getAppDesignMetaReader();

      for(AbstractMetadata metadata : metadatas) {
         if (metadata instanceof AppMetadata) {
            String curId = metadata.getId();
            // Child apps (rows whose FPARENTID is this id) are reloaded and written through
            // AppWriter with the same group and strategy before the parent's runtime rows are
            // rebuilt.
            List<String> relIds = this.getSubApps(curId);
            List<AppMetadata> metas = new ArrayList<>();
            if (relIds != null) {
               for(String relId : relIds) {
                  AppMetadata appMeta = adr.loadMeta(relId, false);
                  metas.add(appMeta);
               }
            }

            if (metas.size() > 0) {
               AppWriter writer = new AppWriter();
               writer.setAppGroup(this.appGroup);
               writer.setUpgradeStrategy(this.upgradeStrategy);
               writer.save(metas.toArray(new AppMetadata[metas.size()]));
            }

            AppMetadata appMetadata = (AppMetadata)metadata;
            String appMetaId = appMetadata.getId();
            // Refreshes the reader's number-to-id cache with the current number before runtime
            // metadata is built from it.
            adr.updateAppNumberAndIdCache(appMetaId, appMetadata.getNumber());
            String appMetaMasterId = appMetadata.getMasterId();
            // Only devType "2" keeps the separate master id. For every other type the app's own id
            // acts as master, so the deploy-status copy below is skipped and menu parents fall
            // back to the app itself.
            if (!"2".equals(appMetadata.getDevType())) {
               appMetaMasterId = appMetadata.getId();
            }

            List<AbstractMetadata> runtimeMetaList = this.buildRuntimeMetaList(adr, appMetaMasterId, curId);
            if (runtimeMetaList.isEmpty()) {
               throw new KDException(BosErrorCode.nullError, new Object[]{"appMetadata is null"});
            }

            // The master design is loaded separately so its deploy status can be copied onto each
            // runtime entry when the app is not its own master.
            AppMetadata appDesignMetadata = adr.loadMeta(appMetaMasterId, false);
            List<String> langs = this.getEnableLangs();

            for(AbstractMetadata r : runtimeMetaList) {
               AppMetadata appMetadataFull = (AppMetadata)r;
               if (!appMetaId.equals(appMetaMasterId) && appMetadataFull != null && appDesignMetadata != null) {
                  String deployStatus = appMetadataFull.getAppElement().getDeployStatus();
                  String masterDeployStatus = appDesignMetadata.getAppElement().getDeployStatus();
                  if (!masterDeployStatus.equals(deployStatus)) {
                     appMetadataFull.getAppElement().setDeployStatus(masterDeployStatus);
                  }
               }

               if (appMetadataFull != null) {
                  String number = appMetadataFull.getNumber();
                  // Missing values are stored as a single space rather than null, the same
                  // convention used for every text column written below.
                  if (number == null) {
                     number = " ";
                  }

                  String id = appMetadataFull.getId();
                  if (id == null) {
                     id = " ";
                  }

                  Short seq = appMetadataFull.getAppElement().getSeq();
                  String cloudId = appMetadataFull.getBizCloudID();
                  if (cloudId == null) {
                     cloudId = " ";
                  }

                  // Looked up even when cloudId is the " " placeholder; a missing cloud yields
                  // null and is then stored as " ".
                  String cloudNum = this.getCloudNumberById(cloudId);
                  if (cloudNum == null) {
                     cloudNum = " ";
                  }

                  String dbRoute = appMetadataFull.getAppElement().getDbRoute();
                  String image = appMetadataFull.getAppElement().getImage();
                  String homeId = appMetadataFull.getAppElement().getMainFormID();
                  String homeNum = " ";
                  String homeURL = " ";
                  String mainFormType = appMetadataFull.getAppElement().getMainFormType();
                  String isv = appMetadataFull.getIsv();
                  // When mainFormType is "1", the home URL is kept and the home form id and number
                  // are blanked. Otherwise the URL is blanked and the number is resolved from the
                  // home form id; if that lookup finds nothing, both id and number become " ".
                  if ("1".equals(mainFormType)) {
                     homeURL = appMetadataFull.getAppElement().getHomeURL();
                     homeId = homeNum = " ";
                  } else {
                     homeURL = " ";
                     if (StringUtils.isNotBlank(homeId)) {
                        homeNum = this.getFormNumberById(homeId, null);
                        if (homeNum == null) {
                           homeId = homeNum = " ";
                        }
                     } else {
                        homeId = " ";
                     }
                  }

                  String openType = appMetadataFull.getAppElement().getOpenType();
                  String allUserApp = appMetadataFull.getAppElement().getAllUserApp();
                  String userType = appMetadataFull.getAppElement().getUserType();
                  if (userType == null) {
                     userType = " ";
                  }

                  String orgFunc = appMetadataFull.getAppElement().getOrgFunc();
                  if (StringUtils.isBlank(orgFunc)) {
                     orgFunc = " ";
                  }

                  // One timestamp is shared by the app row and all of its menu rows in this
                  // rebuild.
                  Timestamp curTime = new Timestamp(System.currentTimeMillis());
                  AppRuntimeMeta oldRuntimeMeta = this.getAppRuntimeMeta(appMetadataFull, id);
                  // Example: the stored runtime row has appid "app_a" and the design now says
                  // "app_b"; both numbers are deleted and later passed to cleanCache.
                  String oldNumber = number;
                  if (oldRuntimeMeta != null) {
                     oldNumber = oldRuntimeMeta.getAppid();
                  }

                  // A new transaction makes the deletes and inserts commit or roll back together,
                  // independent of any transaction the caller holds.
                  TXHandle txh = TX.requiresNew();
                  Throwable txError = null;

                  try {
                     this.deleteMenuRuntimeMeta(appMetadataFull, oldNumber, number);
                     this.deleteAppRuntimeMeta(appMetadataFull, oldNumber, number);
                     String visible = appMetadataFull.getAppElement().getVisible();
                     String deployStatus = appMetadataFull.getAppElement().getDeployStatus();
                     // Boolean.getBoolean reads a JVM system property. When it is not true, rows
                     // are always rebuilt. When it is true, they are rebuilt only if visible is
                     // "1" or "true" and deploy status is "2"; otherwise the app is left with its
                     // runtime rows deleted.
                     boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
                     if (!buildEnable || ("1".equals(visible) || "true".equals(visible)) && "2".equals(deployStatus)) {
                        Map<String, Object> appDataXml = this.buildAppDataXml(image, dbRoute, mainFormType, homeURL, isv);
                        AppRuntimeMeta appRuntimeMeta = this.buildAppRuntimeMeta(number, id, seq, cloudId, cloudNum, dbRoute, image, homeId, homeNum, openType, allUserApp, userType, orgFunc, curTime, appDataXml);
                        appRuntimeMeta.setVisible(visible);
                        appRuntimeMeta.setDeployStatus(deployStatus);
                        this.saveRuntimeMetaToDb(appMetadataFull, new Object[]{appRuntimeMeta});
                        LocaleString name = appMetadataFull.getAppElement().getName();
                        LocaleString desc = appMetadataFull.getAppElement().getDescription();
                        List<AppRuntimeMetaL> appRuntimeMetaLList = new ArrayList(langs.size());
                        // One global id is pre-generated per enabled language. The index advances
                        // only when a language actually produces a row, so ids for skipped
                        // languages go unused.
                        long[] appRunMetaPKs = DB.genGlobalLongIds(langs.size());
                        int appMetaLIdx = 0;
                        String fullSpellAppName = "";
                        String firstSpellAppName = "";

                        for(String lang : langs) {
                           String nameLang = name.get(lang);
                           // A language gets an app language row only when its name or its
                           // description is non-blank; a blank name is then stored as " ".
                           if (!StringUtils.isBlank(nameLang) || !StringUtils.isBlank((CharSequence)desc.get(lang))) {
                              if (nameLang == null) {
                                 nameLang = " ";
                              }

                              // Pinyin spellings come only from the zh_CN name; with no zh_CN
                              // name, no app spell entry is written.
                              if ("zh_CN".equalsIgnoreCase(lang) && StringUtils.isNotBlank(nameLang)) {
                                 fullSpellAppName = PinYinUtil.getFullSpellByName(nameLang);
                                 firstSpellAppName = PinYinUtil.getFirstSpellByName(nameLang);
                              }

                              AppRuntimeMetaL appRuntimeMetaL = this.buildAppRuntimeMetaL(appRunMetaPKs[appMetaLIdx++], number, lang, nameLang, desc);
                              appRuntimeMetaLList.add(appRuntimeMetaL);
                           }
                        }

                        this.saveRuntimeMetaToDb(appMetadataFull, appRuntimeMetaLList.toArray());
                        boolean insertPy2Dic = SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "use.spelldict", true);
                        // The spell entry is written only when both spellings are non-blank and
                        // use.spelldict is on; each call to saveAppAndMenuName writes a single
                        // entry.
                        if (StringUtils.isNotBlank(fullSpellAppName) && StringUtils.isNotBlank(firstSpellAppName) && insertPy2Dic) {
                           SpellMappingEntity spellMappingEntity = new SpellMappingEntity();
                           spellMappingEntity.setObjId(appRuntimeMeta.getId());
                           spellMappingEntity.setType("app");
                           spellMappingEntity.setFullSpell(fullSpellAppName.toLowerCase());
                           spellMappingEntity.setFirstSpell(firstSpellAppName.toLowerCase());
                           this.saveAppAndMenuName(new Object[]{spellMappingEntity});
                        }

                        // The help-center menu is added to the in-memory menu list only when no
                        // existing menu id ends in "#hpce" and the app is whitelisted with flag
                        // isapphelper. This keeps repeated rebuilds from adding it twice.
                        boolean hasHelpCenterFlag = this.hasHelpCenterMenu(appMetadataFull);
                        if (!hasHelpCenterFlag && this.isAppWhiteList(appRuntimeMeta.getId(), "isapphelper")) {
                           appMetadataFull.getAppMenus().add(this.buildHelpMenu(appMetadataFull));
                        }

                        // Both maps are filled with one query each, so per-menu lookups below
                        // usually avoid a database round trip. The name map is keyed by form
                        // number and the number map by form id.
                        Map<String, LocaleString> formNameMap = this.getFormNameMap(appMetadataFull.getAppMenus(), langs);
                        Map<String, String> formNumberMap = this.getFormNumberMap(appMetadataFull.getAppMenus());
                        List<MenuRuntimeMeta> menuRuntimeMetaList = new ArrayList(10);
                        List<MenuRuntimeMetaL> menuRuntimeMetaLList = new ArrayList(10);
                        int i = 0;

                        for(AppMenuElement menu : appMetadataFull.getAppMenus()) {
                           // Hidden menus produce no runtime rows, and their ids are never
                           // collected for the spell or language deletes of a later rebuild.
                           if ("true".equals(menu.getVisible()) || "1".equals(menu.getVisible())) {
                              String menuId = menu.getId();
                              short menuSeq = menu.getSeq();
                              String formId = menu.getFormNumber();
                              String bizFormId = menu.getFormId();
                              // Reconciles the menu's stored form number with its form id. With
                              // only an id, the number is derived from it. With both, when the id
                              // resolves to a different number, the stored number wins if it
                              // exists in form design (its id is then re-derived); otherwise the
                              // resolved number is adopted if it exists. If the id resolves to
                              // nothing, the id is re-derived from the stored number.
                              if (StringUtils.isBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
                                 formId = this.getFormNumberById(bizFormId, formNumberMap);
                              } else if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
                                 String formNumById = this.getFormNumberById(bizFormId, formNumberMap);
                                 if (StringUtils.isNotBlank(formNumById)) {
                                    if (!formId.equals(formNumById)) {
                                       if (this.checkNumber(formId)) {
                                          bizFormId = this.getFormIdByNumber(formId);
                                       } else if (this.checkNumber(formNumById)) {
                                          formId = formNumById;
                                       }
                                    }
                                 } else {
                                    bizFormId = this.getFormIdByNumber(formId);
                                 }
                              }

                              if (formId == null || formId.length() == 0) {
                                 formId = " ";
                              }

                              if (bizFormId == null || bizFormId.length() == 0) {
                                 bizFormId = " ";
                              }

                              String paramType = menu.getParameterType();
                              if (paramType == null || paramType.length() == 0) {
                                 paramType = " ";
                              }

                              String parameters = menu.getParameter();
                              String menuOpenType = menu.getOpenType();
                              if (menuOpenType == null || menuOpenType.length() == 0) {
                                 menuOpenType = " ";
                              }

                              String permission = menu.getPermission();
                              if (permission == null || permission.length() == 0) {
                                 permission = " ";
                              }

                              String menuParentId = menu.getParentId();
                              // A parent that is blank or not among this app's menus is replaced
                              // by the master id, so the menu hangs directly under the app.
                              if (StringUtils.isBlank(menuParentId) || appMetadataFull.getMapMenus().get(menuParentId) == null) {
                                 menuParentId = appMetaMasterId;
                              }

                              if (menuParentId == null || menuParentId.length() == 0) {
                                 menuParentId = " ";
                              }

                              String naviVector = menu.getVectorImage();
                              String shortcutIcon = menu.getIconShortcut();
                              LocaleString menuName = menu.getName();
                              LocaleString menuDesc = menu.getDescription();
                              if (menuName == null) {
                                 menuName = new LocaleString();
                              }

                              if (menuDesc == null) {
                                 menuDesc = new LocaleString();
                              }

                              // The cached name is looked up by the menu's original form number,
                              // not the reconciled formId. An empty or missing result falls back
                              // to reading the form's design metadata.
                              LocaleString formName = formNameMap.get(menu.getFormNumber());
                              if (formName == null || formName.isEmpty()) {
                                 formName = this.getFormNameFromMeta(bizFormId, formId);
                              }

                              // Optional menu fields are serialized to JSON for the data column.
                              // LinkedHashMap keeps the key order, and blank fields are omitted
                              // entirely.
                              Map<String, Object> menuDataXml = new LinkedHashMap();
                              if (StringUtils.isNotBlank(naviVector)) {
                                 menuDataXml.put("naviVector", naviVector);
                              }

                              if (StringUtils.isNotBlank(shortcutIcon)) {
                                 menuDataXml.put("shortcutIcon", shortcutIcon);
                              }

                              if (StringUtils.isNotBlank(menu.getBillTypeId())) {
                                 menuDataXml.put("billTypeId", menu.getBillTypeId());
                              }

                              if (StringUtils.isNotBlank(menu.getBillTypeIds())) {
                                 menuDataXml.put("billTypeIds", menu.getBillTypeIds());
                              }

                              MenuRuntimeMeta menuRuntimeMeta = this.buildMenuRuntimeMeta(menuId, number, menuSeq, formId, paramType, parameters, menuOpenType, permission, menuParentId, naviVector, shortcutIcon, curTime, menuDataXml, menu.getMenuType(), menu.getLinkUrl());
                              menuRuntimeMetaList.add(menuRuntimeMeta);
                              // Ids are pre-generated per language exactly as for the app language
                              // rows, advancing only for languages that produce a row.
                              long[] menuMetaLPk = DB.genGlobalLongIds(langs.size());
                              int menuMetaLIdx = 0;
                              String fullSpellMenuName = "";
                              String firstSpellMenuName = "";

                              for(String lang : langs) {
                                 String menuName_Lang = menuName.get(lang);
                                 // A language is skipped only when the menu name, the menu
                                 // description and the form name are all blank for it.
                                 if (StringUtils.isBlank(menuName_Lang) && StringUtils.isBlank((CharSequence)menuDesc.get(lang)) && StringUtils.isBlank((CharSequence)formName.get(lang))) {
                                    continue;
                                 }

                                 if (menuName_Lang == null) {
                                    menuName_Lang = " ";
                                 }

                                 if ("zh_CN".equalsIgnoreCase(lang) && StringUtils.isNotBlank(menuName_Lang)) {
                                    fullSpellMenuName = PinYinUtil.getFullSpellByName(menuName_Lang);
                                    firstSpellMenuName = PinYinUtil.getFirstSpellByName(menuName_Lang);
                                    if (StringUtils.isNotBlank(fullSpellMenuName) && StringUtils.isNotBlank(firstSpellMenuName) && insertPy2Dic) {
                                       // Menu spell entries use the menu runtime id as object id
                                       // and type "menu", matching the ids deleteMenuRuntimeMeta
                                       // uses when removing them.
                                       SpellMappingEntity spellMappingEntity = new SpellMappingEntity();
                                       spellMappingEntity.setObjId(menuRuntimeMeta.getId());
                                       spellMappingEntity.setType("menu");
                                       spellMappingEntity.setFullSpell(fullSpellMenuName.toLowerCase());
                                       spellMappingEntity.setFirstSpell(firstSpellMenuName.toLowerCase());
                                       this.saveAppAndMenuName(new Object[]{spellMappingEntity});
                                    }
                                 }

                                 MenuRuntimeMetaL menuRuntimeMetaL = this.buildMenuRuntimeMetaL(menuMetaLPk[menuMetaLIdx++], menuId, lang, menuName_Lang, menuDesc, formName);
                                 menuRuntimeMetaLList.add(menuRuntimeMetaL);
                              }

                              i++;
                           }
                        }

                        // All menu rows of the app are saved in one call, which requires them all
                        // to be MenuRuntimeMeta.
                        if (!menuRuntimeMetaList.isEmpty()) {
                           this.saveRuntimeMetaToDb(appMetadataFull, menuRuntimeMetaList.toArray());
                        }

                        if (!menuRuntimeMetaLList.isEmpty()) {
                           // Language rows are saved in chunks of BATCH_SIZE. For example, 20 rows
                           // with size 9 are written as [0,9), [9,18) and [18,20), with the last
                           // end index clamped to the list size.
                           for(int n = 0; n < menuRuntimeMetaLList.size(); n += BATCH_SIZE) {
                              int startIndex = n;
                              int endIndex = n + BATCH_SIZE;
                              if (endIndex > menuRuntimeMetaLList.size()) {
                                 endIndex = menuRuntimeMetaLList.size();
                              }

                              List<MenuRuntimeMetaL> menuLSubList = menuRuntimeMetaLList.subList(startIndex, endIndex);
                              this.saveRuntimeMetaToDb(appMetadataFull, menuLSubList.toArray());
                           }
                        }
                     }
                  } catch (Throwable e) {
                     txError = e;
                     txh.markRollback();
                     throw e;
                  } finally {
                     if (txh != null) {
                        if (txError != null) {
                           try {
                              txh.close();
                           } catch (Throwable closeError) {
                              txError.addSuppressed(closeError);
                           }
                        } else {
                           txh.close();
                        }
                     }

                  }

                  // Runs once per runtime entry, after the transaction handle is closed, so caches
                  // are dropped for both the old and the current number.
                  this.cleanCache(appMetaId, appMetaMasterId, oldNumber, appMetadata.getNumber());
               }
            }
         }
      }

   }

   /**
    * Clears the design reader's caches for the app, master and old number. When appGroup is null
    * (but not when it is blank), the "defaultGroup" reader's caches are refreshed and cleared too.
    */
   protected void cleanCache(String appMetaId, String appMetaMasterId, String oldNumber, String number) {
      AppDesignMetaReader adr = this.getAppDesignMetaReader();
      adr.cleanAppCache(appMetaId, appMetaMasterId, oldNumber);
      if (this.appGroup == null) {
         AppDesignMetaReader adrWithDefaultGroup = new AppDesignMetaReader();
         adrWithDefaultGroup.setAppGroup("defaultGroup");
         adrWithDefaultGroup.updateAppNumberAndIdCache(appMetaId, number);
         adrWithDefaultGroup.cleanAppCache(appMetaId, appMetaMasterId, oldNumber);
      }

   }

   /**
    * Returns an empty LocaleString unless both ids are non-blank and formId exists as a form
    * number. A gray-group miss is retried with an unconfigured reader and the base design type.
    */
   private LocaleString getFormNameFromMeta(String bizFormId, String formId) {
      LocaleString formName = new LocaleString();
      if (StringUtils.isNotBlank(bizFormId) && StringUtils.isNotBlank(formId) && this.checkNumber(formId)) {
         MetadataReader reader = new MetadataReader();
         reader.setAppGroup(this.appGroup);
         reader.setUpgradeStrategy(this.upgradeStrategy);
         IDataEntityType dataEntityType = UpgradeHelper.getDataEntityType(OrmUtils.getDataEntityType(DesignFormMeta.class), this.upgradeStrategy, this.appGroup);
         AbstractMetadata formMeta = reader.readMetaForMetadataDao(bizFormId, dataEntityType, true, false);
         if (formMeta == null && this.isGrayGroup()) {
            reader = new MetadataReader();
            formMeta = reader.readMetaForMetadataDao(bizFormId, OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
         }

         if (formMeta != null) {
            // Print models are read as PrintMetadata; every other model type is cast to
            // FormMetadata.
            if ("PrintModel".equals(formMeta.getModelType())) {
               PrintMetadata pm = (PrintMetadata)formMeta;
               formName = pm.getName();
            } else {
               FormMetadata fm = (FormMetadata)formMeta;
               formName = fm.getName();
            }
         }
      }

      return formName;
   }

   /**
    * The set holds each menu's form number, collected only when that menu also has a non-blank
    * form id. A null or empty menu list, or no qualifying menus, yields an empty map without a
    * query.
    */
   private Map<String, LocaleString> getFormNameMap(List<AppMenuElement> menuElementList, List<String> langs) {
      if (menuElementList != null && !menuElementList.isEmpty()) {
         Set<String> formIdList = new HashSet(10);
         menuElementList.forEach((menu) -> {
            if (menu != null && StringUtils.isNotBlank(menu.getFormId())) {
               formIdList.add(menu.getFormNumber());
            }

         });
         if (formIdList.isEmpty()) {
            return new HashMap(0);
         } else {
            return this.getRuntimeFormName(formIdList);
         }
      } else {
         return new HashMap(1);
      }
   }

   /**
    * Collects distinct non-blank form ids and resolves them to form numbers in one query; empty
    * input skips the query and returns an empty map.
    */
   private Map<String, String> getFormNumberMap(List<AppMenuElement> menuElementList) {
      if (menuElementList != null && !menuElementList.isEmpty()) {
         Set<String> formIdList = new HashSet(10);
         menuElementList.forEach((menu) -> {
            if (menu != null && StringUtils.isNotBlank(menu.getFormId())) {
               formIdList.add(menu.getFormId());
            }

         });
         if (formIdList.isEmpty()) {
            return new HashMap(0);
         } else {
            return this.getRuntimeFormNumber(formIdList);
         }
      } else {
         return new HashMap(1);
      }
   }

   /**
    * Joins the main table with its _l table and folds the rows into one LocaleString per fid.
    * Example: rows (f1,"X",zh_CN) and (f1,"Y",en_US) give f1 → {zh_CN: X, en_US: Y}.
    */
   private Map<String, LocaleString> getRuntimeFormName(Set<String> formIdList) {
      SqlBuilder sql = new SqlBuilder();
      String tableName = UpgradeHelper.getTableNameIgnoreGray("t_meta_mainentityinfo", this.upgradeStrategy, this.appGroup);
      String tableName_l = UpgradeHelper.getTableNameIgnoreGray("t_meta_mainentityinfo_l", this.upgradeStrategy, this.appGroup);
      sql.append(String.format("select a.fid,b.fname,b.flocaleid from %s a join %s b on a.fid = b.fid where ", tableName, tableName_l), new Object[0]).appendIn("a.fid", formIdList.toArray(new Object[formIdList.size()]));
      ResultSetHandler<Map<String, LocaleString>> callBackHanlder = (rs) -> {
         Map<String, LocaleString> map = new HashMap(16);

         try {
            while(rs.next()) {
               String formId = rs.getString(1);
               String name = rs.getString(2);
               String localeId = rs.getString(3);
               LocaleString nameLocale = new LocaleString();
               if (map.get(formId) != null) {
                  nameLocale = map.get(formId);
               }

               nameLocale.put(localeId, name);
               map.put(formId, nameLocale);
            }

            return map;
         } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, new Object[]{e.getMessage()});
         }
      };
      return (Map)DB.query(DBRoute.meta, sql, callBackHanlder);
   }

   /**
    * Builds a new reader on every call, configured with this plugin's strategy and group, so its
    * cache operations target the same tables as the writes.
    */
   private AppDesignMetaReader getAppDesignMetaReader() {
      AppDesignMetaReader designMetaReader;
      if (this.upgradeStrategy != null && this.upgradeStrategy.getUpgradeType() == UpgradeType.PRE_UPGRADE) {
         designMetaReader = new AppPreUpgradeMetaReader();
      } else {
         designMetaReader = new AppDesignMetaReader();
      }

      designMetaReader.setUpgradeStrategy(this.upgradeStrategy);
      designMetaReader.setAppGroup(this.appGroup);
      return designMetaReader;
   }

   /**
    * Maps each form id to its FNumber. Ids with no design row are absent from the result, so
    * getFormNumberById falls back to a per-id query for them.
    */
   private Map<String, String> getRuntimeFormNumber(Set<String> formIdList) {
      SqlBuilder sql = new SqlBuilder();
      String tableName = UpgradeHelper.getTableNameIgnoreGray("t_meta_formdesign", this.upgradeStrategy, this.appGroup);
      sql.append(String.format("select Fid,FNumber from %s where ", tableName), new Object[0]).appendIn("fid", formIdList.toArray(new Object[formIdList.size()]));
      ResultSetHandler<Map<String, String>> callBackHanlder = (rs) -> {
         Map<String, String> map = new HashMap(16);

         try {
            while(rs.next()) {
               String formId = rs.getString(1);
               String number = rs.getString(2);
               map.put(formId, number);
            }

            return map;
         } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, new Object[]{e.getMessage()});
         }
      };
      return (Map)DB.query(DBRoute.meta, sql, callBackHanlder);
   }

   /**
    * The primary key is the global long id in Base39 text. A null description or form-name
    * LocaleString becomes "", otherwise the value for this language is used.
    */
   private MenuRuntimeMetaL buildMenuRuntimeMetaL(long id, String menuId, String lang, String menuName_Lang, LocaleString menuDesc, LocaleString formName) {
      String description = menuDesc == null ? "" : menuDesc.get(lang);
      String formNameL = formName == null ? "" : formName.get(lang);
      MenuRuntimeMetaL menuRuntimeMetaL = new MenuRuntimeMetaL();
      menuRuntimeMetaL.setPkid(Base39Coder.toString(id));
      menuRuntimeMetaL.setId(menuId);
      menuRuntimeMetaL.setLocaleid(lang);
      menuRuntimeMetaL.setName(menuName_Lang);
      menuRuntimeMetaL.setDescription(description);
      menuRuntimeMetaL.setFormname(formNameL);
      return menuRuntimeMetaL;
   }

   /**
    * Assembles a menu row from already-normalized values; the optional fields map is stored as
    * JSON in the data column.
    */
   private MenuRuntimeMeta buildMenuRuntimeMeta(String menuId, String number, int menuSeq, String formId, String paramType, String parameters, String menuOpenType, String permission, String menuParentId, String naviVector, String shortcutIcon, Timestamp curTime, Map<String, Object> menuDataXml) {
      MenuRuntimeMeta menuRuntimeMeta = new MenuRuntimeMeta();
      menuRuntimeMeta.setId(menuId);
      menuRuntimeMeta.setAppid(number);
      menuRuntimeMeta.setSeq(menuSeq);
      menuRuntimeMeta.setFormid(formId);
      menuRuntimeMeta.setParamtype(paramType);
      menuRuntimeMeta.setParams(parameters);
      menuRuntimeMeta.setOpentype(menuOpenType);
      menuRuntimeMeta.setPermission(permission);
      menuRuntimeMeta.setParentid(menuParentId);
      menuRuntimeMeta.setNavivector(naviVector);
      menuRuntimeMeta.setShortcuticon(shortcutIcon);
      menuRuntimeMeta.setTimestamp(curTime);
      menuRuntimeMeta.setData(SerializationUtils.toJsonString(menuDataXml));
      return menuRuntimeMeta;
   }

   /**
    * Adds the menu type and link URL on top of the base builder.
    */
   private MenuRuntimeMeta buildMenuRuntimeMeta(String menuId, String number, int menuSeq, String formId, String paramType, String parameters, String menuOpenType, String permission, String menuParentId, String naviVector, String shortcutIcon, Timestamp curTime, Map<String, Object> menuDataXml, String menuType, String linkUrl) {
      MenuRuntimeMeta menuRuntimeMeta = this.buildMenuRuntimeMeta(menuId, number, menuSeq, formId, paramType, parameters, menuOpenType, permission, menuParentId, naviVector, shortcutIcon, curTime, menuDataXml);
      menuRuntimeMeta.setMenuType(menuType);
      menuRuntimeMeta.setLinkUrl(linkUrl);
      return menuRuntimeMeta;
   }

   /**
    * The id is the first 11 characters of a new Uuid16 plus "#hpce"; hasHelpCenterMenu detects
    * that suffix. Seq 32766 is one below Short.MAX_VALUE.
    */
   private AppMenuElement buildHelpMenu(AppMetadata appMetadataFull) {
      AppMenuElement appStarter = new AppMenuElement();
      String helpCenterUuid = Uuid16.create().toString();
      String subHelpCenterUuid = helpCenterUuid.substring(0, 11);
      String helpCenterId = subHelpCenterUuid + "#hpce";
      appStarter.setId(helpCenterId);
      Short appStartedMenuSeq = 32766;
      appStarter.setSeq(appStartedMenuSeq);
      appStarter.setFormNumber("bas_appstarted");
      appStarter.setNumber("helpcentermenu");
      appStarter.setParameter(" ");
      appStarter.setVectorImage("kdfont kdfont-tishixinxi_l");
      appStarter.setIconShortcut("/icons/pc/entrance/helpcentre.png");
      Map<String, String> locValues = new HashMap();
      // Caption, name and description share the same three-locale values: two loaded through
      // ResManager and an English literal.
      locValues.put("zh_CN", ResManager.loadKDString("帮助中心", "AppMetaDaoPlugin_0", "bos-metadata", new Object[0]));
      locValues.put("zh_TW", ResManager.loadKDString("幫助中心", "AppMetaDaoPlugin_1", "bos-metadata", new Object[0]));
      locValues.put("en_US", "Help center");
      LocaleString asCaption = LocaleString.fromMap(locValues);
      appStarter.setCaption(asCaption);
      LocaleString asName = LocaleString.fromMap(locValues);
      appStarter.setName(asName);
      LocaleString asDesc = LocaleString.fromMap(locValues);
      appStarter.setDescription(asDesc);
      // Visibility is copied from the app, so the menu passes the visible-menu filter whenever the
      // app itself is visible.
      appStarter.setVisible(appMetadataFull.getAppElement().getVisible());
      return appStarter;
   }

   /**
    * Description is read from desc for this language as is, so it may be null when only the name
    * is set.
    */
   private AppRuntimeMetaL buildAppRuntimeMetaL(long id, String number, String lang, String nameLang, LocaleString desc) {
      AppRuntimeMetaL appRuntimeMetaL = new AppRuntimeMetaL();
      appRuntimeMetaL.setPkid(Base39Coder.toString(id));
      appRuntimeMetaL.setAppid(number);
      appRuntimeMetaL.setLocaleid(lang);
      appRuntimeMetaL.setName(nameLang);
      appRuntimeMetaL.setDescription(desc.get(lang));
      return appRuntimeMetaL;
   }

   /**
    * Assembles the app row; seq arrives widened from the element's Short, and the optional fields
    * go to the data column as JSON.
    */
   private AppRuntimeMeta buildAppRuntimeMeta(String number, String id, int seq, String cloudId, String cloudNum, String dbRoute, String image, String homeId, String homeNum, String openType, String allUserApp, String userType, String orgFunc, Timestamp curTime, Map<String, Object> appDataXml) {
      AppRuntimeMeta appRuntimeMeta = new AppRuntimeMeta();
      appRuntimeMeta.setAppid(number);
      appRuntimeMeta.setId(id);
      appRuntimeMeta.setSeq(seq);
      appRuntimeMeta.setCloudid(cloudId);
      appRuntimeMeta.setCloudnum(cloudNum);
      appRuntimeMeta.setDbroute(dbRoute);
      appRuntimeMeta.setImage(image);
      appRuntimeMeta.setHomeid(homeId);
      appRuntimeMeta.setHomenum(homeNum);
      appRuntimeMeta.setOpentype(openType);
      appRuntimeMeta.setAlluserapp(allUserApp);
      appRuntimeMeta.setUsertype(userType);
      appRuntimeMeta.setOrgfunc(orgFunc);
      appRuntimeMeta.setTimestamp(curTime);
      appRuntimeMeta.setData(SerializationUtils.toJsonString(appDataXml));
      return appRuntimeMeta;
   }

   /**
    * Only non-blank values are included, so the " " placeholder homeURL used for non-"1" main form
    * types is left out of the JSON.
    */
   private Map<String, Object> buildAppDataXml(String image, String dbRoute, String mainFormType, String homeURL, String isv) {
      Map<String, Object> appDataXml = new LinkedHashMap();
      if (StringUtils.isNotBlank(image)) {
         appDataXml.put("image", image);
      }

      if (StringUtils.isNotBlank(dbRoute)) {
         appDataXml.put("dbRoute", dbRoute);
      }

      if (StringUtils.isNotBlank(mainFormType)) {
         appDataXml.put("mainFormType", mainFormType);
      }

      if (StringUtils.isNotBlank(homeURL)) {
         appDataXml.put("homeURL", homeURL);
      }

      if (StringUtils.isNotBlank(isv)) {
         appDataXml.put("isv", isv);
      }

      return appDataXml;
   }

   /**
    * Uses the languages the internationalization service enables for metadata rebuild, dropping
    * blank numbers. If the service returns none, zh_CN, zh_TW and en_US are used; if it returns
    * only blank numbers, the list is empty and no language rows are written.
    */
   private List<String> getEnableLangs() {
      IInteService inteService = ServiceFactory.getService(IInteService.class);
      List<EnabledLang> languages = inteService.getRebuildMetaLang();
      if (!CollectionUtils.isEmpty(languages)) {
         List<String> langs = new ArrayList();

         for(EnabledLang language : languages) {
            if (StringUtils.isNotBlank(language.getNumber())) {
               langs.add(language.getNumber());
            }
         }

         return langs;
      } else {
         return Arrays.asList("zh_CN", "zh_TW", "en_US");
      }
   }

   /**
    * Looks in the current group's form design table first, then in the default group's.
    */
   private boolean checkNumber(String formId) {
      boolean isExists = this.checkNumber(this.appGroup, formId);
      if (!isExists) {
         return this.checkNumber("defaultGroup", formId);
      } else {
         return isExists;
      }
   }

   /**
    * True when the form design table resolved for the given group holds a row with this FNUMBER.
    */
   private boolean checkNumber(String appGroup, String formId) {
      String tableName = UpgradeHelper.getTableName("T_META_FORMDESIGN", this.upgradeStrategy, appGroup);
      String sql = String.format("select 1 from %s where FNUMBER = ? ", tableName);
      SqlParameter[] params = new SqlParameter[]{new SqlParameter("FNUMBGER", Types.VARCHAR, formId)};
      return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Boolean>() {
         public Boolean handle(ResultSet rs) throws Exception {
            if (rs.next()) {
               return rs.getInt(1) > 0;
            } else {
               return false;
            }
         }
      });
   }

   /**
    * Prefers the batch-loaded map. On a miss it queries by id in the current tables and, in a gray
    * group, retries the default group; it may return null.
    */
   private String getFormNumberById(String bizFormId, Map<String, String> formNumberMap) {
      if (formNumberMap != null && StringUtils.isNotBlank(formNumberMap.get(bizFormId))) {
         return formNumberMap.get(bizFormId);
      } else {
         String number = this.getNumberById(this.appGroup, bizFormId);
         if (StringUtils.isBlank(number) && this.isGrayGroup()) {
            number = this.getNumberById("defaultGroup", bizFormId);
         }

         return number;
      }
   }

   /**
    * Despite the local variable's name, this returns the form id for a form number, retrying with
    * an unconfigured reader in a gray group when nothing is found.
    */
   private String getFormIdByNumber(String formId) {
      MetadataReader reader = new MetadataReader();
      reader.setAppGroup(this.appGroup);
      reader.setUpgradeStrategy(this.upgradeStrategy);
      String number = reader.loadIdByNumber(formId, MetaCategory.Form);
      if (StringUtils.isBlank(number) && this.isGrayGroup()) {
         reader = new MetadataReader();
         number = reader.loadIdByNumber(formId, MetaCategory.Form);
      }

      return number;
   }

   /**
    * Memoized per thread under the key id + "." + appGroup + ".formnumber". The loader checks the distributed
    * cache, queries the form design table on a miss, and stores non-blank results back; both cache
    * steps are bypassed during pre-upgrade.
    */
   private String getNumberById(String appGroup, final String id) {
      return ThreadCache.get(id + "." + appGroup + "." + "formnumber", new CacheLoader<String>() {
         public String load() {
            String num = null;
            if (!AppMetaDaoPlugin.this.isPreUpgrade()) {
               num = MetaCacheUtils.getDistributeCache(id, "formnumber", 0);
               if (num != null) {
                  return num;
               }
            }

            String sql = String.format("select FNumber from %s where FId = ? ", UpgradeHelper.getTableName("T_META_FORMDESIGN", AppMetaDaoPlugin.this.upgradeStrategy, appGroup));
            SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FId", Types.VARCHAR, id)};
            ResultSetHandler<String> action = new ResultSetHandler<String>() {
               public String handle(ResultSet rs) throws Exception {
                  return rs.next() ? rs.getString(1) : null;
               }
            };
            num = DB.query(DBRoute.meta, sql, params, action);
            if (!AppMetaDaoPlugin.this.isPreUpgrade() && StringUtils.isNotBlank(num)) {
               MetaCacheUtils.putDistributeCache(id, "formnumber", 0, num);
            }

            return num;
         }
      });
   }

   /**
    * True only for PreUpgradeStrategy instances; a null strategy counts as not pre-upgrade.
    */
   private boolean isPreUpgrade() {
      return this.upgradeStrategy instanceof PreUpgradeStrategy;
   }

   /**
    * Returns the ids of apps whose FPARENTID is the given id. When the thread-cache flag
    * AppMetaDao.querySubApp.ignoreExtApp is the string "true", rows with FType '2' are excluded;
    * an absent flag reads as "null" and so as false.
    */
   protected List<String> getSubApps(String id) {
      String tableName = UpgradeHelper.getTableName("T_Meta_BizApp", this.upgradeStrategy, this.appGroup);
      String sql = String.format("SELECT FID from %s WHERE FPARENTID = ?", tableName);
      SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FPARENTID", Types.VARCHAR, id)};
      Boolean ignoreExt = Boolean.valueOf(String.valueOf(ThreadCache.get("AppMetaDao.querySubApp.ignoreExtApp")));
      if (ignoreExt) {
         sql = sql + " and FType != '2' ";
      }

      ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
         public List<String> handle(ResultSet rs) throws Exception {
            List<String> list = new ArrayList(10);

            while(rs.next()) {
               list.add(rs.getString("FId"));
            }

            return list;
         }
      };
      List<String> list = (List)DB.query(DBRoute.meta, sql, params, action);
      // In a gray group the base table is queried too, and its ids are appended after the group's
      // own ids with duplicates skipped.
      if (this.isGrayGroup()) {
         sql = "SELECT FID from T_Meta_BizApp WHERE FPARENTID = ?";
         if (ignoreExt) {
            sql = sql + " and FType != '2' ";
         }

         List<String> bizappIds = (List)DB.query(DBRoute.meta, sql, params, action);

         for(String appId : bizappIds) {
            if (!list.contains(appId)) {
               list.add(appId);
            }
         }
      }

      return list;
   }

   /**
    * Entry point without the draft flag; it delegates with isDraft false.
    */
   public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
      this.saveRuntimeMeta(false, metadatas);
   }

   /**
    * Fills term resources only for runtime reads with a non-empty id list, and only outside gray
    * groups (both the thread-level group and this plugin's group). The last id is removed from the
    * caller's list and used as the main id; the remaining ids are passed alongside it.
    */
   public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime, List<String> ids) {
      if (runtime) {
         if (!ids.isEmpty()) {
            if (!AppGroupUtils.isGrayGroup() && (!StringUtils.isNotBlank(this.appGroup) || "defaultGroup".equals(this.appGroup))) {
               String id = ids.remove(ids.size() - 1);
               Map<String, Map<String, Object>> localeData = MetadataDao.loadFullMetaTerm(designerMetaType, id, ids.toArray(new String[0]));
               meta.fillTermRes(localeData);
            }
         }
      }
   }

   /**
    * Always queries the base whitelist table whatever the group. A missing row yields false, and
    * the flag column is named from type as "F" + type.
    */
   private boolean isAppWhiteList(String appId, String type) {
      String sql = String.format("select 1 from %s where FBIZAPPID = ? AND F%s = '1'", "T_DEVP_APPWHITELIST", type);
      SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FBIZAPPID", Types.VARCHAR, appId)};
      ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
         public Boolean handle(ResultSet rs) throws Exception {
            if (rs.next()) {
               return rs.getInt(1) > 0;
            } else {
               return false;
            }
         }
      };
      return DB.query(DBRoute.meta, sql, params, action);
   }

   /**
    * Detection relies only on the "#hpce" id suffix that buildHelpMenu produces.
    */
   private boolean hasHelpCenterMenu(AppMetadata appMetadata) {
      for(AppMenuElement menu : appMetadata.getAppMenus()) {
         String menuId = menu.getId();
         if (menuId.endsWith("#hpce")) {
            return true;
         }
      }

      return false;
   }

   /**
    * Blank and "defaultGroup" both mean the base group.
    */
   private boolean isGrayGroup() {
      return StringUtils.isNotBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup);
   }

   /**
    * Example: "T_META_APPRUNTIME" in group g1 becomes "T_META_APPRUNTIME_g1"; outside a gray group
    * the name is returned unchanged.
    */
   protected String getTableName(String tableName) {
      return this.isGrayGroup() ? String.format("%s_%s", tableName, this.appGroup) : tableName;
   }

   /**
    * Resolves the table through UpgradeHelper with both the strategy and the group, unlike the
    * ignore-gray lookups used for cloud, form-name and form-number tables.
    */
   private String getUpgradeTableName(String tableName) {
      return UpgradeHelper.getTableName(tableName, this.upgradeStrategy, this.appGroup);
   }
}
