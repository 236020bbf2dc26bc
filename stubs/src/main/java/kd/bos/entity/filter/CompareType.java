// Stand-in for the platform's filter compare type: an operator (id, caption, SQL operator) of a compare group.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

public class CompareType {
	private String id;
	private LocaleString name;
	private String operator;

	public CompareType() {
	}

	public CompareType(String id, String name, String operator) {
		this.id = id;
		this.name = new LocaleString(name);
		this.operator = operator;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
