/*
 * Result of a rule editor's configuration check (IBizRuleEditor.checkConfigAndReturn); the default
 * check returns none.
 */
package kd.bos.metadata.exception;

public class CheckResultInfo {
}
