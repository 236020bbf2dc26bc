/*
 * Describes one kind of form rule action: its id, order, name, description, display text, class
 * names, form id and the events it supports. raiseEventType is a bit mask. Each isSupport method
 * tests one RaiseEventType flag against it, so one int answers all those questions. getTitle and
 * getTips fall back to the description when their own text is null or empty, so callers always get
 * some label if desc is set.
 */
package kd.bos.metadata.form.rule;

import java.util.List;

import kd.bos.entity.datamodel.RaiseEventType;

public class FormRuleActionType {

    @FieldAttribute
    String id;

    @FieldAttribute
    int seq;

    @FieldAttribute
    String name;

    @FieldAttribute
    String desc;
    @FieldAttribute
    private String serviceType;

    @FieldAttribute
    String title;
    
    @FieldAttribute
    String tips;
    
    @FieldAttribute
    String metaClass;
    
    @FieldAttribute
    String formid;
    
    /**
     * This is a bit mask of RaiseEventType values. For example, FieldChanged.getValue() |
     * Initialized.getValue() makes both isSupportFieldChanged and isSupportInitialized return
     * true.
     */
    @FieldAttribute
    int raiseEventType;
    @FieldAttribute
    String metaType;
    
    public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	public int getRaiseEventType() {
        return raiseEventType;
    }

    public void setRaiseEventType(int raiseEventType) {
        this.raiseEventType = raiseEventType;
    }

    public boolean isSupportFieldChanged(){
        // The test is true when any bit of the flag is set in the mask. It is not an equality
        // check on the whole value.
        return (raiseEventType & RaiseEventType.FieldChanged.getValue()) != 0 ;
    }

    public boolean isSupportInitialized(){
        return (raiseEventType & RaiseEventType.Initialized.getValue()) != 0 ;
    }

    public boolean isSupportItemAdded(){
        return (raiseEventType & RaiseEventType.ItemAdded.getValue()) != 0 ;
    }

    public boolean isSupportItemReset(){
        return (raiseEventType & RaiseEventType.ItemReset.getValue()) != 0 ;
    }
    
    public boolean isSupportItemRemoved(){
        return (raiseEventType & RaiseEventType.ItemRemoved.getValue()) != 0 ;
    }

    public boolean isSupportReset(){
        return (raiseEventType & RaiseEventType.Reset.getValue()) != 0 ;
    }

    public boolean isSupportSelectRowChanged(){
        return (raiseEventType & RaiseEventType.SelectRowChanged.getValue()) != 0 ;
    }
    public boolean isSupportItemAdding(){
    	return (raiseEventType & RaiseEventType.ItemAdding.getValue()) != 0 ;
    }

    public boolean isSupportAfterAdded() {
        return (raiseEventType & RaiseEventType.AfterAdded.getValue()) != 0 ;
    }

    public boolean isSupportAfterFieldChanged() {
        return (raiseEventType & RaiseEventType.AfterFieldChanged.getValue()) != 0 ;
    }

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getMetaClass() {
        return metaClass;
    }

    public void setMetaClass(String metaClass) {
        this.metaClass = metaClass;
    }

    @FieldAttribute
    String convertServiceClass;

    /**
     * Defaults to 1 when no value is given.
     */
    @FieldAttribute
    int controlType = 1;

    /**
     * This int is separate from the String serviceType. It is written only by the
     * setServiceType(int) overload.
     */
    @FieldAttribute
    int serviceTypes;

    /**
     * Unlike the other fields, this list has no FieldAttribute. It is set and read only through
     * its accessors.
     */
    private List<String> checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getTitle() {
		// For example, with title "" and desc "Lock", this returns "Lock". If desc is also null,
		// the result is null.
		if(title == null || title.length() == 0)
			return this.getDesc();
	    return title;
	}
	
	public void setTitle(String title) {
	    this.title = title;
	}
	
	public String getTips() {
		// Uses the same fallback as getTitle: null or empty tips return the description instead.
		if(tips == null || tips.length() == 0)
			return this.getDesc();
	    return tips;
	}
	
	public void setTips(String tips) {
	    this.tips = tips;
	}

    public String getConvertServiceClass()
    {
        return convertServiceClass;
    }

    public void setConvertServiceClass(String convertServiceClass)
    {
        this.convertServiceClass = convertServiceClass;
    }

    public int getControlType()
    {
        return controlType;
    }
	
    public void setControlType(int controlType)
    {
        this.controlType = controlType;
    }

    public int getServiceTypes() {
        return serviceTypes;
    }

    /**
     * This overload takes an int and writes serviceTypes. setServiceType(String) writes
     * serviceType, so the argument type decides which field changes.
     */
    public void setServiceType(int serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public List<String> getChecked() {
        return checked;
    }

    public void setChecked(List<String> checked) {
        this.checked = checked;
    }
}
