/*
 * Generic base plug-in for forms that edit a typed OperationParameter. loadParameter deserializes
 * the "Parameter" custom map using a binder for the subclass's data entity type, or asks the
 * subclass for a fresh instance, and caches the result. afterCreateNewData passes it to
 * showParameter, and get passes the same cached instance to returnParameter so form values are
 * written back before it is returned. Entity metadata is read lazily from the first list of
 * "MetaContext".
 */
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractOpParameterPlugin<T extends OperationParameter> extends AbstractFormPlugin
{
  private T opParameter;
  private EntityMetadata entityMetadata;

  public void afterCreateNewData(EventObject e)
  {
    T v = loadParameter();
    showParameter(v);
  }

  public abstract boolean check(StringBuilder msgBuilder);

  public OperationParameter get()
  {
    T v = loadParameter();
    returnParameter(v);
    return v;
  }

  protected abstract T createNewOpParameter();

  protected abstract IDataEntityType getDataEntityType();

  protected abstract void showParameter(T parameter);

  protected abstract void returnParameter(T parameter);

  protected T loadParameter()
  {
    // Once loaded, the instance is reused, so showParameter and returnParameter always work on the
    // same object and later changes to the custom params are not reread.
    if (this.opParameter != null) {
      return this.opParameter;
    }
    Map parameter = (Map)getView().getFormShowParameter().getCustomParams().get("Parameter");
    if (parameter == null) {
      this.opParameter = createNewOpParameter();
    }
    else {
      List dTypes = new ArrayList();
      dTypes.add(getDataEntityType());
      // The binder knows only the subclass's data entity type.
      ListDcxmlBinder binder = new ListDcxmlBinder(false, dTypes);
      Object opParameterObj = new DcJsonSerializer(binder).deserializeFromMap(parameter, null);
      // Unchecked cast; a type mismatch only surfaces where the value is used.
      this.opParameter = ((T) opParameterObj);
    }
    return this.opParameter;
  }

  protected EntityMetadata getEntityMetadata() {
    if (this.entityMetadata == null) {
      List formContext = getFormContext();
      // Returns null without caching when there is no context, so a later call tries again.
      if (formContext == null) {
        return null;
      }
      List<Map<String, Object>> items = (List)formContext.get(0);
      this.entityMetadata = EntityMetadataUtil.getEntityMetadata(items);
    }
    return this.entityMetadata;
  }

  protected MainEntity getMainEntity() {
    // Throws NullPointerException when no entity metadata is available.
    return getEntityMetadata().getRootEntity();
  }

  protected List<List<Map<String, Object>>> getFormContext() {
    return (List)getView().getFormShowParameter().getCustomParams().get("MetaContext");
  }
}
