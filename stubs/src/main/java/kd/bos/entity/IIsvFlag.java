// Stand-in for the platform's developer flag: metadata elements that carry the developer (ISV) who made them.
package kd.bos.entity;

public interface IIsvFlag {
	String getIsv();

	void setIsv(String isv);
}
