// Stand-in for the platform's resource-backed locale value: bundle name and resource id used to look texts up.
package kd.bos.dataentity.entity;

public interface ILocaleResValue {
	String getResName();

	void setResName(String resName);

	String getResourceId();

	void setResourceId(String resourceId);

	void setResourceProvider(IMetadataResourceProvider provider);
}
