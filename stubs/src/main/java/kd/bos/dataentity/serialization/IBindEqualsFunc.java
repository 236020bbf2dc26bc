// Stand-in for the platform's serializer callback: decides whether a current value equals its base value.
package kd.bos.dataentity.serialization;

public interface IBindEqualsFunc {
	Boolean equals(Object currentValue, Object baseValue);
}
