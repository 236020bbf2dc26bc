// Stand-in for the platform's by-reference holder: carries one value into a call and back out.
package kd.bos.dataentity;

public class RefObject<T> {
	public T argvalue;

	public RefObject() {
	}

	public RefObject(T refarg) {
		this.argvalue = refarg;
	}
}
