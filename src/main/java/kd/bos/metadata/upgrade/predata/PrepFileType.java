/*
 * Integer codes for prepared file types; values(int) finds a stored code by linear scan and falls
 * back to OTHER for any unmatched code, such as 9 or -1.
 */
package kd.bos.metadata.upgrade.predata;

/**
 * 预缓存文件类型
 */
public enum PrepFileType {
    DYM(0),
    APP(1),
    PRT(2),
    SCHDATA(3),
    DYN(4),
    KSC(5),
    PERM(6),
    OTHER(7),
    KSIN(8);

    private final int type;

    PrepFileType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static PrepFileType values(int type) {
        for (PrepFileType value : values()) {
            if (value.getType() == type) {
                return value;
            }
        }

        return OTHER;
    }
}
