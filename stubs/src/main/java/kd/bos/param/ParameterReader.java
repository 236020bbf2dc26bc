// Stand-in for the platform's parameter reader: no parameter forms are published in this process, so
// a form has no parameter object.
package kd.bos.param;

import kd.bos.entity.param.ParamPublishObject;

public class ParameterReader {
    public static ParamPublishObject getParameterObjByFormId(String formNumber) {
        return null;
    }
}
