// Stand-in for the platform's multi-language rows property: one row (locale id + texts) per language, kept in <table>_L.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicCollectionProperty {
	public DynamicLocaleProperty() {
	}

	public DynamicLocaleProperty(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}
}
