// Stand-in for the platform's conversion-rule reader contract: drops its rule caches.
package kd.bos.service.botp.metadata;

public interface IBOTPMetadataReaderProxy {
    void clearAllConvertRuleCache();

    void clearAllWriteBackRuleCache();
}
