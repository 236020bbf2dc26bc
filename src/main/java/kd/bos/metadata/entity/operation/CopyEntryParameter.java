/*
 * Copy-entry operation parameter that adds to the entry parameter whether related entities are
 * copied, where the copy is placed and whether disabled data is checked;
 * createEntityOperateParameter turns these into the runtime map, resolving the entry id to its
 * key.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class CopyEntryParameter extends EntryOpParameter
{
  private boolean copyRelateEntity;
  private String copyEntryPos;
  private boolean checkDisabled;

  @SimplePropertyAttribute(name="IsCopyRelateEntity")
  public boolean isCopyRelateEntity()
  {
    return this.copyRelateEntity;
  }

  public void setCopyRelateEntity(boolean isCopyRelateEntity) {
    this.copyRelateEntity = isCopyRelateEntity;
  }

  public void setIsCopyRelateEntity(Object isCopyRelateEntity) {
    // Accepts any object: null gives false, anything else goes through Boolean.parseBoolean on its
    // text, so "TRUE" gives true while "yes" or 1 gives false.
    this.copyRelateEntity = (isCopyRelateEntity == null ? false : Boolean.parseBoolean(isCopyRelateEntity.toString()));
  }

  @SimplePropertyAttribute
  public String getCopyEntryPos() {
    return this.copyEntryPos;
  }

  public void setCopyEntryPos(String copyEntryPos) {
    this.copyEntryPos = copyEntryPos;
  }

  @SimplePropertyAttribute(name="checkDisabled")
  public boolean isCheckDisabled() {
    return this.checkDisabled;
  }

  public void setCheckDisabled(boolean checkDisabled) {
    this.checkDisabled = checkDisabled;
  }

  public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
  {
    // entryId comes from the parent class; an id that does not resolve leaves the entryId key out.
    EntryEntity entry = metadata.getEntryById(this.entryId);
    Map para = new HashMap();
    if (entry != null) {
      para.put("entryId", entry.getKey());
    }
    para.put("isCopyRelateEntity", Boolean.valueOf(this.copyRelateEntity));

    // Only "next" is forwarded; any other value, null included, leaves CopyEntryPos out of the
    // map.
    if ("next".equals(getCopyEntryPos()))
    {
      para.put("CopyEntryPos", getCopyEntryPos());
    }
    
    // The key is added only when the check is on; it is never written as false.
    if(this.checkDisabled){
    	para.put("isCopyWithDataDisabledCheck", true);
    }
    
    return para;
  }
}
