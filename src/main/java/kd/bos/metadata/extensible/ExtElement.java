/*
 * Extension lock overrides kept on form and entity metadata (ExtElements): the element type they
 * apply to (Field, Operation, FormRule, ...) and the elements of that type, each with its
 * property overrides.
 */
package kd.bos.metadata.extensible;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ExtElement implements Serializable {
	private static final long serialVersionUID = 8935264177520190370L;

	private String type;

	private List<Item> items = new ArrayList<>();

	@JsonProperty("Type")
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("Items")
	@CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = Item.class)
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
