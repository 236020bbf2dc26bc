/*
 * How an extension may change a property of its base element. The constant names are the
 * "locktype" values of the extension rule files and of Prop.LockType: defaults (no rule, not
 * locked), lock (may not change), unlock (may change), speciallock (partly locked: existing values
 * are kept, new ones may be added).
 */
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
	defaults, lock, unlock, speciallock
}
