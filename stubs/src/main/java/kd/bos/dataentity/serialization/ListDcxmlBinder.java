// Stand-in for the platform's list binder: binds element names to the entity types it was given (optionally ignoring case).
package kd.bos.dataentity.serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
	private final Map<String, IDataEntityType> types = new HashMap<>();

	public ListDcxmlBinder(boolean ignoreCase, List<IDataEntityType> dts) {
		setIgnoreCase(ignoreCase);
		if (dts != null) {
			for (IDataEntityType dt : dts) {
				types.put(key(bindToName(dt)), dt);
			}
		}
	}

	private String key(String name) {
		return isIgnoreCase() && name != null ? name.toLowerCase(Locale.ENGLISH) : name;
	}

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return types.get(key(elementName));
	}
}
