// Stand-in for the platform's parameter reader service: custom parameters are System properties;
// the answer holds the searched keys that are set.
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderService implements IParameterReaderService {
    @Override
    public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            String value = System.getProperty(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
