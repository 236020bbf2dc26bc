// Stand-in for the platform's ORM entity type: properties, primary key, table alias, route, instances and clones.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
	void setAlias(String alias);

	String getDBRouteKey();

	IDataEntityType getParent();

	DataEntityPropertyCollection getProperties();

	ISimpleProperty getPrimaryKey();

	Object createInstance();

	Object clone() throws CloneNotSupportedException;
}
