/*
 * Root control of a parameter form. The parameter type comes from the model type
 * ("<model>_<type>") when the entity is bound, and goes to the client as "parameterType".
 */
package kd.bos.metadata.form;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ParameterFormAp extends FormAp {

    private String parameterType;

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("parameterType", parameterType);
        return ctl;
    }
}
