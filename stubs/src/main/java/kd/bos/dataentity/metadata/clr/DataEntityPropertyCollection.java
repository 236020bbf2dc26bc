// Stand-in for the platform's property list of an entity type: ordered, looked up by name; properties get their owner on add.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	private static final long serialVersionUID = 1L;
	private final transient IDataEntityType owner;

	public DataEntityPropertyCollection() {
		this(null);
	}

	public DataEntityPropertyCollection(IDataEntityType owner) {
		this.owner = owner;
	}

	@Override
	public boolean add(IDataEntityProperty property) {
		if (property instanceof DynamicProperty && owner instanceof DynamicObjectType) {
			((DynamicProperty) property).setParent((DynamicObjectType) owner);
		} else if (property instanceof DataEntityProperty && owner instanceof DataEntityType) {
			((DataEntityProperty) property).parent = (DataEntityType) owner;
		}
		return super.add(property);
	}

	/** Exact name first, else ignoring case (callers read "Number" and "number" off one type). */
	public IDataEntityProperty get(String name) {
		IDataEntityProperty found = exact(name);
		if (found == null && name != null) {
			for (IDataEntityProperty p : this) {
				if (name.equalsIgnoreCase(p.getName())) {
					return p;
				}
			}
		}
		return found;
	}

	private IDataEntityProperty exact(String name) {
		for (IDataEntityProperty p : this) {
			if (p.getName() != null && p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public boolean containsKey(String name) {
		return exact(name) != null;
	}

	public List<ISimpleProperty> getSimpleProperties(boolean includePrimaryKey) {
		List<ISimpleProperty> list = new ArrayList<>();
		for (IDataEntityProperty p : this) {
			if (p instanceof ISimpleProperty && !p.isDbIgnore() && (includePrimaryKey || !((ISimpleProperty) p).isPrimaryKey())) {
				list.add((ISimpleProperty) p);
			}
		}
		return list;
	}
}
