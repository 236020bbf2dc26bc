// Stand-in for the platform's 16-character id: a random id over digits and letters, given by toString().
package kd.bos.dataentity.utils;

public final class Uuid16 {
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        return new Uuid16(Uuid8.random(16));
    }

    @Override
    public String toString() {
        return value;
    }
}
