/*
 * Converts a front-end rule's configured actions into client instruction maps. buildClientActions
 * walks the actions in order and maps each action type to a client action name. It builds that
 * action's parameters with getFieldKeys, getControlKeys, createRowActionList or createFieldAction.
 * Entry fields are grouped under their entry key, and style values are translated into the short
 * keys fc, bc and fs. Every instruction also carries the rule's id and precondition, and is stored
 * in its own single-entry map, keyed by the action id, that is appended to the caller's list.
 */
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;

public class FrontEndRule extends BizRule {
   String                             groupName;

    private String name;

   /**
    * Starts as an empty list so buildClientActions can iterate without a null check; setActions
    * ignores null, which keeps this true.
    */
   private List<FrontEndRuleAction>   actions        = new ArrayList<>();

   public FrontEndRule() {
	   
   }
   @CollectionPropertyAttribute(collectionItemPropertyType = FrontEndRuleAction.class)
   public List<FrontEndRuleAction> getActions() {
	   return this.actions;
   }
   public void setActions(List<FrontEndRuleAction> value) {
      if(value != null) {
    	  this.actions = value;
      }
   } 
   @SimplePropertyAttribute
   public String getName(){
       return this.name;
   }
   public void setName(String name){
       this.name = name;
   }
   @SimplePropertyAttribute
   public String getGroupName() {
      return groupName;
   }
   public void setGroupName(String groupName) {
      this.groupName = groupName;
   }
   
   /**
    * Appends one map per action to clientRuleActions, in action order. ent supplies the "key" that
    * the style and clear actions send, so it is read only for those types. metaData is used only
    * to resolve entry fields for the field forms.
    */
   public void buildClientActions(FormMetadata metaData, List<Map<String, Object>> clientRuleActions, ControlAp<?> ent) {
	 
	 
	   	// Each instruction holds "a", the client action name; "p", its parameter list; "r", the
	   	// rule id; and "f", the precondition.
	   	for(FrontEndRuleAction ruleAction:getActions()) {
	   		//注意：一个行为一个json数据，行为之间通过数组分割。属性一定要对应。
	   		Map<String, Object> ruleActionMap = new HashMap<>(1);
	   		String actionName = "";
	   		List<Object> params = new ArrayList<>();
	   		String type = ruleAction.getType();
	   		List<FrontRuleField> feFields = ruleAction.getFeFields();
			
	   		Map<String, Object> action = new HashMap<>();
	   		// Lock, unlock, hide and show each have a field form and a control form. Field forms
	   		// go through getFieldKeys, which groups entry fields; control forms pass keys through
	   		// unchanged. A type matching no case leaves actionName empty and params an empty list,
	   		// and the instruction is still emitted.
	   		switch(type)
	   		{
	   			case "LockFieldAction":
	   				actionName = "lockFields";
	   				params = getFieldKeys(feFields,metaData);
	   				break;
	   			case "UnlockFieldAction":
	   				actionName = "unlockFields";
	   				params = getFieldKeys(feFields,metaData);
	   				break;
	   			case "LockControlAction":
	   				actionName = "lockControls";
	   				params = getControlKeys(feFields);
	   				break;
	   			case "UnLockControlAction":
	   				actionName = "unlockControls";
	   				params =  getControlKeys(feFields);
	   				break;
	   			case "HideFieldAction":
	   				actionName = "hideFields";
	   				params = getFieldKeys(feFields,metaData);
	   				break;
	   			case "HideControlAction":
	   				actionName = "hideControls";
	   				params =  getControlKeys(feFields);
	   				break;
	   			case "ShowFieldAction":
	   				actionName = "showFields";
	   				params = getFieldKeys(feFields,metaData);
	   				break;
	   			case "ShowControlAction":
	   				actionName = "showControls";
	   				params =  getControlKeys(feFields);
	   				break;
	   			case "SetRowFmtAction":
	   		   		actionName = "setRowStyle";
	   		   		params = createRowActionList(metaData, ruleAction, ent);
	   		   		break;
	   		   	case "SetFieldFmtAction":
	   		   		actionName = "setFieldsStyle";
	   		   		// Builds one style map per non-blank field key, holding the last key segment
	   		   		// as "fieldKey" plus the shared "style" from createFieldAction; for example,
	   		   		// "entry1.qty" yields fieldKey "qty". All of them go into a single param
	   		   		// together with ent's key.
	   		   		List<Object> actionLists = new ArrayList<>(feFields.size());
	   		   		Map<String, Object> actionList = new HashMap<>();
	   		   		Map<String, Object> fieldAction = createFieldAction(ruleAction);
	   		   		for(FrontRuleField feField : feFields) {
	   		   			String longKey = feField.getKey();
	   		   			if(StringUtils.isNotBlank(longKey)){
	   		   				Map<String, Object> style = new HashMap<>(2);
	   		   				String[] split = longKey.split("\\.");
	   		   				style.put("fieldKey",split[split.length-1]);
	   		   				style.putAll(fieldAction);
	   		   				actionLists.add(style);	
	   		   			}	
	   		   		}
	   		   		actionList.put("fieldsStyle", actionLists);
	   		   		actionList.put("key", ent.getKey());
	   		   	 
	   		   		params.add(actionList);
	   		   	 break;
	   		   	case "DelRowFmtAction":
	   		   		actionName = "clearRowStyle";
	   		   		Map<String, Object> delRowAction = new HashMap<>();
	   		   		delRowAction.put("key", ent.getKey());
	   		   		params.add(delRowAction);
	   		   	break;
	   		   	case "DelFieldFmtAction":
	   	   		 	actionName = "clearFieldsStyle";
	   	   		 	Map<String, Object> delFieldAction = new HashMap<>();
	   	   		 	List<Object> fieldsList = new ArrayList<>(feFields.size());
	   	   		 	for(FrontRuleField feField : feFields) {
	   	   		 		// Keys are passed as stored, with any dotted prefix and blank keys
	   	   		 		// included, unlike the setFieldsStyle case above, which keeps only the
	   	   		 		// last segment.
	   	   		 		fieldsList.add(feField.getKey());
	   	   		 	}
	   	   		 	delFieldAction.put("fieldKeys", fieldsList);
	   	   		 	delFieldAction.put("key", ent.getKey());
	   	   		 	params.add(delFieldAction);
	   	   		 break;	
	   		}
	   		action.put("p", params);	
	   		action.put("a", actionName);
	   		
	   		//r,f属性从规则上获取：规则id、规则的执行条件。
	   		action.put("r", getId());
	   		action.put("f", getPreCondition());
	   		// Keying by the action id inside a single-entry map keeps each action a separate
	   		// element of the list.
	   		ruleActionMap.put(ruleAction.getId(), action);
	   		clientRuleActions.add(ruleActionMap);
	   }
   }
   
   
   /**
    * Returns top-level keys as given, then at most one extra map grouping entry fields as entry
    * key (first segment), then "fieldStates" or "cardStates", then lowercased field keys. For
    * example, ["name", "entry1.qty"] gives ["name", {entry1: {fieldStates: ["qty"]}}] when qty has
    * a parent id whose control is an entry. Dotted keys whose field is not found, or has no parent
    * id, are dropped.
    */
   private List<Object> getFieldKeys(List<FrontRuleField> fields,FormMetadata metaData){
		List<Object> fieldKeys =  new ArrayList<>(fields.size());
		EntityMetadata entityMetadata = metaData.getEntityMetadata();
		//分录字段的保存。
		Map<String,Map<String,List<Object>>> entryMap = new HashMap<>(1);
		//每个字段情况不一样需要单独处理。
		for(FrontRuleField field:fields) {
			String key = field.getKey();//带"."的key为分录下的字段，需要根据key对字段处理。
			if(StringUtils.isNotBlank(key)) {
				String[] split = key.split("\\.");
				if(split.length>1) {
					// The field is looked up by the last key segment only, so "entry1.qty"
					// resolves the field "qty".
					Field<?> fieldByKey = entityMetadata.getFieldByKey(split[split.length-1]);
					if(fieldByKey!=null) {
						String parentId = fieldByKey.getParentId();
						if(StringUtils.isNotBlank(parentId)) {
							ControlAp<?> item = getParent(key, fieldByKey, split, metaData);
							Map<String,List<Object>> fieldMap = entryMap.get(split[0]);
							if(fieldMap==null) {
								fieldMap = new HashMap<>(1);
							}
							//如果分录控制码有相同的，则进行堆叠。即将字段keys存储起来。
							String fieldStates = item.getClass().isAssignableFrom(EntryAp.class)?"fieldStates":"cardStates";
							List<Object> entryFieldKeys = fieldMap.get(fieldStates);
							if(entryFieldKeys==null) {
								entryFieldKeys = new ArrayList<>();
							}
							// Only entry field keys are lowercased; top-level keys in the else
							// branch are kept exactly as given.
							entryFieldKeys.add(split[split.length-1].toLowerCase());
							fieldMap.put(fieldStates, entryFieldKeys);
							entryMap.put(split[0], fieldMap);
						}
					}
				}else {
					fieldKeys.add(key);
				}	
			}
		}
		//如有字段有分录字段，则将该数据加入。
		if(!entryMap.isEmpty()) {
			// Added after the loop, so the entry map always follows all top-level keys.
			fieldKeys.add(entryMap);
		}
		return fieldKeys;
	}
   
   /**
    * Resolves the parent control by the field's parent id, and falls back to the control whose key
    * is the first key segment. If both lookups miss, it throws KDBizException with a localized
    * message. When the span is realtime, the lookup context is tagged on it before the fallback.
    * try-with-resources closes the span on every path, including the throw.
    */
   private ControlAp<?> getParent(String key,Field<?> field,String[] splitKeys,FormMetadata metaData){
		try(EntityTraceSpan span = EntityTracer.create(this.getClass().getSimpleName(), "getParent")){
			ControlAp<?> item = metaData.getItem(field.getParentId());
			if(item == null) {
				if(span.isRealtime()) {
					span.addLocaleTag("key", key);
					span.addLocaleTag("splitKeys", splitKeys);
					span.addLocaleTag("parentId", field.getParentId());
					span.addLocaleTag("modelType", metaData.getModelType());
					span.addLocaleTag("formId", metaData.getId());
				}
				//按parentId找不到时，按key的首段查找父控件。
				item = metaData.getItemByKey(splitKeys[0]);
				if(item == null) {
					throw new KDBizException(String.format(ResManager.loadKDString("找不到字段%s的父控件","FrontEndRule_0","bos-metadata",new Object[0]), key));
				}
			}
			return item;
		}
	}
   
   /**
    * Control keys are copied verbatim, including null or blank ones, with no metadata lookup.
    */
   private List<Object> getControlKeys(List<FrontRuleField> fields) {
		List<Object> fieldKeys =  new ArrayList<>(fields.size());
		
		for(FrontRuleField field:fields) {
			fieldKeys.add(field.getKey());
		}
		return fieldKeys;
   }
   
 //前端-设置行格式
	private List<Object> createRowActionList(FormMetadata metaData, FrontEndRuleAction ruleAction, ControlAp<?> ent){
		List<Object> actionList = new ArrayList<>();
		Map<String, Object> rowStyle = ruleAction.getDisplayStyles();
		if(rowStyle!=null) {
			Map<String, Object> action = new HashMap<>();
			Map<String, Object> actionContent = new HashMap<>();
			if(rowStyle.get("ForeColor")!=null) {
				actionContent.put("fc", rowStyle.get("ForeColor"));
			}
			if(rowStyle.get("BackgroundColor")!=null) {
				actionContent.put("bc", rowStyle.get("BackgroundColor"));
			}
			if(rowStyle.get("ValueFontSize")!=null) {
				// "12px" is treated as the default and omitted. Other sizes lose their last two
				// characters and are parsed, so "14px" becomes 14.
				if(!"12px".equals(rowStyle.get("ValueFontSize"))) {
					String fontSize = rowStyle.get("ValueFontSize").toString().substring(0,rowStyle
							.get("ValueFontSize").toString().length()-2);
					actionContent.put("fs", Integer.parseInt(fontSize));
				}
				
			}
			action.put("style", actionContent);
			action.put("key", ent.getKey());
			actionList.add(action);
		}
	return actionList;
	}
	
	/**
	 * Applies the same translation as createRowActionList but adds no key. With no display styles
	 * it returns an empty map without a "style" entry.
	 */
	private Map<String,Object> createFieldAction(FrontEndRuleAction ruleAction) {
	 		Map<String, Object> action = new HashMap<>();
			Map<String, Object> rowStyle = ruleAction.getDisplayStyles();
			if(rowStyle!=null) {
				Map<String, Object> actionContent = new HashMap<>();
				//样式属性不一定都存在，所以需要判断是否有该属性
				if(rowStyle.get("ForeColor")!=null) {
					actionContent.put("fc", rowStyle.get("ForeColor"));
				}
				if(rowStyle.get("BackgroundColor")!=null) {
					actionContent.put("bc", rowStyle.get("BackgroundColor"));
				}
				if(rowStyle.get("ValueFontSize")!=null) {
					if(!"12px".equals(rowStyle.get("ValueFontSize"))) {
						String fontSize = rowStyle.get("ValueFontSize").toString().substring(0,rowStyle
							.get("ValueFontSize").toString().length()-2);
						actionContent.put("fs", Integer.parseInt(fontSize));
					}	
				}
				action.put("style", actionContent);
			}
			return action;
	}
}
