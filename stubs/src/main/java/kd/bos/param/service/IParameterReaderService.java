// Stand-in for the platform's parameter reader service contract: reads custom parameters.
package kd.bos.param.service;

import java.util.Map;

import kd.bos.entity.param.CustomParam;

public interface IParameterReaderService {
    Map<String, String> loadCustomParameterFromCache(CustomParam param);
}
