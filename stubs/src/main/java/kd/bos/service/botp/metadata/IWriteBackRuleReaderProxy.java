// Stand-in for the platform's write-back rule reader contract: the stored XML of a rule.
package kd.bos.service.botp.metadata;

public interface IWriteBackRuleReaderProxy {
    String buildXml(String ruleId, boolean runtime, boolean merge);
}
