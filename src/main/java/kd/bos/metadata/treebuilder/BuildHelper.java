/*
 * Class-type test shared by the tree builders' option filters.
 */
package kd.bos.metadata.treebuilder;

import java.util.Set;

class BuildHelper {

    /**
     * True when some class in types is cls itself or one of its supertypes.
     */
    static boolean isAssignableFrom(Set<Class<?>> types, Class<?> cls) {
        for (Class<?> type : types) {
            if (type.isAssignableFrom(cls)) {
                return true;
            }
        }
        return false;
    }
}
