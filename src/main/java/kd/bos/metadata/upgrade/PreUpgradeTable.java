/*
 * Lists the tables handled during a pre-upgrade, each constant named after a table and recording
 * five things for it: the name of its backup table, the key columns that together identify a row,
 * a SyncType, the DBRoute it is read through, and the class that models its rows. Callers read
 * these settings only through the getters, so a new table joins the pre-upgrade by adding one
 * constant here. Backup names add an H segment to the base name, usually before suffixes such as
 * _L, _S, _N or _TERM. Row classes are given as Class literals, as fully qualified name strings,
 * or as null.
 */
package kd.bos.metadata.upgrade;

import kd.bos.db.DBRoute;
import kd.bos.entity.ISVSignInfo;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.botp.EntityTableInfo;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.devportal.SpellMappingEntity;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.upgrade.sync.SyncType;

/**
 * values() returns the constants in the order written here, meta tables first and the schedule,
 * print and balance groups last.
 */
public enum PreUpgradeTable {

  //元数据类，分主库和Basedata库
  T_META_FORM("T_META_FORM_H", new String[]{"FNUMBER","FKEY","FTYPE"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  /**
   * Keyed by three columns together, FNUMBER, FKEY and FTYPE, and like T_META_FORM above it gives
   * no row class, so getClassNameOrInstance returns null for it.
   */
  T_META_ENTITY("T_META_ENTITY_H",new String[]{"FNUMBER","FKEY","FTYPE"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  /**
   * Design tables pair with the Class of their design metadata type; the _L twin below adds
   * FLOCALEID to the key because its rows repeat per locale.
   */
  T_META_FORMDESIGN("T_META_FORMDESIGN_H",new String[]{"FID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignFormMeta.class),
  T_META_FORMDESIGN_L("T_META_FORMDESIGN_H_L",new String[]{"FID","FLOCALEID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignFormMetaL.class),
  /**
   * This _TERM table uses FULL sync even though its parent design table uses TIMESTAMP, and it
   * gives no row class.
   */
  T_META_FORMDESIGN_TERM("T_META_FORMDESIGN_H_TERM",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_ENTITYDESIGN("T_META_ENTITYDESIGN_H",new String[]{"FID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignEntityMeta.class),
  T_META_ENTITYDESIGN_L("T_META_ENTITYDESIGN_H_L",new String[]{"FID","FLOCALEID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignEntityMetaL.class),
  T_META_ENTITYDESIGN_TERM("T_META_ENTITYDESIGN_H_TERM",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,null),
  /**
   * Keyed by FENTRYID rather than FID, so rows are matched on the entry id column.
   */
  T_META_ENTITYINFO("T_META_ENTITYINFO_H",new String[]{"FENTRYID"}, SyncType.FULL,DBRoute.meta,EntityTableInfo.class),
  T_META_MAINENTITYINFO("T_META_MAINENTITYINFO_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_MAINENTITYINFO_L("T_META_MAINENTITYINFO_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,null),
  /**
   * The key column is written in mixed case as FObjectTypeId, unlike the upper-case names
   * elsewhere, and is stored exactly as given.
   */
  T_META_OBJECTTYPEREF("T_META_OBJECTTYPEREF_H",new String[]{"FObjectTypeId"}, SyncType.TIMESTAMP,DBRoute.meta,ObjectTypeRef.class),
  /**
   * The cloud tables use FULL sync, while the app tables just below use TIMESTAMP.
   */
  T_META_BIZCLOUD("T_META_BIZCLOUD_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,DesignCloudMeta.class),
  T_META_BIZCLOUD_L("T_META_BIZCLOUD_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,DesignCloudMetaL.class),
  T_META_BIZAPP("T_META_BIZAPP_H",new String[]{"FID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignAppMeta.class),
  T_META_BIZAPP_L("T_META_BIZAPP_H_L",new String[]{"FID","FLOCALEID"}, SyncType.TIMESTAMP,DBRoute.meta,DesignAppMetaL.class),
  /**
   * Unlike the other _TERM tables, this one is keyed by FID alone, without FLOCALEID.
   */
  T_META_BIZAPP_TERM("T_META_BIZAPP_H_TERM",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_APPRUNTIME("T_META_APPRUNTIME_H",new String[]{"FID"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  /**
   * The locale twin of the app runtime table is keyed by FAPPID plus FLOCALEID, not by FID as its
   * parent is.
   */
  T_META_APPRUNTIME_L("T_META_APPRUNTIME_H_L",new String[]{"FAPPID","FLOCALEID"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  T_META_BIZUNITRELFORM("T_META_BIZUNITRELFORM_H",new String[]{"FFORMID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_MENURUNTIME("T_META_MENURUNTIME_H",new String[]{"FID"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  T_META_MENURUNTIME_L("T_META_MENURUNTIME_H_L",new String[]{"FID","FLOCALEID"}, SyncType.TIMESTAMP,DBRoute.meta,null),
  T_META_PLUGINSCRIPT("T_META_PLUGINSCRIPT_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_SCRIPTRELPAGE("T_META_SCRIPTRELPAGE_H",new String[]{"FPAGEID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_SCHEMEMANAGER("T_META_SCHEMEMANAGER_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_SCHEMEMANAGER_L("T_META_SCHEMEMANAGER_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,null),
  /**
   * Here the row class is given as a fully qualified name string instead of a Class literal, so
   * anyone reading getClassNameOrInstance has to handle both a Class and a String.
   */
  T_WARN_EARLYWARN("T_WARN_EARLYWARN_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,"kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta"),
  T_WARN_EARLYWARN_L("T_WARN_EARLYWARN_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,"kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMetaL"),
  T_BOTP_CONVERTRULE("T_BOTP_CONVERTRULE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta, DesignConvertRuleMeta.class),
  /**
   * _S tables are keyed by FID only and carry no row class.
   */
  T_BOTP_CONVERTRULE_S("T_BOTP_CONVERTRULE_H_S",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_BOTP_CONVERTRULE_L("T_BOTP_CONVERTRULE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta, DesignConvertRuleMetaL.class),
  T_BOTP_WRITEBACKRULE("T_BOTP_WRITEBACKRULE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,DesignWriteBackRuleMeta.class),
  T_BOTP_WRITEBACKRULE_L("T_BOTP_WRITEBACKRULE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,DesignWriteBackRuleMetaL.class),
  T_BOTP_WRITEBACKRULE_S("T_BOTP_WRITEBACKRULE_H_S",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  /**
   * The first constant routed to DBRoute.basedata rather than DBRoute.meta; the route is the only
   * thing telling callers which database holds the table.
   */
  T_CTCOMPARE_RULE("T_CTCOMPARE_RULE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.basedata,null),
  T_CTCOMPARE_RULE_L("T_CTCOMPARE_RULE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.basedata,null),
  T_META_CARDREPOSITORY("T_META_CARDREPOSITORY_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),
  T_META_CARDREPOSITORY_L("T_META_CARDREPOSITORY_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,null),
  /**
   * Signature rows are keyed by FNUMBER and modelled by ISVSignInfo.
   */
  T_BAS_METASIGN("T_BAS_METASIGN_H",new String[]{"FNUMBER"}, SyncType.FULL,DBRoute.meta, ISVSignInfo.class),
  T_META_EXT_JAR("T_META_EXT_JAR_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,null),

  /**
   * Function permission rows are matched on the pair FENTITYTYPEID and FPERMITEMID, so neither
   * column alone identifies a row.
   */
  T_PERM_FUNCTIONPERM("T_PERM_FUNCTIONPERM_H",new String[]{"FENTITYTYPEID","FPERMITEMID"}, SyncType.FULL,DBRoute.basedata,PermissionMeta.class),
  T_PERM_BIZOBJAPP("T_PERM_BIZOBJAPP_H",new String[]{"FBIZOBJID","FBIZAPPID"}, SyncType.FULL,DBRoute.basedata, PublishAppMeta.class),
  /**
   * Both this table and its _UPFAIL companion below are keyed by FENTNUM.
   */
  T_PERM_ENT("T_PERM_ENT_H",new String[]{"FENTNUM"}, SyncType.FULL,DBRoute.basedata,null),
  T_PERM_ENT_UPFAIL("T_PERM_ENT_UPFAIL_H",new String[]{"FENTNUM"}, SyncType.FULL,DBRoute.basedata,null),
  /**
   * The control type table is keyed by FBIZOBJECTID, while its _L twin below uses FID with
   * FLOCALEID.
   */
  T_PERM_CTRLTYPE("T_PERM_CTRLTYPE_H",new String[]{"FBIZOBJECTID"}, SyncType.FULL,DBRoute.basedata,null),
  T_PERM_CTRLTYPE_L("T_PERM_CTRLTYPE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.basedata,null),
  //以上元数据类

  T_META_DATASPELLDICT("T_META_DATASPELLDICT_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta, SpellMappingEntity.class),

  /**
   * The warning schedule tables are routed to basedata, whereas T_WARN_EARLYWARN above is routed
   * to meta.
   */
  T_WARN_SCHEDULE("T_WARN_SCHEDULE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.basedata,"kd.bos.metadata.earlywarn.warnschedule.DesignWarnScheduleMeta"),
  T_WARN_SCHEDULE_L("T_WARN_SCHEDULE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.basedata,"kd.bos.metadata.earlywarn.warnschedule.DesignWarnScheduleMetaL"),

  /**CT BOTP**/
  T_CTBOTP_CONVERTRULE("T_CTBOTP_CONVERTRULE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.basedata,null),
  /**
   * The CT BOTP rule tables follow the T_BOTP_CONVERTRULE group's key columns and backup names,
   * but are routed to basedata and give no row class.
   */
  T_CTBOTP_CONVERTRULE_S("T_CTBOTP_CONVERTRULE_H_S",new String[]{"FID"}, SyncType.FULL,DBRoute.basedata,null),
  T_CTBOTP_CONVERTRULE_L("T_CTBOTP_CONVERTRULE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.basedata,null),

  /**动态业务数据**/
  T_META_BIZEXTCASE("T_META_BIZEXTCASE_H",new String[]{"FID"}, SyncType.FULL,DBRoute.meta,"kd.bos.designer.bizextplugin.BizExtCaseDesignMeta"),
  /**
   * The class name for this language table ends in _Lang rather than in L, as it does elsewhere.
   */
  T_META_BIZEXTCASE_L("T_META_BIZEXTCASE_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.meta,"kd.bos.designer.bizextplugin.BizExtCaseDesignMeta_Lang"),
  /**
   * Plugin rows are keyed by FENTRYID.
   */
  T_META_BIZEXTPLUGIN("T_META_BIZEXTPLUGIN_H",new String[]{"FENTRYID"}, SyncType.FULL,DBRoute.meta,"kd.bos.designer.bizextplugin.BizExtPluginDesignMeta"),

  /**
   * The print template info tables are on basedata and carry no row class.
   */
  T_BAS_PRINTTPLINFO("T_BAS_PRINTTPLINFO_H",new String[]{"FID"}, SyncType.FULL,DBRoute.basedata,null),
  T_BAS_PRINTTPLINFO_L("T_BAS_PRINTTPLINFO_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL,DBRoute.basedata,null),
  //定时任务
  T_SCH_JOB("T_SCH_JOB_H",new String[]{"FID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.JobMainEntity"),
  T_SCH_JOB_L("T_SCH_JOB_H_L",new String[]{"FID","FLOCALEID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.JobMainEntityL"),
  /**
   * For the _M tables the H goes after the suffix (T_SCH_JOB_M_H), while the _L and _N tables put
   * it before (T_SCH_JOB_H_L, T_SCH_JOB_H_N), so backup names cannot be rebuilt by one rule and
   * must be read from getBackupTableName.
   */
  T_SCH_JOB_M("T_SCH_JOB_M_H",new String[]{"FENTRYID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.JobNotifyEntryEntity"),
  T_SCH_JOB_N("T_SCH_JOB_H_N",new String[]{"FID"},SyncType.FULL, DBRoute.basedata, null),
  /**
   * The message receiver tables are keyed by FPKID.
   */
  T_SCH_JOBMSGRECEIVER("T_SCH_JOBMSGRECEIVER_H",new String[]{"FPKID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.JobNotifyReceiverEntity"),
  T_SCH_JOBPARAMS("T_SCH_JOBPARAMS_H",new String[]{"FENTRYID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.JobParamEntryEntity"),
  T_SCH_SCHEDULE_ENTRY("T_SCH_SCHEDULE_ENTRY_H",new String[]{"FENTRYID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.ScheduleJobEntryEntity"),
  T_SCH_SCHEDULE("T_SCH_SCHEDULE_H",new String[]{"FID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.ScheduleMainEntity"),
  T_SCH_SCHEDULE_L("T_SCH_SCHEDULE_H_L",new String[]{"FID","FLOCALEID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.ScheduleMainEntityL"),
  T_SCH_SCHEDULE_M("T_SCH_SCHEDULE_M_H",new String[]{"FENTRYID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.ScheduleNotifyEntryEntity"),
  T_SCH_SCHEDULE_N("T_SCH_SCHEDULE_H_N",new String[]{"FID"},SyncType.FULL, DBRoute.basedata, null),
  T_SCH_SCHMSGRECEIVER("T_SCH_SCHMSGRECEIVER_H",new String[]{"FPKID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.ScheduleNotifyReceiverEntity"),
  T_SCH_TASKDEFINE("T_SCH_TASKDEFINE_H",new String[]{"FID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.TaskDefineMainEntity"),
  T_SCH_TASKDEFINE_L("T_SCH_TASKDEFINE_H_L",new String[]{"FID","FLOCALEID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.TaskDefineMainEntityL"),
  T_SCH_TASKDEFENTRY("T_SCH_TASKDEFENTRY_H",new String[]{"FENTRYID"},SyncType.FULL, DBRoute.basedata, "kd.bos.schedule.dataentity.TaskDefineParamEntryEntity"),
  /**
   * Unlike its parent, this _L table gives no row class and is keyed by FENTRYID with FLOCALEID.
   */
  T_SCH_TASKDEFENTRY_L("T_SCH_TASKDEFENTRY_H_L",new String[]{"FENTRYID","FLOCALEID"},SyncType.FULL, DBRoute.basedata, null),

  //打印模板主表
  T_SVC_PRINTMETA("T_SVC_PRINTMETA_H",new String[]{"FID"},SyncType.TIMESTAMP, DBRoute.basedata, "kd.bos.print.business.metedata.bean.DesignMetadata"),
  //打印模板多语言表
  T_SVC_PRINTMETA_L("T_SVC_PRINTMETA_H_L",new String[]{"FID","FLOCALEID"},SyncType.FULL, DBRoute.basedata, "kd.bos.print.business.metedata.bean.DesignMetadataL"),

  //打印模板库表的存储表
  T_SVC_PRINTTPL("T_SVC_PRINTTPL_H", new String[]{"FID"}, SyncType.TIMESTAMP, DBRoute.basedata, "kd.bos.print.business.metedata.bean.LibraryDesignMetadata"),
  //打印模板库多语言表
  T_SVC_PRINTTPL_L("T_SVC_PRINTTPL_H_L", new String[]{"FID","FLOCALEID"}, SyncType.FULL, DBRoute.basedata, "kd.bos.print.business.metedata.bean.LibraryDesignMetadataL"),
  //打印模板资源表
  T_SVC_PRINTRESOURCE("T_SVC_PRINTRESOURCE_H",new String[]{"FID"}, SyncType.TIMESTAMP, DBRoute.basedata, null),

  //余额更新规则元数据
  T_BAL_UPDATERULEDESIGN("T_BAL_UPDATERULEDESIGN_H",new String[]{"FID"}, SyncType.FULL, DBRoute.meta,"kd.bos.metadata.balance.DesignBalanceRuleMeta"),
  /**
   * The last constant ends with a semicolon; a table appended after it needs this changed to a
   * comma.
   */
  T_BAL_UPDATERULEDESIGN_L("T_BAL_UPDATERULEDESIGN_H_L",new String[]{"FID","FLOCALEID"}, SyncType.FULL, DBRoute.meta,"kd.bos.metadata.balance.DesignBalanceRuleMetaL");

  /**
   * The database route: DBRoute.meta or DBRoute.basedata for every constant above.
   */
  private final DBRoute dbType;
  /**
   * The name of the H table paired with this constant's table.
   */
  private final String backupTableName;
  /**
   * Either TIMESTAMP or FULL for the constants above, set per table.
   */
  private final SyncType syncType;
  /**
   * Columns that together identify a row: one or two for main tables, with FLOCALEID added for
   * most locale tables.
   */
  private final String[] syncRefColumn;
  /**
   * Typed Object because it holds a Class, a fully qualified class name String, or null.
   */
  private final Object classNameOrInstance;
  /**
   * Stays null unless the six-argument constructor supplies a value.
   */
  private String customSync = null;

  /**
   * Assigns all six fields, including customSync, for a table that needs a customSync value
   * besides the standard settings.
   */
  PreUpgradeTable(String backupTableName, String[] syncRefColumn, SyncType syncType, DBRoute dbType,
      Object classNameOrInstance, String customSync) {
    this.backupTableName = backupTableName;
    this.syncRefColumn = syncRefColumn;
    this.syncType = syncType;
    this.dbType = dbType;
    this.classNameOrInstance = classNameOrInstance;
    this.customSync = customSync;
  }

  /**
   * The five-argument form used by the constants listed here; it leaves customSync at its null
   * initializer.
   */
  PreUpgradeTable(String backupTableName, String[] syncRefColumn, SyncType syncType, DBRoute dbType,
      Object classNameOrInstance) {
    this.backupTableName = backupTableName;
    this.syncRefColumn = syncRefColumn;
    this.syncType = syncType;
    this.dbType = dbType;
    this.classNameOrInstance = classNameOrInstance;
  }

  public DBRoute getDbType() {
    return dbType;
  }

  public String getBackupTableName() {
    return backupTableName;
  }

  public SyncType getSyncType() {
    return syncType;
  }

  /**
   * Returns the stored array itself, which every caller shares because each enum constant exists
   * once, so callers must not write into it.
   */
  public String[] getSyncRefColumn() {
    return syncRefColumn;
  }

  /**
   * Callers must check whether the result is a Class, a String or null before they use it.
   */
  public Object getClassNameOrInstance() {
    return classNameOrInstance;
  }

  /**
   * Null unless the constant was built with the six-argument constructor.
   */
  public String getCustomSync() {
    return customSync;
  }
}
