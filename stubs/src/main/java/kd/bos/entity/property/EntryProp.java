// Stand-in for the platform's entry property: the rows of an entry (an EntryType) under their parent row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {
	private int defaultRows = 1;

	@SimplePropertyAttribute(name = "DefaultRows")
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}
}
