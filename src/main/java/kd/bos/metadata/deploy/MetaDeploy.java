/*
 * Deploys serialized design content (scripts, script translations, cards, templates, form and
 * entity metadata, apps, clouds and dynamic plugins) into the metadata database, optionally into
 * tables for one app group. Each public deploy method deserializes its input, then deletes the
 * existing rows and saves the new ones inside a fresh transaction. Any failure marks that
 * transaction for rollback and is rethrown as an OrmException or KDException. Table names and
 * entity aliases are rewritten through getGrayTableName, so every write follows the app group held
 * in deployParam. Caches are cleared only after the transaction block has closed. The two deploys
 * that take a distributed lock key it by account and by form or cloud id.
 */
package kd.bos.metadata.deploy;

import com.google.gson.Gson;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.kingscript.KingScriptLangCacheService;
import kd.bos.dataentity.resource.kingscript.ScriptI18nInstance;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.api.IDevService;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.AbstractMetadataWriter;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.gray.GrayDeployMetadataWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.dynplugin.DynamicPluginBindDesignMeta;
import kd.bos.metadata.dynplugin.DynamicPluginDesignMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.util.SAXReaderUtil;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexColumnString;
import kd.bos.xdb.tablemanager.meta.PkInfo;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class MetaDeploy {
  /**
   * Message template whose first slot takes the error text and whose second slot takes the name of
   * the failing step rather than real SQL.
   */
  private static final String ERROR_STR_SQL = "Error:%s. sql:%s";

  /**
   * Supplies the app group that selects the target tables, through getAppGroup.
   */
  private DeployParameter deployParam;

  private static Log log = LogFactory.getLog(MetaDeploy.class);

  public static final String BOS_METADATA = "bos-metadata";

  /**
   * Fallback ISV id used when the current ISV id is blank while looking up existing VS Code
   * translation rows.
   */
  private static final String KINGDEE = "kingdee";

  public MetaDeploy(DeployParameter deployParam) {
    this.deployParam = deployParam;
  }

  /**
   * 部署用户脚本元数据 ksc文件
   * 
   * @param content 脚本文件内容
   */
  public void deployScriptForKsc(String content) {
    // Rows are replaced by class name in the app-group table of ide_pluginscript, not by id. Any
    // existing script with the same class name is removed even if its id differs.
    DeployScript deployNew = DeployScript.create(content);
    List<DynamicObject> designData = deployNew.getScripts();
    if (designData.isEmpty()) {
      return;
    }

    // The alias of the first object's type is redirected to the app-group table, and that type is
    // used to save every object in the list.
    IDataEntityType dt = getDataEntityType(designData.get(0).getDataEntityType());
    try (TXHandle h = TX.requiresNew()) {
      try {
        List<String> classNames = new ArrayList<String>(10);
        for (DynamicObject o : designData) {
          classNames.add(o.getString("classname"));
          // Each object is marked dirty before the save, so the writer sees it as changed after
          // being rebuilt from text.
          o.getDataEntityState().setDirty(true);
        }
        Object[] pks = BusinessDataReader.loadFromCache((DynamicObjectType) dt,
            new QFilter[] {new QFilter("classname", "in", classNames)}).keySet().toArray();
        BusinessDataWriter.delete(dt, pks);
        BusinessDataWriter.save(dt, designData.toArray());
      } catch (Throwable e) {
        h.markRollback();
        if (e instanceof KDException) {
          throw (KDException) e;
        }
        if (e instanceof OrmException) {
          throw (OrmException) e;
        }
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployScriptForKsc")});
      }
    }

    // 发送清理缓存消息
    for (DynamicObject o : designData) {
      MetaCacheUtils.removeDistributeCache(o.getString("number"));
    }
  }

  /**
   * 部署用户脚本元数据
   * 
   * @param content 脚本文件内容
   */
  public void deployScript(String content) {

    // Unlike deployScriptForKsc, this deletes by primary key, not by class name. Old rows are
    // removed only when their ids match the incoming ones.
    DeployScript deployNew = DeployScript.create(content);
    List<DynamicObject> designDatas = deployNew.getScripts();
    if (designDatas.isEmpty()) {
      return;
    }

    IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
    try (TXHandle h = TX.requiresNew()) {
      try {
        // Builds an id array parallel to the list, so delete-then-save replaces each row in place.
        Object[] pks = new Object[designDatas.size()];
        int i = 0;
        for (DynamicObject o : designDatas) {
          pks[i] = o.get("id");
          o.getDataEntityState().setDirty(true);
          i++;
        }
        BusinessDataWriter.delete(dt, pks);
        BusinessDataWriter.save(dt, designDatas.toArray());
      } catch (Throwable e) {
        h.markRollback();
        if (e instanceof KDException) {
          throw (KDException) e;
        }
        if (e instanceof OrmException) {
          throw (OrmException) e;
        }
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployScript")});
      }
    }

    // 发送清理缓存消息
    for (DynamicObject o : designDatas) {
      MetaCacheUtils.removeDistributeCache(o.getString("number"));
    }
  }

  /**
   * 部署用户脚本多语言元数据
   * 
   * @param content 脚本文件内容
   */
  public void deployScriptI18N(String content) {

    List<IDataEntityType> dts = new ArrayList<>();
    // Both the wrapper class and its element class are registered so the serializer can rebuild
    // the nested list of translation instances.
    dts.add(OrmUtils.getDataEntityType(DeployScriptI18N.class));
    dts.add(OrmUtils.getDataEntityType(ScriptI18nInstance.class));
    DcxmlSerializer serializer = new DcxmlSerializer(dts);
    serializer.setColloctionIgnorePKValue(true);
    DeployScriptI18N deployNew = (DeployScriptI18N) serializer.deserializeFromString(content, null);
    List<ScriptI18nInstance> scriptI18nInstances = deployNew.getScripts();
    if (scriptI18nInstances.isEmpty()) {
      return;
    }
    //更新 ksc 多语表
    IDataEntityType dt = getDataEntityType(OrmUtils.getDataEntityType(ScriptI18nInstance.class));
    //更新 vscode 多语表
    MainEntityType entityType = EntityMetadataCache.getDataEntityType("bos_vscode_multilingual");
    try (TXHandle h = TX.requiresNew()) {
      try {
        Object[] pks = new Object[scriptI18nInstances.size()];
        int i = 0;
        List<Object> kvPks = new ArrayList<>();
        List<DynamicObject> kvObject = new ArrayList<>();
        for (ScriptI18nInstance instance : scriptI18nInstances) {
          pks[i] = instance.getId();
          // Existing VS Code rows are looked up per class, and one new row is built per JSON key.
          // All ids and rows are collected before any write.
          kvPks.addAll(getKVI18NPrimaryKey(instance));
          kvObject.addAll(getKVI18N(instance));
          i++;
        }
        BusinessDataWriter.delete(dt, pks);
        BusinessDataWriter.save(dt, scriptI18nInstances.toArray());

        // All existing translation rows for each class and current ISV are deleted, then one row
        // per JSON key is inserted, so keys missing from the new content disappear.
        BusinessDataWriter.delete(entityType, kvPks.toArray());
        BusinessDataWriter.save(entityType, kvObject.toArray());
        // 缓存失效设置
        for (DynamicObject dynamicObject : kvObject) {
          String className = dynamicObject.getString("classname");
          String langKey = dynamicObject.getString("multilingual_key");
          // The cache key is the class name and language key joined by an underscore, e.g. class
          // Foo and key title give "Foo_title". Removal happens inside the transaction, before
          // commit.
          KingScriptLangCacheService.getInstance().remove(className + "_" + langKey);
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
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployScript")});
      }
    }
  }

  /**
   * Returns the ids of the stored bos_vscode_multilingual rows for this class under the current
   * ISV, falling back to KINGDEE when that id is blank. Null ids are dropped so the delete
   * receives only real keys.
   */
  private List<Object> getKVI18NPrimaryKey(ScriptI18nInstance instance) {
    String className = instance.getClassname();

    String currentIsv = ISVService.getISVInfo().getId();
    if (StringUtils.isBlank(currentIsv)) {
      currentIsv = KINGDEE;
    }

    QFilter[] qFilters = new QFilter("classname", "=", className)
        .and(new QFilter("isv", "=", currentIsv)).toArray();

    Map<Object, DynamicObject> dynamicObjectMap =
        BusinessDataReader.loadFromCache("bos_vscode_multilingual", "id", qFilters);

    return dynamicObjectMap.values().stream().map(data -> data.get("id")).filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * Turns the instance's JSON tag into one new bos_vscode_multilingual row per entry. For example
   * {"title":"Hello","tip":"Hi"} yields two rows with keys title and tip, each carrying the
   * instance's class, app and ISV.
   */
  private List<DynamicObject> getKVI18N(ScriptI18nInstance instance) {
    List<DynamicObject> updateDatas = new ArrayList<>(10);
    String multilingualdataTag = instance.getMultilingualdata_tag();

    Gson gson = new Gson();
    Map<String, String> jsonObj = gson.fromJson(multilingualdataTag, Map.class);
    for (Map.Entry<String, String> entry : jsonObj.entrySet()) {
      // The type is fetched from the metadata cache on every entry, and each row is a fresh
      // instance with no id set here.
      DynamicObjectType type = EntityMetadataCache.getDataEntityType("bos_vscode_multilingual");
      DynamicObject obj = type.createInstance();
      obj.set("classname", instance.getClassname());
      obj.set("bizappid", instance.getBizappid());

      obj.set("multilingual_key", entry.getKey());
      obj.set("multilingual_value", entry.getValue());
      obj.set("isv", instance.getIsv());

      updateDatas.add(obj);
    }
    return updateDatas;
  }

  /**
   * 部署卡片元数据
   * 
   * @param content 卡片文件内容
   */
  public void deployCard(String content) {
    DcxmlSerializer serializer = new DcxmlSerializer(DeployCard.getDCBinder());
    serializer.setColloctionIgnorePKValue(true);
    DeployCard deployNew = (DeployCard) serializer.deserializeFromString(content, null);
    List<DynamicObject> designDatas = deployNew.getCards();
    if (designDatas.isEmpty()) {
      return;
    }

    IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
    try (TXHandle h = TX.requiresNew()) {
      try {
        Object[] pks = new Object[designDatas.size()];
        int i = 0;
        for (DynamicObject o : designDatas) {
          pks[i] = o.get("id");
          o.getDataEntityState().setDirty(true);
          // Nested multilingual text rows are also marked dirty, so the save writes the child
          // collection along with the card.
          DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
          if (multilangCols != null) {
            for (DynamicObject multilang : multilangCols) {
              multilang.getDataEntityState().setDirty(true);
            }
          }
          i++;
        }
        BusinessDataWriter.delete(dt, pks);
        BusinessDataWriter.save(dt, designDatas.toArray());
      } catch (Throwable e) {
        h.markRollback();
        if (e instanceof KDException) {
          throw (KDException) e;
        }
        if (e instanceof OrmException) {
          throw (OrmException) e;
        }
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployCard")});
      }
    }
  }

  /**
   * 部署模板元数据
   * 
   * @param content 模板文件内容
   */
  public void deploySchema(String content) {
    DcxmlSerializer serializer = new DcxmlSerializer(DeploySchema.getDCBinder());
    serializer.setColloctionIgnorePKValue(true);
    DeploySchema deployNew = (DeploySchema) serializer.deserializeFromString(content, null);
    List<DynamicObject> designDatas = deployNew.getSchemas();
    if (designDatas.isEmpty()) {
      return;
    }

    IDataEntityType dt = getDataEntityType(designDatas.get(0).getDataEntityType());
    try (TXHandle h = TX.requiresNew()) {
      try {
        Object[] pks = new Object[designDatas.size()];
        int i = 0;
        for (DynamicObject o : designDatas) {
          pks[i] = o.get("id");
          o.getDataEntityState().setDirty(true);
          // Same dirty marking as deployCard, so translated template text is saved together with
          // its parent.
          DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
          if (multilangCols != null) {
            for (DynamicObject multilang : multilangCols) {
              multilang.getDataEntityState().setDirty(true);
            }
          }
          i++;
        }
        BusinessDataWriter.delete(dt, pks);
        BusinessDataWriter.save(dt, designDatas.toArray());
      } catch (Throwable e) {
        h.markRollback();
        if (e instanceof KDException) {
          throw (KDException) e;
        }
        if (e instanceof OrmException) {
          throw (OrmException) e;
        }
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deploySchema")});
      }
    }
  }

  /**
   * 部署系统元数据
   * 
   * @param content 元数据文件内容
   */
  public String deployMetadata(String content) {
    DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
    serializer.setColloctionIgnorePKValue(true);
    DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

    return deployMetadata(deployNew);
  }

  /**
   * Deploys an already parsed metadata package and returns its master id, or its own id when no
   * master id is set. Only one deploy per account and form runs at a time.
   */
  public String deployMetadata(DeployMetadata deployNew) {
    String formId = deployNew.getId();
    String bizAppId = null;
    boolean hasMultiLanguage = false;

    // The lock key combines the account id with the form id, whose slashes are replaced before
    // they enter the path-shaped key.
    DLock lock = DLock
        .create("/GrayMetaDeploy/deployMetadata/" + RequestContext.get().getAccountId() + "/"
            + formId.replace("/", "aaaaaa"))
        .fastMode();

    try (lock) {
      try {
        // The thread that wins the non-blocking tryLock does the deploy.
        if (lock.tryLock()) {
          List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
          try (TXHandle h = TX.requiresNew()) {
            try {
              if (!deployNew.isMultilanguage()) {
                //非多语环境下进行菜单上下文处理
                String bizUnitid = deployNew.getBizunitId();
                String bizAppid = deployNew.getBizappId();
                if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
                  // The relation row is written inside the same transaction, so a later failure
                  // rolls it back with the metadata.
                  insertPageIntoDevportal(formId, bizUnitid, bizAppid);

                  for (AbstractDesignMeta dmeta : designDatas) {
                    if (dmeta instanceof DesignFormMeta || dmeta instanceof DesignEntityMeta) {
                      ((DesignMeta) dmeta).setBizappId(bizAppid);
                    }
                  }
                }
              }
              // 元数据处理 先删除
              for (AbstractDesignMeta dmeta : designDatas) {
                dmeta.deployMetadata();
                deleteDesignMeta(dmeta);
              }

              // 遍历保存编辑元数据
              for (AbstractDesignMeta dmeta : designDatas) {
                saveDesignMeta(dmeta);
                if (dmeta instanceof DesignFormMeta) {
                  bizAppId = ((DesignFormMeta) dmeta).getBizappId();
                }
                if (dmeta instanceof DesignFormMetaL) {
                  hasMultiLanguage = true;
                }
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
                  new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployMetadata")});
            }
          }
        } else {
          // 其他线程正在部署，等待其完成
          lock.lock();
        }
      } finally {
        // Unlocks in both branches, since the tryLock winner and the thread that waited with
        // lock() both hold the lock here.
        lock.unlock();
      }
    }
    if (hasMultiLanguage) {
      MetadataDao.clearLangResourceCache(formId, bizAppId);
    }
    return deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();
  }

  /**
   * 部署超级表数据
   * 
   * @param tableName 表名
   * @param ids 数据内码
   */
  public void deploySuperMetas(String tableName, Object[] ids) {

    if (ids.length == 0) {
      return;
    }

    // 查询字段列表
    Imeta meta = MetaFactory.getMeta(DBRoute.meta);
    // Columns are read from the live table metadata, so the copy uses the source table's own
    // column order.
    List<Column> columnList = meta.queryColumns(DBRoute.meta, tableName);
    PkInfo pkInfo = meta.queryPkInfo(DBRoute.meta, tableName);

    // 拼装SQL语句
    SqlBuilder sql = new SqlBuilder();

    // insert into tableName_group select A.* from tableName A where FID in (...) and not exists (...)
    sql.append("insert into ").append(getGrayTableName(tableName)).append(" select ");
    // With columns FID and FNAME and group g1, the select becomes A.FID,A.FNAME and the target
    // becomes tableName_g1.
    sql.append("A.").append(columnList.get(0).getColumnName());
    for (int i = 1; i < columnList.size(); i++) {
      sql.append(",A.").append(columnList.get(i).getColumnName());
    }
    sql.append(" from ").append(tableName).append(" A where ").appendIn("FID", ids)
        .append(" and not exists (select 1 from ").append(getGrayTableName(tableName))
        .append(" WHERE ");

    // 公共表主键
    List<IndexColumnString> icsList = pkInfo.getColumnNameList();

    // The not-exists subquery matches on every primary key column. A key (FID, FSEQ) gives "FID =
    // A.FID AND FSEQ = A.FSEQ".
    IndexColumnString indexColumnString = icsList.get(0);
    sql.append(indexColumnString.getColumn()).append(" = A.")
        .append(indexColumnString.getColumn());

    for (int i = 1; i < icsList.size(); i++) {
      sql.append(" AND ").append(icsList.get(i).getColumn()).append(" = A.")
          .append(icsList.get(i).getColumn());
    }
    sql.append(")");

    // 执行SQL写入灰度表中
    DB.execute(DBRoute.meta, sql);
  }

  /**
   * 部署应用元数据
   * 
   * @param content 应用文件内容
   */
  public List<String> deployAppMetadata(String content) {
    DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
    serializer.setColloctionIgnorePKValue(true);
    DeployAppMetadata deployNew = (DeployAppMetadata) serializer.deserializeFromString(content, null);
    List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
    Long userId = null;

    try (TXHandle h = TX.requiresNew()) {
      try {
        // 元数据先删除
        for (AbstractDesignMeta dmeta : designDatas) {
          // All metas are deleted before any is saved, matching deployMetadata.
          deleteDesignMeta(dmeta);
        }
        for (AbstractDesignMeta dmeta : designDatas) {
          if (dmeta instanceof DesignAppMeta) {
            DesignAppMeta desianAppMeta = ((DesignAppMeta) dmeta);
            // A missing industry id is stored as 0 rather than null.
            if (desianAppMeta.getIndustryId() == null) {
              desianAppMeta.setIndustryId(0L);
            }
            // If the package holds several app metas, the creator of the last one wins.
            userId = desianAppMeta.getCreater();
          }
          saveDesignMeta(dmeta);
        }
      } catch (OrmException e) {
        h.markRollback();
        throw e;
      } catch (Throwable e) {
        h.markRollback();
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployAppMetadata")});
      }
    }
    // 部署完应用，清空应用缓存
    String id = deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();
    MetaRebuilder mr = new MetaRebuilder(getAppGroup());
    mr.clearAppCache(deployNew.getId(), id);
    if (userId != null) {
      clearUserAppPermissionCache(userId);
    }
    List<String> appIds = new ArrayList<>();
    appIds.add(id);
    return appIds;
  }

  /**
   * 部署云元数据
   * 
   * @param content 云文件内容
   */
  public void deployCloud(String content) {

    // The cheap substring test avoids parsing most content. Only when the root element itself is
    // DeployCloudMetadata is the deploy skipped entirely.
    if (content.contains("DeployCloudMetadata")) {
      SAXReader reader = SAXReaderUtil.getSAXReader();
      Reader strReader = new StringReader(content);
      try {
        // 加载xml文档
        Document doc = reader.read(strReader);
        String rooElementName = doc.getDocument().getRootElement().getName();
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
    String cloudId = deployNew.getId();
    Long userId = null;

    // Unlike deployMetadata, a thread that fails tryLock does not wait. It logs a warning and
    // skips the write.
    DLock lock = DLock
        .create("MetaDeploy.deployCloud" + RequestContext.get().getAccountId() + "_" + cloudId)
        .fastMode();

    try (lock) {
      if (lock.tryLock()) {
        try {
          try (TXHandle h = TX.requiresNew()) {
            try {
              // Unlike the other deploys, each meta is deleted and saved in turn, not in two
              // passes.
              for (AbstractDesignMeta dmeta : designDatas) {
                deleteDesignMeta(dmeta);
                saveDesignMeta(dmeta);
                if (dmeta instanceof DesignCloudMeta) {
                  DesignCloudMeta designCloudMeta = ((DesignCloudMeta) dmeta);
                  userId = designCloudMeta.getCreater();
                }
              }

            } catch (KDException e) {
              h.markRollback();
              throw new KDException(e, BosErrorCode.sQL,
                  new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployCloud")});
            } catch (OrmException e) {
              h.markRollback();
              throw e;
            } catch (Throwable e) {
              h.markRollback();
              throw new KDException(e, BosErrorCode.sQL,
                  new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "deployCloud")});
            }
          }
        } finally {
          lock.unlock();
        }
      } else {
        log.warn(String.format("云：%s并发执行，已有其他执行云元数据线程获得锁，当前线程忽略执行。", cloudId));
      }
    }
    // These caches are cleared even when the lock was not obtained and nothing was written by this
    // thread.
    MetadataDao.cleanPreinsdataCache();
    MetadataDao.cleanAllPortalAppCache();
    if (userId != null) {
      clearUserCloudPermissionCache(userId);
    }
  }

  /**
   * 部署动态插件元数据
   * 
   * @param content 元数据文件内容
   */
  public void deployDynPlugin(String fileName, String content) {
    StringBuilder stringBuilder = new StringBuilder();
    DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
    serializer.setColloctionIgnorePKValue(true);
    DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

    if (deployNew != null) {
      stringBuilder.append(
          ResManager.loadKDString("部署前...", "MetaDeploy_0", BOS_METADATA, new Object[0]));
      deployMetadata(deployNew);
      stringBuilder.append(
          ResManager.loadKDString("部署后...", "MetaDeploy_1", BOS_METADATA, new Object[0]));
      try {
        List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();

        // 清除动态插件缓存
        if (designDatas != null) {
          List<Object> dynPluginIds = new ArrayList<>(10);
          for (AbstractDesignMeta dmeta : designDatas) {
            // Each design meta id must parse as a long. A non-numeric id throws
            // NumberFormatException, which the catch below logs and swallows.
            dynPluginIds.add(Long.parseLong(dmeta.getId()));
          }
          stringBuilder.append(ResManager.loadKDString("清除缓存前...", "MetaDeploy_2",
              BOS_METADATA, new Object[0]));
          if (dynPluginIds.size() > 0) {
            // .dynplug clears plugin caches by plugin id, and .dynplugbind clears them by binding
            // id. Any other suffix clears nothing but still logs the count.
            if (fileName.endsWith(".dynplug")) {
              DynamicPluginDesignMeta.clearCacheByIds(dynPluginIds);
            } else if (fileName.endsWith(".dynplugbind")) {
              DynamicPluginBindDesignMeta.clearCacheByBindIds(dynPluginIds);
            }
            stringBuilder.append(
                String.format(ResManager.loadKDString("清除缓存后....数量为：%1$s,id为：%2$s",
                    "MetaDeploy_3", BOS_METADATA, new Object[0]), dynPluginIds.size(),
                    dynPluginIds.get(0)));
          }
        }

      } catch (Exception e) {
        log.error("部署动态插件元数据清除缓存数据失败：", e);
      }
    }
    // When deserialization returns null, this logs an empty message and nothing is deployed.
    log.info("部署动态插件元数据:{}", stringBuilder.toString());
  }

  /**
   * 新增或修改系统元数据
   * 
   * @param dmeta 元数据设计对象
   */
  private void saveDesignMeta(AbstractDesignMeta dmeta) {
    // A new writer is made per call, bound to the current app group, so the save goes to the
    // group's tables.
    GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(getAppGroup());

    // Logs only when an app group is set, tracing writes that are redirected away from the default
    // tables.
    if (StringUtils.isNotBlank(getAppGroup())) {
      log.info("MetaDeploy.saveDesignMeta -- getAppGroup():{}, meta_number:{}", getAppGroup(),
          dmeta.getNumber());
    }
    writer.saveDesignMeta(dmeta);
  }

  /**
   * 删除系统元数据
   * 
   * @param dmeta 元数据设计对象
   */
  private void deleteDesignMeta(AbstractDesignMeta dmeta) {
    // Deletes go through a writer bound to the same app group as the saves, so both touch the same
    // tables.
    GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(getAppGroup());
    if (StringUtils.isNotBlank(getAppGroup())) {
      log.info("MetaDeploy.deleteDesignMeta -- getAppGroup():{}, meta_number:{}", getAppGroup(),
          dmeta.getNumber());
    }
    writer.deleteDesignMeta(dmeta);
  }

  /**
   * 删除系统元数据多语言
   * 
   * @param metaL 元数据多语言设计对象
   */
  private void delFormLang(DesignMetaL metaL) {
    AbstractMetadataWriter.delFormMetadataLang(metaL);
  }

  /**
   * Replaces the single unit-and-app relation row for a form: its existing rows are deleted by
   * form id, then one row is inserted with a freshly generated string id. It runs on the caller's
   * transaction, so deployMetadata can roll it back.
   */
  private static void insertPageIntoDevportal(String formid, String bizUnitId, String bizAppId) {
    // 转义单引号，防止拼接SQL被注入
    String safeFormId = formid.replace("'", "''");
    String safeBizUnitId = bizUnitId.replace("'", "''");
    String safeBizAppId = bizAppId.replace("'", "''");
    List<SqlObject> list = new ArrayList<>();
    String delSql =
        String.format("delete from T_META_BIZUNITRELFORM " + "where FFORMID = '%s';", safeFormId);
    list.add(new SqlObject(delSql, null));
    String insertSql = String.format("insert into T_META_BIZUNITRELFORM "
        + "(FID,FBIZAPPID,FBIZUNITID,FFORMID) values "
        + "('%s','%s','%s','%s');", DB.genStringId("T_META_BIZUNITRELFORM"), safeBizAppId,
        safeBizUnitId, safeFormId);
    list.add(new SqlObject(insertSql, null));
    if (list.size() > 0) {
      try {
        for (SqlObject sqlObject : list) {
          DB.execute(DBRoute.meta, sqlObject.getSql(), null);
        }
      } catch (Throwable e) {
        // Any failure in either statement is wrapped as a KDException with BosErrorCode.sQL, which
        // makes deployMetadata mark its transaction for rollback.
        throw new KDException(e, BosErrorCode.sQL,
            new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "DeployMetadata")});
      }
    }
  }

  private IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
    return getDataEntityType(OrmUtils.getDataEntityType(dmeta.getClass()));
  }

  /**
   * Returns a clone of the given type whose alias points at the app-group table, leaving the alias
   * of the passed-in type untouched. A type that cannot be cloned raises KDException with
   * BosErrorCode.bOS.
   */
  private IDataEntityType getDataEntityType(IDataEntityType dataEntityType) {
    IDataEntityType det;
    try {
      det = (IDataEntityType) dataEntityType.clone();
    } catch (CloneNotSupportedException ex) {
      throw new KDException(ex, BosErrorCode.bOS,
          new Object[] {ex.getMessage(), "getDataEntityType"});
    }
    det.setAlias(getGrayTableName(det.getAlias()));
    return det;
  }

  /**
   * Appends the app group as a suffix: T_A with group g1 gives T_A_g1. A blank group or
   * "defaultGroup" returns the name unchanged.
   */
  private String getGrayTableName(String tabName) {
    if (StringUtils.isBlank(getAppGroup()) || "defaultGroup".equals(getAppGroup())) {
      return tabName;
    }
    return String.format("%s_%s", tabName, getAppGroup());
  }

  private String getAppGroup() {
    return deployParam.getAppGroup();
  }

  /**
   * Errors are logged and swallowed so that a permission-cache failure cannot undo or fail a cloud
   * deploy that already ran.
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
   * Same log-and-continue handling for app permissions, called only after the app transaction has
   * closed.
   */
  private static void clearUserAppPermissionCache(Long userId) {
    try {
      IDevService devService = ServiceFactory.getService(IDevService.class);
      devService.clearUserAppPermission(userId);
    } catch (Exception e) {
      log.error("deploy app meta,clear user app permission error", e);
    }
  }

}
