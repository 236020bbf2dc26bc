/*
 * Serializable page region holding a name and its ordered controls. PageToMeta uses the name as
 * each control's Region value, with region1 when the name is blank, and adds the controls in list
 * order.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "region")
public class Region {
	private String name;
	/**
	 * Starts empty, so a new region contributes no controls.
	 */
	private List<KWCControl> controls = new ArrayList<KWCControl>(1);

	@SimplePropertyAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = KWCControl.class, name = "controls")
	public List<KWCControl> getControls() {
		return controls;
	}

	public void setControls(List<KWCControl> controls) {
		this.controls = controls;
	}
}
