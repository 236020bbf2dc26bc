/*
 * Bill entity whose runtime type is a LogBillEntityType and whose DB route falls back to the log
 * route.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DBRoute;
import kd.bos.entity.LogBillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LogBillEntity
  extends BillEntity
{
  protected MainEntityType createDataEntityType()
  {
    return new LogBillEntityType();
  }
  
  @SimplePropertyAttribute
  public String getdbRoute()
  {
    String route = super.getdbRoute();
    // A route that is empty or equal to "tpl" is replaced by DBRoute.log's route key. For example,
    // "tpl" yields the log key, while any other set route is returned unchanged.
    if ((StringUtils.isNotEmpty(route)) && (!"tpl".equals(route))) {
      return route;
    }
    return DBRoute.log.getRouteKey();
  }
}
