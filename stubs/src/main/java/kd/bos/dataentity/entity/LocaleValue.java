// Stand-in for the platform's multi-language value: language id -> value, with fallback to a resource provider and to zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Locale;

import kd.bos.lang.Lang;

public class LocaleValue<T> extends HashMap<String, T> implements ILocaleValue<T>, ILocaleResValue {
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_LANG = "zh_CN";
	private transient String resName;
	private transient String resourceId;
	private transient IMetadataResourceProvider resourceProvider;
	private transient boolean runtimeRes;

	public LocaleValue() {
	}

	public static String currentLang() {
		return Lang.get().name();
	}

	@Override
	public T getRawValue(String lcid) {
		return get(lcid);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(String lcid) {
		T value = get(lcid);
		if (value == null && resourceProvider != null && resourceId != null && lcid != null) {
			value = (T) resourceProvider.getString(resName, resourceId, Locale.forLanguageTag(lcid.replace('_', '-')));
		}
		return value;
	}

	@Override
	public void setItem(String lcid, T value) {
		put(lcid, value);
	}

	@Override
	public T getLocaleValue() {
		String lcid = currentLang();
		T value = getItem(lcid);
		return value == null && !DEFAULT_LANG.equals(lcid) ? getItem(DEFAULT_LANG) : value;
	}

	@Override
	public void setLocaleValue(T value) {
		setItem(currentLang(), value);
	}

	@Override
	public T getDefaultItem() {
		return getItem(DEFAULT_LANG);
	}

	@Override
	public String getResName() {
		return resName;
	}

	@Override
	public void setResName(String resName) {
		this.resName = resName;
	}

	@Override
	public String getResourceId() {
		return resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public IMetadataResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	/** Marks a value that belongs to the runtime resource terms. */
	public boolean isRuntimeRes() {
		return runtimeRes;
	}

	public void setRuntimeRes(boolean runtimeRes) {
		this.runtimeRes = runtimeRes;
	}

	@Override
	public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}
}
