/*
 * Answers environment questions from JVM system properties, the request context and the current
 * ISV. It reports which environment type is configured, whether a tenant counts as production, and
 * whether developer-platform editing is blocked by an upgrade. The static initializer reads the
 * cluster upgrade flag and the per-tenant upgrade JSON once. It then registers configuration
 * listeners that re-read both, so the deploying checks see the latest values through shared static
 * fields. Tenant-level upgrade checks apply only after a valid tenant JSON has been parsed.
 */
package kd.bos.metadata.devportal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 环境类型
 */
@ScriptDeprecated
@SdkPublic
public class EnvTypeHelper {

  private static final Log LOG = LogFactory.getLog(EnvTypeHelper.class);
  /**
   * ISV ids that isProductEnvIgnoreKingDeeIsv treats as production without a lookup: the standard
   * ISVs plus "kdtest", fixed at class load.
   */
  private static final Set<String> ignoreIsv;
  /**
   * Cluster-wide upgrade flag. It is also the fallback whenever the tenant-level check is off or
   * there is no tenant.
   */
  private static volatile boolean isUpgraded;

  /**
   * 系统级升级开启标识
   */
  private static final String SYS_PORTAL_IS_UPDATING = "sys.portal.isUpdating";
  /**
   * 租户级升级状态配置，JSON对象，键为租户ID
   */
  private static final String SYS_UPDATE_TENANT_STATUS = "sys.portal.updatingTenants";
  /**
   * 租户级升级状态缓存，支持热更新
   */
  private static volatile Set<String> upgradingTenants = Collections.emptySet();
  /**
   * 是否启用租户级判断，若异常或配置错误可回退
   */
  private static volatile boolean tenantLevelEnabled = false;

  static {
    Set<String> set = new HashSet<>(ISVService.getStandardIsvs());
    set.add("kdtest");
    ignoreIsv = set;
    isUpgraded = Boolean.parseBoolean(System.getProperty(SYS_PORTAL_IS_UPDATING));
    // The listener re-reads the system property instead of using newValue, so the flag tracks
    // whatever the property holds after the change.
    ConfigurationUtil.observeChange(SYS_PORTAL_IS_UPDATING, new ConfigurationChangeListener() {
      @Override public void onChange(Object key, Object newValue) {
        isUpgraded = Boolean.parseBoolean(System.getProperty(SYS_PORTAL_IS_UPDATING));
      }
    });
    // Empty or unparsable JSON leaves tenant-level checking off.
    parseTenantStatus(System.getProperty(SYS_UPDATE_TENANT_STATUS));
    ConfigurationUtil.observeChange(SYS_UPDATE_TENANT_STATUS, new ConfigurationChangeListener() {
      @Override public void onChange(Object key, Object newValue) {
        parseTenantStatus(System.getProperty(SYS_UPDATE_TENANT_STATUS));
      }
    });
  }

  public enum EnvType {
    /**
     * 生产环境
     */
    Product("prod"),
    /**
     * 测试环境
     */
    Test("test"),
    /**
     * 开发环境
     */
    Develop("dev");

    private final String value;

    EnvType(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * Matches case-insensitively and falls back to Test for anything unknown, including null:
     * "PROD" gives Product, "staging" gives Test.
     */
    public static EnvType getEnvType(final String value) {
      return Arrays.stream(EnvType.values())
          .filter(t -> StringUtils.equalsIgnoreCase(t.getValue(), value))
          .findFirst()
          .orElse(EnvType.Test);
    }
  }

  /**
   * 获取当前环境类型属性
   *
   * @return 环境类型,不存在时，返回EnvType.Develop
   */
  public static EnvType getCurrentEnvType() {
    // A missing or blank env.type means Develop. Otherwise the trimmed value goes through
    // getEnvType, so " prod " gives Product.
    String envType = System.getProperty("env.type");
    if (StringUtils.isBlank(envType)) {
      return EnvType.Develop;
    }
    return EnvType.getEnvType(envType.trim());
  }

  /**
   * 判断当前环境是否为生产环境
   *
   * @return 是/否 true:是, false: 否
   */
  public static boolean isProductEnv() {
    String talentCode = RequestContext.get().getTenantCode();
    // Reads the per-tenant property named "<tenant code>_env.type". Without it the tenant is never
    // production.
    String talentEnvType = System.getProperty(talentCode + "_env.type");
    if (StringUtils.isNotBlank(talentEnvType)) {
      EnvType currentEnv = EnvType.getEnvType(talentEnvType.trim());
      return EnvType.Product == currentEnv;
    }
    return false;
  }

  /**
   * 判断租户env.type是不是生产环境 先判断是不是金蝶ISV，再判断租户级的env.type
   */
  public static boolean isProductEnvIgnoreKingDeeIsv() {
    // Standard ISVs and kdtest count as production without any lookup. Others need a tenant
    // env.type that resolves to Product; an unknown value resolves to Test, which gives false.
    String id = ISVService.getISVInfo().getId();
    // ISV为标准开发商或者kdtest，不需要判断env.type的值
    if (ignoreIsv.contains(id)) {
      return true;
    }
    // 租户级env.type
    String tenantId = RequestContext.get().getTenantId();
    String envType = SystemPropertyUtils.getProptyByTenant("env.type", tenantId);
    if (StringUtils.isNotBlank(envType)) {
      EnvType type = EnvType.getEnvType(envType.trim());
      return type == EnvType.Product;
    }
    return false;
  }

  /**
   * 判断当前环境是否为正在升级环境 <br>
   * 适用于非租户内模块，当前租户内模块使用 <code>isCurrentTenantDeploying()</code>
   *
   * @return 升级中返回true，否则返回false
   */
  public static boolean isDeploying() {
    return isDeploying(false);
  }

  /**
   * 产品平台统一判断升级中时调用，用于获取当前租户内模块判断
   *
   * @return 升级中返回true，否则返回false
   */
  public static boolean isCurrentTenantDeploying() {
    return isDeploying(true);
  }

  /**
   * Checks run in order. The enable.deploying.develop switch and the kingdee/kdtest ISVs both mean
   * not deploying. Then, if tenant level is asked for and a tenant JSON is active, membership of
   * the current tenant id decides. Otherwise the cluster flag decides.
   */
  private static boolean isDeploying(boolean tenantLevel) {
    boolean enableDevelop =
        Boolean.parseBoolean(System.getProperty("enable.deploying.develop", "false"));

    if (enableDevelop) {
      LOG.debug("升级不允许编辑开发平台参数未开启");
      return false;
    }
    String isv = ISVService.getISVInfo().getId();
    if ("kingdee".equals(isv) || "kdtest".equals(isv)) {
      LOG.debug("金蝶开发商允许编辑开发平台");
      return false;
    }
    if (tenantLevel && tenantLevelEnabled) {
      String tenantId = RequestContext.get().getTenantId();
      if (StringUtils.isBlank(tenantId)) {
        // 无租户环境，回退集群级判断
        LOG.debug("无租户上下文，回退集群级升级判断");
        return isUpgraded;
      }
      boolean upgrading = upgradingTenants.contains(tenantId);
      if (upgrading) {
        LOG.debug("租户[" + tenantId + "]正在升级，禁止编辑开发平台");
      }
      return upgrading;
    }
    return isUpgraded;
  }

  /**
   * Every path assigns both fields, so the two always agree. For example, {"t1":"x"} gives tenants
   * {t1} with tenant checks on. Both {} and a JSON null also turn them on with no tenants, so
   * isCurrentTenantDeploying is false for every tenant even if the cluster flag is set. A parse
   * error turns them off.
   */
  private static void parseTenantStatus(String json) {
    if (StringUtils.isBlank(json)) {
      tenantLevelEnabled = false;
      upgradingTenants = Collections.emptySet();
      return;
    }
    try {
      @SuppressWarnings("unchecked")
      Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
      if (map != null && !map.isEmpty()) {
        // Only the keys matter; the values are ignored. The set is copied and wrapped before it is
        // published, so readers never see a set still being built.
        Set<String> tenants = new HashSet<>(map.keySet());
        upgradingTenants = Collections.unmodifiableSet(tenants);
        tenantLevelEnabled = true;
      } else {
        // 空Map表示无正在升级的租户，但租户级判断生效
        tenantLevelEnabled = true;
        upgradingTenants = Collections.emptySet();
      }
      LOG.debug("租户级升级状态已更新，当前升级中租户：" + upgradingTenants);
    } catch (Exception e) {
      LOG.error("解析sys.portal.updatingTenants参数异常，回退到集群级判断", e);
      tenantLevelEnabled = false;
      upgradingTenants = Collections.emptySet();
    }
  }
}
