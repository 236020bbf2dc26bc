/*
 * Codes for the kind of prepared data, each stored as a single character; values(char) maps a
 * stored code back and throws IllegalArgumentException on any unknown code, such as '3'.
 */
package kd.bos.metadata.upgrade.predata;

public enum PrepDataType {
    CACHE('0'),//元数据缓存
    METADATA('1'),//其他元数据预置文件
    LANG_RESOURCE_CACHE('2');//多语资源缓存
    private final char type;

    PrepDataType(char type) {
        this.type = type;
    }

    public char getType() {
        return type;
    }

    public static PrepDataType values(char type) {
        for (PrepDataType value : PrepDataType.values()) {
            if (value.getType() == type) {
                return value;
            }
        }
        throw new IllegalArgumentException("Invalid PrepDataType: " + type);
    }
}
