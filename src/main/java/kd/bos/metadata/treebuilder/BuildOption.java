/*
 * Base options for building metadata trees. They combine a set of class types to match, a set of
 * class types to treat as invalid, and a compatibility-mode flag. Both sets are created per
 * instance and only grow through the add methods. The getters return the live sets, so callers can
 * also change them directly.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashSet;
import java.util.Set;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public abstract class BuildOption {

    /**
     * Backed by a HashSet, so adding the same class twice leaves a single entry.
     */
    private Set<Class<?>> matchedClassTypes = new HashSet<Class<?>>();

    private Set<Class<?>> invalidClassTypes = new HashSet<Class<?>>();

    private boolean compatibleProductMode = false;

    public Set<Class<?>> getInvalidClassTypes() {
        return invalidClassTypes;
    }

    public void addInvalidClassTypes(Class<?> cls) {
        this.invalidClassTypes.add(cls);
    }

    public Set<Class<?>> getMatchedClassTypes() {
        return matchedClassTypes;
    }

    public void addMatchedClassTypes(Class<?> cls) {
        this.matchedClassTypes.add(cls);
    }

    public boolean isCompatibleProductMode() {
        return compatibleProductMode;
    }

    public void setCompatibleProductMode(boolean compatibleProductMode) {
        this.compatibleProductMode = compatibleProductMode;
    }
}
