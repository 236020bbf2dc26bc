// Stand-in for the platform's row list: DynamicObjects of one item type, each pointing back to the owning object.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final transient DynamicObjectType dynamicObjectType;
	private final transient Object parent;

	public DynamicObjectCollection() {
		this(null, null);
	}

	public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
		this.dynamicObjectType = dynamicObjectType;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dynamicObjectType;
	}

	public Object getParent() {
		return parent;
	}

	@Override
	public boolean add(DynamicObject row) {
		if (parent != null) {
			row.setParent(parent);
		}
		return super.add(row);
	}

	@Override
	public void add(int index, DynamicObject row) {
		if (parent != null) {
			row.setParent(parent);
		}
		super.add(index, row);
	}
}
