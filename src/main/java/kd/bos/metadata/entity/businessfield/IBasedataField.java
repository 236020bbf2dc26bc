/*
 * A field that references base data: the referenced entity id, referenced properties, display and
 * search properties and a data filter. The default methods collect the properties the runtime
 * loads from the referenced entity (addRefBasedata) and emit the BaseDataFieldFilter record of the
 * field's filter.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBasedataField {
	String getKey();

	String getBaseEntityId();

	List<RefProp> getRefProps();

	FilterCondition getFilter();

	String getDisplayProp();

	String getEditSearchProp();

	RuntimeEntityMeta createRuntimeEntityMeta();

	List<String> getRuntimeRefProps();

	List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level);

	/**
	 * Names of the referenced properties to load: the configured ones, then the display and search
	 * properties (comma lists), each once.
	 */
	default List<String> getRuntimeRefProps(List<RefProp> refProps) {
		List<String> list = new ArrayList<>();
		if (refProps != null) {
			for (RefProp refProp : refProps) {
				addName(list, refProp.getName());
			}
		}
		for (String prop : new String[] { getDisplayProp(), getEditSearchProp() }) {
			if (StringUtils.isNotBlank(prop)) {
				for (String name : prop.split(",")) {
					addName(list, name.trim());
				}
			}
		}
		return list;
	}

	private static void addName(List<String> list, String name) {
		if (StringUtils.isNotBlank(name) && !list.contains(name)) {
			list.add(name);
		}
	}

	/** Merges props into the set kept for the referenced entity id; a blank id adds nothing. */
	default void addRefProps(Map<String, Set<String>> refObjectProps, String baseEntityId, List<String> props) {
		if (StringUtils.isBlank(baseEntityId)) {
			return;
		}
		refObjectProps.computeIfAbsent(baseEntityId, k -> new HashSet<>()).addAll(props);
	}

	default void addRefBasedata(Map<String, Set<String>> refObjectProps) {
		addRefProps(refObjectProps, getBaseEntityId(), getRuntimeRefProps());
	}

	/** One BaseDataFieldFilter record keyed by the field key when a filter is set. */
	default void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		if (StringUtils.isBlank(getBaseEntityId()) || getFilter() == null) {
			return;
		}
		RuntimeEntityMeta meta = createRuntimeEntityMeta();
		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.BaseDataFieldFilter.getValue());
		meta.setData(SerializationUtils.toJsonString(getFilter()));
		metas.add(meta);
	}
}
