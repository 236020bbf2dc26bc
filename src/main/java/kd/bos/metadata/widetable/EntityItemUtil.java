/*
 * Looks up a domain model type by id and returns the class name of one of its element types, or
 * null when the model has no element with that id.
 */
package kd.bos.metadata.widetable;

import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

public class EntityItemUtil {

	public static String getElementClassName(String modelType, String elementId) {
		DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(modelType, false);
		ElementType type = domainModelType.getElementType(elementId);
		if (type == null) {
			return null;
		}
		return type.getClassName();
	}
}
