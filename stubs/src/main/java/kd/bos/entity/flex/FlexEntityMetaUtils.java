// Stand-in for the platform's flex metadata helper: the host registers its flex types by id; an unregistered id names none.
package kd.bos.entity.flex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlexEntityMetaUtils {
	private static final Map<Integer, FlexType> TYPES = new ConcurrentHashMap<>();

	private FlexEntityMetaUtils() {
	}

	public static void register(int flexTypeId, FlexType type) {
		TYPES.put(flexTypeId, type);
	}

	public static FlexType getFlexType(int flexTypeId) {
		return TYPES.get(flexTypeId);
	}
}
