/*
 * Holds a default-value design as a function type plus its parameter string, both exposed as
 * simple properties; AbstractDefValueParamPlugIn reads a map with keys FuncType and FuncParameter
 * from the field context.
 */
package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DefValueDesign
{
  private String funcType;
  private String funcParameter;

  @SimplePropertyAttribute
  public String getFuncType() {
    return this.funcType;
  }

  public void setFuncType(String funcType) {
    this.funcType = funcType;
  }

  @SimplePropertyAttribute
  public String getFuncParameter() {
    return this.funcParameter;
  }

  public void setFuncParameter(String funcParameter) {
    this.funcParameter = funcParameter;
  }
}
