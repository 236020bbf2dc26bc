// Stand-in for the platform's init protocol: the deserializer calls beginInit before filling an object and endInit after.
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
	void beginInit();

	void endInit();
}
