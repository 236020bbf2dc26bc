// Stand-in for the platform's flex metadata helper: no flex types are defined in this host, so a flex type id names none.
package kd.bos.entity.flex;

public final class FlexEntityMetaUtils {
	private FlexEntityMetaUtils() {
	}

	public static FlexType getFlexType(int flexTypeId) {
		return null;
	}
}
