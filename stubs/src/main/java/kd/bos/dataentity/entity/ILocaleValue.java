// Stand-in for the platform's multi-language value: a map from language id to value.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
	T getItem(String lcid);

	void setItem(String lcid, T value);

	T getRawValue(String lcid);

	T getLocaleValue();

	void setLocaleValue(T value);

	T getDefaultItem();
}
