// Stand-in for the platform's filter compare type: an operator (id, caption, SQL operator) of a compare group.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

public class CompareType {
	private final String id;
	private final LocaleString name;
	private final String operator;

	public CompareType(String id, String name, String operator) {
		this.id = id;
		this.name = new LocaleString(name);
		this.operator = operator;
	}

	public String getId() {
		return id;
	}

	public LocaleString getName() {
		return name;
	}

	public String getOperator() {
		return operator;
	}
}
