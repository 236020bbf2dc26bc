/*
 * Plain holder for one row of prepared upgrade data: a text payload tagged with its file type and
 * data type, the upgrade and task it belongs to, and its creation time. PrepDataDao saves every
 * field, but its reader fills only the two types, the time and the payload, leaving pkId,
 * upgradeId and taskId at zero.
 */
package kd.bos.metadata.upgrade.predata;

import java.util.Date;

/**
 * 预缓存数据
 */
public class PrepData {

    private long pkId;

    private long upgradeId;

    private long taskId;

    /**
     * Both type fields are stored by their codes, and PrepDataDao.save calls getType on each, so
     * they must be set before saving.
     */
    private PrepFileType prepFileType;

    private PrepDataType prepDataType;

    /**
     * After a read this holds the java.sql.Timestamp taken from the result set, which is a subclass of
     * java.util.Date.
     */
    private Date createTime;

    private String data;

    public PrepData() {

    }

    public PrepData(long pkId, long upgradeId, long taskId, PrepFileType prepFileType, PrepDataType prepDataType, Date createTime, String data) {
        this.pkId = pkId;
        this.upgradeId = upgradeId;
        this.taskId = taskId;
        this.prepFileType = prepFileType;
        this.prepDataType = prepDataType;
        this.createTime = createTime;
        this.data = data;
    }

    public long getPkId() {
        return pkId;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public long getUpgradeId() {
        return upgradeId;
    }

    public void setUpgradeId(long upgradeId) {
        this.upgradeId = upgradeId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public PrepFileType getPrepFileType() {
        return prepFileType;
    }

    public void setPrepFileType(PrepFileType prepFileType) {
        this.prepFileType = prepFileType;
    }

    public PrepDataType getPrepDataType() {
        return prepDataType;
    }

    public void setPrepDataType(PrepDataType prepDataType) {
        this.prepDataType = prepDataType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
