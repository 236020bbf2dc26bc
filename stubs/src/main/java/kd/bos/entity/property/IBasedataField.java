// Stand-in for the platform's reference property marker: a property that points at rows of another entity by number.
package kd.bos.entity.property;

public interface IBasedataField {
	String getBaseEntityId();

	void setBaseEntityId(String baseEntityId);
}
