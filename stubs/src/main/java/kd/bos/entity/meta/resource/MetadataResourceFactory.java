// Stand-in for the platform's metadata resource provider: no translated resource bundles are installed in this process, so no text comes from them.
package kd.bos.entity.meta.resource;

import java.util.Locale;

import kd.bos.dataentity.entity.IMetadataResourceProvider;

public final class MetadataResourceFactory {
	private static final IMetadataResourceProvider PROVIDER = new IMetadataResourceProvider() {
		@Override
		public String getString(String resName, String resId, Locale locale) {
			return null;
		}

		@Override
		public void clearFormCache(String appNumber, String formId) {
		}
	};

	private MetadataResourceFactory() {
	}

	public static IMetadataResourceProvider getResourceProvider() {
		return PROVIDER;
	}
}
