// Stand-in for the platform's metadata resource provider: holds the translated texts the host loads, by bundle (app number), resource id ("<formId>.<path>") and locale; clearing a form's cache drops its texts.
package kd.bos.entity.meta.resource;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.IMetadataResourceProvider;

public final class MetadataResourceFactory {
	private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

	private static final IMetadataResourceProvider PROVIDER = new IMetadataResourceProvider() {
		@Override
		public String getString(String resName, String resId, Locale locale) {
			return TEXTS.get(resName + "|" + resId + "|" + locale);
		}

		@Override
		public void clearFormCache(String appNumber, String formId) {
			String prefix = appNumber + "|" + formId + ".";
			TEXTS.keySet().removeIf(k -> k.startsWith(prefix));
		}
	};

	private MetadataResourceFactory() {
	}

	public static IMetadataResourceProvider getResourceProvider() {
		return PROVIDER;
	}

	/** Loads one text into the provider, as the host does from its resource bundles. */
	public static void putString(String resName, String resId, Locale locale, String text) {
		TEXTS.put(resName + "|" + resId + "|" + locale, text);
	}
}
