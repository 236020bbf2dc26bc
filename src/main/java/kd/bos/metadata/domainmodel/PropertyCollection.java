/*
 * List of properties that assigns a missing seq on append: a property with seq 0 added to a list
 * of three items gets seq 3.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class PropertyCollection extends ArrayList<Property> {

	private static final long serialVersionUID = -8113108031609622366L;

	@Override
	public boolean add(Property e) {
		if (e.getSeq() == 0) {
			e.setSeq(size());
		}
		return super.add(e);
	}
}
