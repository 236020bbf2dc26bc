/*
 * Contract for a metadata element that sits under a parent: it reports the parent's id, builds
 * entity tree nodes and names its filter control type.
 */
package kd.bos.metadata.entity;

import java.util.List;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public interface IChildElement
{
  public String getParentId();
  
  public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry);
  
  public String getFilterControlType();
}
