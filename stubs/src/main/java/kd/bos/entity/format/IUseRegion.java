// Stand-in for the platform's regional format switch: fields whose display follows the user's region can turn it on.
package kd.bos.entity.format;

public interface IUseRegion {
	void setUseRegion(boolean useRegion);
}
