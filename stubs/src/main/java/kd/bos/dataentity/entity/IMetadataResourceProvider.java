// Stand-in for the platform's locale resource source: texts of resource bundles by name, id and locale.
package kd.bos.dataentity.entity;

import java.util.Locale;

public interface IMetadataResourceProvider {
	String getString(String resName, String resId, Locale locale);

	void clearFormCache(String appNumber, String formId);
}
