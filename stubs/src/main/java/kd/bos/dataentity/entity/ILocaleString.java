// Stand-in for the platform's multi-language text: marks a LocaleValue of strings.
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue<String> {
}
