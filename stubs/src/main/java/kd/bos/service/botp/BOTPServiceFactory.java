// Stand-in for the platform's conversion-rule service locator: rules are read from the module's own
// T_BOTP_WRITEBACKRULE table; this process keeps no rule caches and no versions of inheriting rules,
// so clearing caches and bumping those versions change nothing.
package kd.bos.service.botp;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.service.botp.metadata.IBOTPMetadataReaderProxy;
import kd.bos.service.botp.metadata.IWriteBackRuleReaderProxy;
import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;

public class BOTPServiceFactory {
    private static final IBOTPMetadataReaderProxy READER = new IBOTPMetadataReaderProxy() {
        public void clearAllConvertRuleCache() {
        }

        public void clearAllWriteBackRuleCache() {
        }
    };

    private static final IWriteBackRuleWriterProxy WRITER = new IWriteBackRuleWriterProxy() {
        public void updateInheritRuleVer(String ruleId) {
        }

        public void updateInheritRuleVer(String ruleId, String upgradeStrategy) {
        }

        public void clearCache(String ruleId) {
        }
    };

    private static final IWriteBackRuleReaderProxy RULE_READER = (ruleId, runtime, merge) ->
            DB.query(DBRoute.meta, "select FDATA from T_BOTP_WRITEBACKRULE where FID = ?", new Object[] {ruleId},
                    rs -> rs.next() ? rs.getString(1) : null);

    private static final Map<Class<?>, Object> SERVICES = Map.of(IBOTPMetadataReaderProxy.class, READER,
            IWriteBackRuleWriterProxy.class, WRITER, IWriteBackRuleReaderProxy.class, RULE_READER);

    public static <T> T getSingletonService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDException("no in-process BOTP service for " + type.getName());
        }
        return type.cast(service);
    }

    public static <T> T getPrototypeService(Class<T> type) {
        return getSingletonService(type);
    }
}
