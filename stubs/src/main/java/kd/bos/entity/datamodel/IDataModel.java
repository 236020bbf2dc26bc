// Stand-in for the platform's form data model: values of the form's entity by property name (entry rows by index).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
	MainEntityType getDataEntityType();

	IDataEntityProperty getProperty(String name);

	Object getValue(String name);

	void setValue(String name, Object value);

	void setValue(String name, Object value, int rowIndex);

	/** Adds a row to the entry and returns its index. */
	int createNewEntryRow(String entryKey);
}
