/*
 * Holds shared upgrade names: the H suffix letter, a fixed list of table names, a property key and
 * three table names.
 */
package kd.bos.metadata.upgrade;

import java.util.Arrays;
import java.util.List;

public class UpgradeConstant {
  /**
   * Same value as PreUpgradeStrategy.BLUE_GREEN_TABLE; the backup names in PreUpgradeTable use
   * this letter.
   */
  public final static String BLUE_GREEN_TABLE = "H";
  /**
   * Arrays.asList returns a fixed-size list, so add or remove throws UnsupportedOperationException
   * while set still works.
   */
  public static final List<String> BACKUP_TABLES = Arrays.asList("T_META_FORM", "T_META_ENTITY", "T_META_FORMDESIGN",
      "T_META_FORMDESIGN_L", "T_META_ENTITYDESIGN", "T_META_ENTITYDESIGN_L",
      //基础
      "T_META_ENTITYINFO","T_META_MAINENTITYINFO","T_META_MAINENTITYINFO_L","T_META_OBJECTTYPEREF",
      //应用
      "T_META_BIZCLOUD","T_META_BIZCLOUD_L","T_META_BIZAPP","T_META_BIZAPP_L","T_META_APPRUNTIME","T_META_APPRUNTIME_L",
      "T_META_BIZUNITRELFORM","T_META_MENURUNTIME","T_META_MENURUNTIME_L","T_META_PLUGINSCRIPT","T_WARN_EARLYWARN","T_WARN_EARLYWARN_L",
      //单据转换规则，写回规则表
      "T_BOTP_CONVERTRULE","T_BOTP_CONVERTRULE_L","T_BOTP_WRITEBACKRULE","T_BOTP_WRITEBACKRULE_L",
      //动态卡片仓库
      "T_META_CARDREPOSITORY","T_META_CARDREPOSITORY_L",
      //元数据签名信息
      "T_BAS_METASIGN",
      "T_META_ENTITYDESIGN_term",
      //元数据扩展jar包表
      "T_META_EXT_JAR",
      //功能权限
      "T_PERM_FUNCTIONPERM",
      //发布的应用表
      "T_PERM_BIZOBJAPP"
  );
  public static final String UPGRADE_TYPE = "upgrade.type";

  /**
   * Table names for the deployment record and the two rebuild records used during pre-upgrade.
   */
  public static final String PRE_UPGRADE_DEPLOY_TABLE = "T_BAS_DEPLOYMENT";
  public static final String PRE_UPGRADE_DYM_RECORD = "T_BAS_REBUILDDYMRECORD";
  public static final String PRE_UPGRADE_APP_RECORD = "T_BAS_REBUILDAPPRECORD";
}
