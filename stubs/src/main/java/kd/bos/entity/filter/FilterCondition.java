// Stand-in for the platform's filter condition: the rows of a designed filter (base data filters, must-input conditions).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class FilterCondition {
	private List<SimpleFilterRow> filterRow = new ArrayList<>();

	@CollectionPropertyAttribute(name = "FilterRow", collectionItemPropertyType = SimpleFilterRow.class)
	public List<SimpleFilterRow> getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(List<SimpleFilterRow> filterRow) {
		this.filterRow = filterRow;
	}
}
