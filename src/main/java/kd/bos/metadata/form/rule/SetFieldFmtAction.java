/*
 * Builds one setFieldsStyle client instruction from stored field ids and a list of per-field
 * display styles. buildClientAction resolves each field id to a control. An entry field
 * contributes its entry's key and the styles built by createActionList; any other field sets the
 * key to its own lowercased key. resetItemId remaps the stored field ids.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;

public class SetFieldFmtAction extends FormRuleAction {

	private List<DisplayStyle> displayStyles = new ArrayList<>();
	private List<FieldId> fields = new ArrayList<>();
	
	public SetFieldFmtAction()
	{
		super();
	}
    @Override
    @CollectionPropertyAttribute
    (collectionItemPropertyType=FieldId.class)	
    public List<FieldId> getFields() {
		return this.fields;
	}
	public void setFieldIds(List<FieldId> fieldIds) {
		this.fields = fieldIds;
	}
	
	@CollectionPropertyAttribute
    (collectionItemPropertyType=DisplayStyle.class)
	public List<DisplayStyle> getDisplayStyles(){
		return this.displayStyles;
	}
	public void setDisplayStyles(List<DisplayStyle> displayStyles){
		this.displayStyles = displayStyles;
	}
	
	
	/**
	 * Each field writes its own param map, holding its "key" and, for entry fields, its
	 * "fieldsStyle"; fields of one entry share one map. Ids with no matching control are skipped,
	 * and the instruction is always emitted under this action's id.
	 */
	@Override
	public void buildClientAction(FormMetadata metaData, String ruleId, Map<String, Object> clientRuleActions) {
		Map<String,Object> action = new HashMap<>();
		List<Object> actionLists = new ArrayList<>();
		action.put("a", "setFieldsStyle");
		action.put("r", ruleId);

		 Map<String,Object> keyMap = new HashMap<>();
		 Map<String,Object> styleMap = new HashMap<>();
		for (FieldId id:fields) {
			ControlAp<?> ap = metaData.getItem(id.getId());
			if(ap!=null)
			{
				Map<String, Object> actionList = new HashMap<>();
				if(ap instanceof EntryFieldAp)
				{
					ControlAp<?> parentAp = getParentAp(metaData, ap.getParentId());
					String entryKey = parentAp.getKey();
					//分录条件下，一个keyMap 多个styleMap
					styleMap = createActionList();
					keyMap.put("key", entryKey);actionList.putAll(keyMap);
					
					actionList.putAll(styleMap);
				}
				else
				{
					actionList.put("key", ap.getKey().toLowerCase());
				}
				if (!actionLists.contains(actionList)) {
					actionLists.add(actionList);
				}
			}
		}
		action.put("p", actionLists);
		clientRuleActions.put(getId(), action);
	}
	
	
	 /**
	  * Builds one map per display style, keyed by the style id as "fieldKey". A font size of 12 or
	  * 0 is omitted as the default. When there are no styles, the result has no "fieldsStyle"
	  * entry.
	  */
	 private Map<String,Object> createActionList(){
		 Map<String, Object>  actionList = new HashMap<>();
		 List<Object> fieldsStyle = new ArrayList<>();
		 for(DisplayStyle prop:displayStyles) {
				Map<String, Object> action = new HashMap<>();
				Map<String, Object> actionContent = new HashMap<>();
				if(prop.getForeColor()!=null) {
					actionContent.put("fc", prop.getForeColor());
				}
				if(prop.getBackgroundColor()!=null) {
					actionContent.put("bc", prop.getBackgroundColor());
				}
				
				if(prop.getFontSize()!=12 && prop.getFontSize()!=0) {
					actionContent.put("fs", prop.getFontSize());
				}
				
				action.put("style", actionContent);
				action.put("fieldKey", prop.getId());
				
				fieldsStyle.add(action);
				actionList.put("fieldsStyle", fieldsStyle);
			 }
			 return actionList;
	 }


	/**
	 * Ids missing from idMap keep their value; matching FieldId objects are updated in place.
	 */
	@Override
	public void resetItemId(Map<String, String> idMap) {
		for (FieldId id:this.fields) {
			 if(idMap.containsKey(id.getId())) {
				 id.setId(idMap.get(id.getId()));
			 }
		 }
	}
}
