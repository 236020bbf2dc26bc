/*
 * Describes one problem found while validating design-time metadata or building runtime metadata
 * from it: a type, the id of the item at fault, the message, the property name, a level and a
 * display type. New instances default to LEVEL_WARNING and SHOW_TIPS. Code such as
 * throwExceptionIfExistsError reads the level and treats only LEVEL_ERROR as fatal. equals and
 * hashCode let instances be compared and used as hash keys.
 */
package kd.bos.metadata.exception;

import kd.sdk.annotation.SdkPublic;

/**
 * @Description: 记录错误信息，在验证或者构造开发态元数据为运行期元数据的过程均使用的是这个类的实例记录的错误信息
 * <p>
 */
@SdkPublic
public class ErrorInfo {

    // 错误类型
    private String type;
    // 出错项ID
    private String itemId;
    // 错误信息
    private String error;
    // 属性名
    private String propertyName;
    // 错误级别，错误级别包括 1：警告、2：错误
    private int level = LEVEL_WARNING;
    // 警告级别
    public static final int LEVEL_WARNING = 1;
    // 错误级别
    public static final int LEVEL_ERROR = 2;
    
    // 显示类型，显示类型 包括 1：提示、2：消息
    private int showType = SHOW_TIPS;
    // 显示类型为 提示
    public static final int SHOW_TIPS = 1;
    // 显示类型为 消息
    public static final int SHOW_MESSAGE = 2;
    
    public ErrorInfo() {}
    
    /**
     * Sets only the message; level and display type keep their defaults of warning and tips.
     */
    public ErrorInfo(String error) {
        this.error = error;
    }
    
    /**
     * 获取错误类型
     * @return 错误类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置错误类型
     * @param type 错误类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取错误项ID
     * @return 错误项ID
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * 设置错误项ID
     * @param itemId 错误项ID
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * 获取错误信息
     * @return 错误信息
     */
    public String getError() {
        return error;
    }

    /**
     * 设置错误信息
     * @param error 错误信息
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * 获取错误级别
     * @return 错误级别，1：警告；2：错误
     */
    public int getLevel() {
        return level;
    }

    /**
     * 设置错误级别
     * @param level 错误级别，1：警告；2：错误
     */
    public void setLevel(int level) {
        // Any int is stored as given; only 1 and 2 are named levels.
        this.level = level;
    }
    
    /**
     * 获取提示类型
     * @return 提示类型，1：提示；2：消息
     */
	public int getShowType() {
		return showType;
	}

    /**
     * 设置提示类型
     * @param showType 提示类型，1：提示；2：消息
     */
	public void setShowType(int showType) {
		this.showType = showType;
	}

    /**
     * 获取属性名
     * @return 属性名
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * 设置属性名
     * @param propertyName 属性名
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Returns 0 unless type, itemId, error and propertyName are all non-null. Otherwise it returns
     * the bitwise AND of the hash codes of itemId, error and propertyName.
     */
    @Override
    public int hashCode() {
        if((type != null) && (itemId != null) && (error != null) && (propertyName != null)) {
            return (itemId.hashCode() & error.hashCode() & propertyName.hashCode());
        }else {
            return 0;
        }
    }

    /**
     * @return 当前对象的副本
     * @Description 根据当前对象创建副本
     */
    public ErrorInfo copy(){
        // The copy takes error, level, propertyName, type, itemId and showType.
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setError(this.error);
        errorInfo.setLevel(this.level);
        errorInfo.setPropertyName(this.propertyName);
        errorInfo.setType(this.type);
        errorInfo.setItemId(this.itemId);
        errorInfo.setShowType(this.showType);
        return errorInfo;
    }

    /**
     * Compares error, itemId, propertyName and level. type must be non-null on both sides, but its
     * value is not compared. Any null among the four strings makes the result false, unless an
     * instance is compared with itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ErrorInfo)) {
            return false;
        }

        ErrorInfo objInfo = (ErrorInfo) obj;
        if ((this.type == null) || (objInfo.type == null)) {
            return false;
        } else if ((this.itemId == null) || (objInfo.itemId == null)) {
            return false;
        } else if ((this.error == null) || (objInfo.error == null)) {
            return false;
        } else if ((this.propertyName == null) || (objInfo.propertyName == null)) {
            return false;
        }

        return this.error.equals(objInfo.error) && this.itemId.equals((objInfo.itemId))
                && this.propertyName.equals(objInfo.propertyName) && this.level == objInfo.level;
    }
    
}
