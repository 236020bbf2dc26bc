// Stand-in for the platform's field property contract: feature bits, must-input, system flag and the filter fields a property offers.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;

public interface IFieldHandle {
	int getFeatures();

	void setFeatures(int features);

	boolean isMustInput();

	void setMustInput(boolean mustInput);

	/** System fields (primary keys, link rows) are left out of field lists and filters. */
	boolean isSysField();

	String getFilterControlType();

	String getCompareGroupID();

	default List<CompareType> getCompareTypes() {
		return FilterMetadata.get().getCompareTypes(getCompareGroupID());
	}

	List<FilterField> createFilterFields(MainEntityType mainType);
}
