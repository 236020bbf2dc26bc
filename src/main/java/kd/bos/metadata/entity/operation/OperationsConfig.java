/*
 * Holds the identifiers of the standard operations (save, submit, unsubmit, audit, unaudit, delete
 * and add-new) as plain strings, exposed as simple properties under capitalized names such as Save
 * and UnSubmit. Nothing links the fields: each getter returns what its setter stored, or null when
 * it was never set.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 *Class Description：操作配置表<br>
 * 记录保存、提交、撤销、审核、反审核、删除、新增等操作的标识
 */
public class OperationsConfig {
    
    private String save;
    
    private String submit;
    
    private String unSubmit;
    
    private String audit;
    
    private String unAudit;
    
    private String delete;
    
    private String addNew;
    
    @SimplePropertyAttribute(name = "Save")
    public String getSave() {

        return save;
    }
    
    public void setSave(String save) {

        this.save = save;
    }
    
    @SimplePropertyAttribute(name = "Submit")
    public String getSubmit() {

        return submit;
    }
    
    /**
     * The parameter spelled submmit is stored in the submit field that getSubmit returns.
     */
    public void setSubmit(String submmit) {

        this.submit = submmit;
    }
    
    @SimplePropertyAttribute(name = "Delete")
    public String getDelete() {

        return delete;
    }
    
    public void setDelete(String delete) {

        this.delete = delete;
    }
    
    @SimplePropertyAttribute(name = "UnSubmit")
    public String getUnSubmit() {

        return unSubmit;
    }
    
    public void setUnSubmit(String unsubmit) {

        this.unSubmit = unsubmit;
    }
    
    @SimplePropertyAttribute(name = "Audit")
    public String getAudit() {

        return audit;
    }
    
    public void setAudit(String audit) {

        this.audit = audit;
    }
    
    @SimplePropertyAttribute(name = "UnAudit")
    public String getUnAudit() {

        return unAudit;
    }
    
    public void setUnAudit(String unaudit) {

        this.unAudit = unaudit;
    }
    
    @SimplePropertyAttribute(name = "AddNew")
    public String getAddNew() {

        return addNew;
    }
    
    public void setAddNew(String addNew) {

        this.addNew = addNew;
    }

}
