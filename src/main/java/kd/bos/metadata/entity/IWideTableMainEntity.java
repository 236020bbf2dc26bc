/*
 * Marks a main entity as stored by default, and offers linking to and checking against a wide
 * table, both delegating to WideTableManager and returning the errors it reports.
 */
package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.widetable.WideTableManager;

public interface IWideTableMainEntity
{
  default public boolean isStore()
  {
    return true;
  }
  
  public static List<ErrorInfo> linkToTable(EntityMetadata entityMetadata)
  {
    return WideTableManager.linkToTable(entityMetadata);
  }
  
  public static List<ErrorInfo> checkEntity(EntityMetadata entityMetadata)
  {
    return WideTableManager.checkEntity(entityMetadata);
  }
}
