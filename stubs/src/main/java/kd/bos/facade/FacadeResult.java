// Stand-in for the platform's facade call result: success flag, result code and returned data.
package kd.bos.facade;

import java.util.Map;

public class FacadeResult {
    private boolean success;
    private int code;
    private Map<String, Object> returnData;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getReturnData() {
        return returnData;
    }
}
