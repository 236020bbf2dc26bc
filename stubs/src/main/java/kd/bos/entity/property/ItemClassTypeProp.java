// Stand-in for the platform's item class type property: which entity (by number) an item class field refers to; the options are those entities.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ItemClassTypeProp extends ComboProp {
	private List<String> baseEntityIds = new ArrayList<>();
	private Map<String, String> baseEntities;

	@SimplePropertyAttribute(name = "BaseEntityIds")
	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds;
	}

	@SimplePropertyAttribute(name = "BaseEntities")
	public Map<String, String> getBaseEntities() {
		return baseEntities;
	}

	public void setBaseEntities(Map<String, String> baseEntities) {
		this.baseEntities = baseEntities;
	}
}
