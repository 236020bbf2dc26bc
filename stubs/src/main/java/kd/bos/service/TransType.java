// Stand-in for the platform's date-time zone conversion types: user and system zone (0 none, 2 organisation).
package kd.bos.service;

public enum TransType {
    USERTIMEZONE(1), SYSTIMEZONE(3);

    private final int value;

    TransType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
