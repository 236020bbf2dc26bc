// Stand-in for the platform's transaction entry points: open a TXHandle with the given propagation.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return TXHandle.open(TXHandle.Propagation.REQUIRED);
    }

    public static TXHandle requiresNew() {
        return TXHandle.open(TXHandle.Propagation.REQUIRES_NEW);
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    public static TXHandle notSupported() {
        return TXHandle.open(TXHandle.Propagation.NOT_SUPPORTED);
    }
}
