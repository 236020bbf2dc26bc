/*
 * Holds one status entry of a bill status field as serializable metadata: a status key and
 * localized name, a level, an image, the names of the properties that record the operator and the
 * operation date, and a flag for clearing that operation info. Each getter carries a
 * SimplePropertyAttribute name, so the metadata serializer reads and writes the value under that
 * key. The id is marked as the primary key.
 */
package kd.bos.metadata.entity.businessfield.billstatusfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.IIsvFlag;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据状态字段项
 */
@SdkPublic
public class StatusItem implements IIsvFlag {

    public StatusItem() {
    }

    /**
     * Starts as an empty string rather than null, so getIsv returns "" until setIsv is called.
     */
    private String isvStr = "";
    @Override
    public void setIsv(String isv) {
        this.isvStr = isv;
    }

    @Override
    public String getIsv(){
        return this.isvStr;
    }

    /**
     * Protected so subclasses can read or seed it directly; getId fills it lazily.
     */
    protected String Id;

    private String statuskey;
    private LocaleString statusname;
    private String statusimage;
    private int levelid;
    private String operationerkey;
    private String operationdatekey;
    private boolean clearoperationkey;

    /**
     * 属性ID
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // A null, empty or blank id is replaced by a new Uuid16 on first read and kept, so later
        // reads return the same value. Calling setId with a blank value makes the next read
        // generate a fresh one.
        if (StringUtils.isBlank(Id)) {
            Id = Uuid16.create().toString();
        }
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
    /**
     * 状态值标识
     */
    @SimplePropertyAttribute(name = "statuskey")
    public String getStatusKey() {
        return statuskey;
    }

    public void setStatusKey(String statusKey) {
        statuskey = statusKey;
    }
    /**
     * 状态值名
     */
    @SimplePropertyAttribute(name = "statusname")
    public LocaleString getStatusName() {
        return statusname;
    }

    public void setStatusName(LocaleString statusName) {
        statusname = statusName;
    }
    /**
     * 层级号
     */
    @SimplePropertyAttribute(name = "levelid")
    public int getLevelId() {
        return levelid;
    }

    public void setLevelId(int levelId) {
        levelid = levelId;
    }
    /**
     * 操作人属性名
     */
    @SimplePropertyAttribute(name = "operationerkey")
    public String getOperationerKey() {
        return operationerkey;
    }

    public void setOperationerKey(String operationerKey) {
        operationerkey = operationerKey;
    }
    /**
     * 操作日期属性名
     */
    @SimplePropertyAttribute(name = "operationdatekey")
    public String getOperationDateKey() {
        return operationdatekey;
    }

    public void setOperationDateKey(String operationDateKey) {
        operationdatekey = operationDateKey;
    }
    /**
     * 清除操作信息
     */
    @SimplePropertyAttribute(name = "clearoperationkey")
    public boolean getClearOperationKey() {
        return clearoperationkey;
    }

    public void setClearOperationKey(boolean ClearOperationKey) {
        clearoperationkey = ClearOperationKey;
    }

    /**
     * 状态图标
     */
    @SimplePropertyAttribute(name = "statusimage")
    public String getStatusimage() {
        return statusimage;
    }

    public void setStatusimage(String statusimage) {
        this.statusimage = statusimage;
    }

}
