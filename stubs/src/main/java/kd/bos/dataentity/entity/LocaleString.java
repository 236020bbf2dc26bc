// Stand-in for the platform's multi-language text: a map language id -> text; toString gives the current language's text.
package kd.bos.dataentity.entity;

import java.util.Map;

public class LocaleString extends LocaleValue<String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String value) {
		setLocaleValue(value);
	}

	public LocaleString(String lcid, String value) {
		setItem(lcid, value);
	}

	public static LocaleString fromMap(Map<String, ?> map) {
		LocaleString ls = new LocaleString();
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				ls.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		return ls;
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
