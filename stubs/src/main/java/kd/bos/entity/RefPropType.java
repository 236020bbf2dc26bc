// Stand-in for the platform's referenced entity entry of a runtime entity: the referenced entity number, the property names it loads and whether it is the master entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class RefPropType {
	private String id;
	private String props;
	private boolean master;

	@SimplePropertyAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Props")
	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	@SimplePropertyAttribute(name = "Master")
	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}
}
