// Stand-in for the platform's multi-select combo property: several option values joined in one text.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
	@Override
	public String getCompareGroupID() {
		return "12";
	}
}
