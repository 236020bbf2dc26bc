/*
 * Builds one setRowStyle client instruction whose parameters are one style map per display style,
 * using the same fc/bc/fs translation as SetFieldFmtAction.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class SetRowFmtAction extends FormRuleAction {

	
	private List<DisplayStyle> displayStyles = new ArrayList<>();
	
	@CollectionPropertyAttribute
    (collectionItemPropertyType=DisplayStyle.class)
	public List<DisplayStyle> getDisplayStyles(){
		return this.displayStyles;
	}
	
	public void setDisplayStyles(List<DisplayStyle> displayStyles){
		this.displayStyles = displayStyles;
	}
	

	@Override
	public void buildClientAction(FormMetadata metaData, String ruleId, Map<String, Object> clientRuleActions) {
		Map<String,Object> action = new HashMap<>();
		action.put("a", "setRowStyle");
		action.put("r", ruleId);
		
		 List<Map<String, Object>>  actionList = createActionList(metaData);
				
			action.put("p", actionList);
			clientRuleActions.put(getId(), action);
	}
	
	
	
	
	 /**
	  * Each style is resolved to a control by its id, but only the first style's lowercased
	  * control key is stored. keyMap is filled once, so later maps carry only "style". A font size
	  * of 12 or 0 is left out.
	  */
	 private List<Map<String, Object>>  createActionList(FormMetadata metaData){
		 List<Map<String, Object>>  actionList = new ArrayList<>();
		 Map<String,Object> keyMap = new HashMap<>();
		 for(DisplayStyle rowStyle:displayStyles) {
			Map<String, Object> action = new HashMap<>();
			Map<String, Object> actionContent = new HashMap<>();
			ControlAp<?> ap= metaData.getItem(rowStyle.getId());
			
			if(rowStyle.getForeColor()!=null) {
				actionContent.put("fc", rowStyle.getForeColor());
			}
			if(rowStyle.getBackgroundColor()!=null) {
				actionContent.put("bc", rowStyle.getBackgroundColor());
			}
			if(rowStyle.getFontSize()!=12 && rowStyle.getFontSize()!=0) {
				actionContent.put("fs", rowStyle.getFontSize());
			}
			action.put("style", actionContent);
			if(keyMap.isEmpty()) {keyMap.put("key", ap.getKey().toLowerCase());action.putAll(keyMap);}
			actionList.add(action);
		 }
		 return actionList;
	 }

}
