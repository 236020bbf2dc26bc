// Stand-in for the platform's service locator: hands out one in-process implementation per service
// interface (state-holding ones keep what the start or a test sets on them).
package kd.bos.service;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.devportal.api.DevService;
import kd.bos.devportal.api.IDevService;
import kd.bos.exception.KDException;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;
import kd.bos.kflow.api.FlowDesignService;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.mservice.svc.earlywarn.IEarlyWarnProxy;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.param.service.ParameterReaderService;
import kd.bos.permission.api.LocalPermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.product.CoreProductSettingService;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.metadata.LocalMetadataLogService;
import kd.bos.service.metadata.MetadataLogService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(IInteService.class, new InteService());
        SERVICES.put(ICoreProductSettingService.class, new CoreProductSettingService());
        SERVICES.put(PermissionService.class, new LocalPermissionService());
        SERVICES.put(IDevService.class, new DevService());
        SERVICES.put(IFlowDesignService.class, new FlowDesignService());
        SERVICES.put(MetadataLogService.class, new LocalMetadataLogService());
        SERVICES.put(IParameterReaderService.class, new ParameterReaderService());
        // No run-mode cache is kept in this process, so there is nothing to drop.
        SERVICES.put(RunModeService.class, (RunModeService) type -> { });
        // No early-warning schemes are held in this process, so an export has no files.
        SERVICES.put(IEarlyWarnProxy.class, (IEarlyWarnProxy) id -> new ArrayList<>());
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDException("no in-process service for " + type.getName());
        }
        return type.cast(service);
    }
}
