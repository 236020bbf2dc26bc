// Stand-in for the platform's serializer callback: turns a simple property value into XML text.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ISimpleProperty;

public interface IBindToStringFunc {
	String apply(ISimpleProperty property, Object dataEntity, Object value);
}
