/*
 * Holds one front-end rule action. Its type string is what FrontEndRule.buildClientActions
 * switches on, alongside the target fields and a loose display-style map read by the keys
 * ForeColor, BackgroundColor and ValueFontSize.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.rule.BizRuleAction;

public class FrontEndRuleAction extends BizRuleAction{
	
	private String      type;
	/**
	 * Starts empty so the getter returns a list until setFeFields replaces it.
	 */
	protected List<FrontRuleField> 	feFields = new ArrayList<>();
	private Map<String, Object> displayStyles;
	
	public FrontEndRuleAction() {
		
	}
	
	@SimplePropertyAttribute
	public Map<String, Object> getDisplayStyles() {
		return this.displayStyles;
	}
	public void setDisplayStyles(Map<String, Object> displayStyles) {
		this.displayStyles = displayStyles;
	}

	@SimplePropertyAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	@CollectionPropertyAttribute(collectionItemPropertyType = FrontRuleField.class)
	public List<FrontRuleField> getFeFields(){
		return this.feFields;
	}
	
	public void setFeFields(List<FrontRuleField> feFields) {
		this.feFields = feFields;
	}
	
}
