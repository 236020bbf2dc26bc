// Stand-in for the platform's subsystem names: the subsystem a resource text is filed under.
package kd.bos.dataentity.resource;

public enum SubSystemType {
    BOS("bos");

    private final String value;

    SubSystemType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
