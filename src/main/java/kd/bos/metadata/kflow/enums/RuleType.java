/*
 * Kinds of form rules, compared by name with FormRule.getRuleType: a KFlowRule rule starts a
 * workflow and is recorded as a workflow reference.
 */
package kd.bos.metadata.kflow.enums;

public enum RuleType {
	KFlowRule
}
