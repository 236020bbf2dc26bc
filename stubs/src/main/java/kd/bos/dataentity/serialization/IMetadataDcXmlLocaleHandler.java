// Stand-in for the platform's XML read hooks: told when an object, complex property or collection starts and ends reading.
package kd.bos.dataentity.serialization;

import org.dom4j.Element;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IMetadataDcXmlLocaleHandler {
	void beforeReadDtProperties(Element element, IDataEntityType dt, Object entity);

	void afterReadDtProperties(Element element, IDataEntityType dt, Object entity);

	void beforeReadCollectionProperty(Element element, ICollectionProperty property, Object entity);

	void afterReadCollectionProperty(Element element, ICollectionProperty property, Object entity);

	void beforeReadComplexProperty(Element element, IComplexProperty property, Object entity);

	void afterReadComplexProperty(Element element, IComplexProperty property, Object entity);
}
