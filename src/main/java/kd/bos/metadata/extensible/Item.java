/*
 * One element (field, control or operation, by id) of an ExtElement, with the lock overrides of
 * its properties.
 */
package kd.bos.metadata.extensible;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Serialized both by Jackson, under "Id" and "Props", and through the data entity attributes,
 * where Id is the primary key of each entry in an ExtElement's Items.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = -4187320665102538431L;

	private String id;

	/**
	 * Starts empty so overrides can be added through getProps without a setter call; setProps
	 * stores the caller's list itself, not a copy.
	 */
	private List<Prop> props = new ArrayList<>();

	@JsonProperty("Id")
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("Props")
	@CollectionPropertyAttribute(name = "Props", collectionItemPropertyType = Prop.class)
	public List<Prop> getProps() {
		return props;
	}

	public void setProps(List<Prop> props) {
		this.props = props;
	}
}
