/*
 * Print operation parameter made of five boolean flags that default to false. Each flag has a
 * typed setter and an Object setter that turns loosely typed model values into a boolean.
 * getPrintParameter fills an instance from a settings data model, and createEntityOperateParameter
 * writes all five flags out under the same names as their properties.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 打印操作参数
 */
public class PrintParameter extends OperationParameter
{
    private boolean showSelectPrintForm = false;
    private boolean turnoffpaging = false;
    private boolean removemargin = false;
    private boolean templateformat = false;
    private boolean sheets = false;

    @SimplePropertyAttribute(name="showSelectPrintForm")
    public boolean isShowSelectPrintForm() {
        return showSelectPrintForm;
    }

    public void setShowSelectPrintForm(boolean showSelectPrintForm) {
        this.showSelectPrintForm = showSelectPrintForm;
    }

    @SimplePropertyAttribute(name="turnoffpaging")
    public boolean isTurnoffpaging()
    {
        return turnoffpaging;
    }

    public void setTurnoffpaging(boolean turnoffpaging)
    {
        this.turnoffpaging = turnoffpaging;
    }

    @SimplePropertyAttribute(name="removemargin")
    public boolean isRemovemargin()
    {
        return removemargin;
    }

    public void setRemovemargin(boolean removemargin)
    {
        this.removemargin = removemargin;
    }

    /**
     * Null gives false; any other value is turned to text and parsed with Boolean.parseBoolean, so
     * only "true" in any letter case sets the flag, while "1" or "yes" give false. The other
     * Object setters follow the same rule.
     */
    public void setShowSelectPrintForm(Object showSelectPrintForm){
    	this.showSelectPrintForm =  showSelectPrintForm==null?false:Boolean.parseBoolean(showSelectPrintForm.toString());
    }
    
    public void setTurnoffpaging(Object turnoffpaging){
    	this.turnoffpaging =  turnoffpaging==null?false:Boolean.parseBoolean(turnoffpaging.toString());
    }
    
    public void setRemovemargin(Object removemargin){
    	this.removemargin =  removemargin==null?false:Boolean.parseBoolean(removemargin.toString());
    }

    @SimplePropertyAttribute(name="templateformat")
    public boolean isTemplateformat(){
        return templateformat;
    }

    public void setTemplateformat(boolean templateformat){
        this.templateformat = templateformat;
    }

    public void setTemplateformat(Object templateformat){
        this.templateformat = templateformat==null?false:Boolean.parseBoolean(templateformat.toString());
    }

    @SimplePropertyAttribute(name="sheets")
    public boolean isSheets(){
        return sheets;
    }

    public void setSheets(boolean sheets){
        this.sheets = sheets;
    }

    public void setSheets(Object sheets){
        this.sheets = sheets==null?false:Boolean.parseBoolean(sheets.toString());
    }


    @Override
    public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
    {
       // All five keys are always present, even when false, unlike PushAndSaveParameter, which
       // leaves out false flags.
       Map<String,Object> para = new HashMap<>();
       para.put("showSelectPrintForm",this.isShowSelectPrintForm());
       para.put("turnoffpaging",this.isTurnoffpaging());
       para.put("removemargin",this.isRemovemargin());
       para.put("templateformat",this.isTemplateformat());
       para.put("sheets",this.isSheets());
       return para;
    }

    /**
     * Only properties that the model's entity type declares are read; a missing property leaves
     * its flag at the default false. For example, a model that declares only turnoffpaging with
     * value "true" yields turnoffpaging true and the other four false.
     */
    public static PrintParameter getPrintParameter(IDataModel settingsModel) {

		// 替换参数
		PrintParameter printexportexcelParameter = new PrintParameter();
		
		DataEntityPropertyCollection properties = settingsModel.getDataEntityType().getProperties();
		if (properties.containsKey("turnoffpaging")) {
			printexportexcelParameter.setTurnoffpaging(settingsModel.getValue("turnoffpaging"));
		}
		if (properties.containsKey("removemargin")) {
			printexportexcelParameter.setRemovemargin(settingsModel.getValue("removemargin"));
		}
        if (properties.containsKey("templateformat")) {
            printexportexcelParameter.setTemplateformat(settingsModel.getValue("templateformat"));
        }
        if (properties.containsKey("sheets")) {
            printexportexcelParameter.setSheets(settingsModel.getValue("sheets"));
        }
        if (properties.containsKey("showSelectPrintForm")) {
            printexportexcelParameter.setShowSelectPrintForm(settingsModel.getValue("showSelectPrintForm"));
        }
        return printexportexcelParameter;
	}
}
