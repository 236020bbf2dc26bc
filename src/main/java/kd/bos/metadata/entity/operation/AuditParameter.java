/*
 * Audit operation parameter holding the status field id, the value to set, the comment field id
 * and a data-version check flag, and turning them into the runtime map by resolving field ids to
 * keys against the entity metadata. The Object-typed setters convert any incoming value with
 * toString and keep null as null. resetItemId remaps both field ids after item ids are reassigned.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class AuditParameter extends OperationParameter
{
  private String statusFieldId;
  private String value;
  private String commentFieldId;
  private boolean checkDataVersion = false;

  @SimplePropertyAttribute
  public String getCommentFieldId() {
    return this.commentFieldId;
  }

  public void setCommentFieldId(String commentFieldId) {
    this.commentFieldId = commentFieldId;
  }

  public void setCommentFieldId(Object commentFieldId) {
    // Example: a Long 5 is stored as "5"; a String argument picks the String overload instead.
    this.commentFieldId = (commentFieldId == null ? null : commentFieldId.toString());
  }

  @SimplePropertyAttribute
  public String getStatusFieldId() {
    return this.statusFieldId;
  }

  public void setStatusFieldId(String statusFieldId) {
    this.statusFieldId = statusFieldId;
  }

  public void setStatusFieldId(Object statusFieldId) {
    this.statusFieldId = (statusFieldId == null ? null : statusFieldId.toString());
  }

  @SimplePropertyAttribute
  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @SimplePropertyAttribute(name="CheckDataVersion")
  @DefaultValueAttribute("false")
  public boolean isCheckDataVersion() {
    return this.checkDataVersion;
  }

  public void setCheckDataVersion(boolean checkDataVersion) {
    this.checkDataVersion = checkDataVersion;
  }

  public void setValue(Object value) {
    this.value = (value == null ? null : value.toString());
  }

  public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
  {
    // Ids are resolved on every call; an id that does not resolve leaves its entries out of the
    // map.
    Field statusField = metadata.getFieldById(this.statusFieldId);
    Field commentField = metadata.getFieldById(this.commentFieldId);
    Map para = new HashMap();
    // The value is emitted only together with statusProp; the version-check flag always is.
    if (statusField != null) {
      para.put("statusProp", statusField.getKey());
      para.put("value", getValue());
    }
    para.put("checkFormDataVersion", Boolean.valueOf(this.checkDataVersion));
    if (commentField != null) {
      para.put("commentProp", commentField.getKey());
    }

    return para;
  }

  public void resetItemId(Map<String, String> idMap) {
    super.resetItemId(idMap);
    // Ids absent from the map stay as they are. Example: idMap {"old":"new"} with status id "old"
    // makes it "new".
    String newid = idMap.get(getStatusFieldId());
    if (newid != null)
      setStatusFieldId(newid);
    newid = idMap.get(getCommentFieldId());
    // Returns early when the comment id was not remapped, leaving it unchanged.
    if (newid == null)
      return;
    setCommentFieldId(newid);
  }
}
