/*
 * Base form plug-in for editing an operation business rule's parameters. The rule arrives as a
 * JSON string in the "service" custom parameter; getOpBizRule rebuilds it as an OpBizRuleElement,
 * and afterCreateNewData copies each saved parameter onto the model wherever a matching property
 * exists. Entity metadata comes from the first list of the "MetaContext" parameter and is cached,
 * as is the parsed parameter map read by getOriParameterValue. checkParameter returns true and
 * getParameter returns null by default.
 */
package kd.bos.metadata.entity.operation;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractOpBizRuleParameterEdit extends AbstractFormPlugin
  implements IOpBizRuleParameterEdit
{
  private EntityMetadata entityMetadata;
  private Map<String, Object> parameter;

  public void afterCreateNewData(EventObject event)
  {
    OpBizRuleElement opbiz = getOpBizRule();
    if ((opbiz != null) && (StringUtils.isNotBlank(opbiz.getParameter()))) {
      // The rule's parameter is itself a JSON object; keys with no matching model property are
      // skipped.
      Map<String, Object> parameters = SerializationUtils.fromJsonString(opbiz.getParameter(), Map.class);
      for (Map.Entry<String, Object> e : parameters.entrySet())
        if (getModel().getProperty(e.getKey()) != null)
          getModel().setValue(e.getKey(), e.getValue());
    }
  }

  /**
   * Returns the master entity's number when the root entity has a different master, otherwise the
   * root key. Example: root id X with master Y gives the number stored for Y; a blank master, or
   * master equal to X, gives the root key.
   */
  public String getEntityNumber()
  {
    EntityMetadata entityMetadata = getBillEntityMetadata();
    if (entityMetadata == null) {
      return null;
    }
    String id = entityMetadata.getRootEntity().getId();
    String masterId = MetadataDao.getMasterId(id);
    if (StringUtils.isBlank(masterId)) {
      return entityMetadata.getRootEntity().getKey();
    }
    if (StringUtils.equals(id, masterId)) {
      return entityMetadata.getRootEntity().getKey();
    }
    return MetadataDao.getEntityNumberById(masterId);
  }

  /**
   * Computed once and cached; expects "MetaContext" to be present and non-empty.
   */
  public EntityMetadata getBillEntityMetadata()
  {
    if (this.entityMetadata == null) {
      List items = (List)getFormContext().get(0);
      this.entityMetadata = EntityMetadataUtil.getEntityMetadata(items);
    }
    return this.entityMetadata;
  }

  protected List<List<Map<String, Object>>> getFormContext() {
    return (List)getView().getFormShowParameter().getCustomParams().get("MetaContext");
  }

  /**
   * Builds a fresh element on every call with no caching; returns null when "service" is absent.
   * Name and PreconditionDesc arrive as plain strings and are wrapped into LocaleString.
   */
  public OpBizRuleElement getOpBizRule()
  {
    String service = 
      (String)getView().getFormShowParameter().getCustomParam("service");
    if (service == null) {
      return null;
    }
    Map serviceMap = SerializationUtils.fromJsonString(service, Map.class);
    OpBizRuleElement rule = new OpBizRuleElement();
    rule.setKey((String)serviceMap.get("Key"));
    rule.setName(new LocaleString((String)serviceMap.get("Name")));
    rule.setRuleType((String)serviceMap.get("RuleType"));
    rule.setPrecondition((String)serviceMap.get("Precondition"));
    rule.setPreconditionDesc(new LocaleString((String)serviceMap.get("PreconditionDesc")));
    rule.setParameter((String)serviceMap.get("Parameter"));
    return rule;
  }

  /**
   * The map is cached only once parsing succeeds; a null result is not cached, so later calls try
   * again. Two parses are needed because the Parameter value is a JSON string nested inside the
   * service JSON.
   */
  protected Map<String, Object> getOriParameter() {
    if (this.parameter == null) {
      String service = (String)getView().getFormShowParameter().getCustomParam("service");
      if (StringUtils.isBlank(service)) {
        return null;
      }
      Map serviceMap = SerializationUtils.fromJsonString(service, Map.class);
      if (serviceMap.get("Parameter") == null) {
        return null;
      }
      this.parameter = SerializationUtils.fromJsonString(serviceMap.get("Parameter").toString(), Map.class);
    }

    return this.parameter;
  }

  /**
   * A present key wins even if its value is null. Example: saved {"a":null} makes
   * getOriParameterValue("a", "x") return null, not "x". The cast is unchecked, so a wrong T only
   * fails where the value is used.
   */
  protected <T> T getOriParameterValue(String key, T defValue) {
    Map parameter = getOriParameter();
    if ((parameter != null) && (parameter.containsKey(key))) {
      return (T) parameter.get(key);
    }
    return defValue;
  }

  public boolean checkParameter()
  {
    return true;
  }

  public String getParameter()
  {
    return null;
  }
}
