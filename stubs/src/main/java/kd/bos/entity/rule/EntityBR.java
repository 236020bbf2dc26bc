// Stand-in for the platform's runtime business rules of an entity: the entity key and its rules.
package kd.bos.entity.rule;

import java.util.List;

public class EntityBR {
	private String key;
	private List<BR> rules;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<BR> getRules() {
		return rules;
	}

	public void setRules(List<BR> rules) {
		this.rules = rules;
	}
}
