// Stand-in for the platform's write-back rule writer contract: versions of inheriting rules, caches.
package kd.bos.service.botp.metadata;

public interface IWriteBackRuleWriterProxy {
    void updateInheritRuleVer(String ruleId);

    void updateInheritRuleVer(String ruleId, String upgradeStrategy);

    void clearCache(String ruleId);
}
