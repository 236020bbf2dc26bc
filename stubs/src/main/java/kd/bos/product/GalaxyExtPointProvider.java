// Stand-in for the platform's product extension points: implementations registered in this process
// (none unless the start or a test registers one).
package kd.bos.product;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GalaxyExtPointProvider {
    private static final Map<Class<?>, Object> IMPLS = new ConcurrentHashMap<>();

    public static GalaxyExtPointProvider create() {
        return new GalaxyExtPointProvider();
    }

    public static <T> void register(Class<T> extPoint, T impl) {
        IMPLS.put(extPoint, impl);
    }

    public <T> T getExtPointImpl(Class<T> extPoint) {
        return extPoint.cast(IMPLS.get(extPoint));
    }
}
