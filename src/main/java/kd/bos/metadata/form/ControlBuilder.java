/*
 * Customisation hook for a control model class. Builders are found with java.util.ServiceLoader
 * (META-INF/services/kd.bos.metadata.form.ControlBuilder) and matched by the simple class name of
 * the control model they serve; each control model gets its own instance. The defaults change
 * nothing: null results tell ControlAp to use its own.
 */
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class ControlBuilder<T extends Control> {

    private static Map<String, Class<?>> builderClasses;

    protected ControlAp<T> controlAp;

    /**
     * The simple class name of the control model this builder serves.
     */
    public abstract String getControlApName();

    /**
     * Returns a new builder for the named control model, or null when none is registered.
     */
    @SuppressWarnings("rawtypes")
    public static ControlBuilder create(String controlApName) {
        Class<?> cls = getBuilderClasses().get(controlApName);
        if (cls == null) {
            return null;
        }
        try {
            return (ControlBuilder) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create control builder " + cls.getName(), e);
        }
    }

    @SuppressWarnings("rawtypes")
    private static synchronized Map<String, Class<?>> getBuilderClasses() {
        if (builderClasses == null) {
            Map<String, Class<?>> map = new HashMap<>();
            for (ControlBuilder builder : ServiceLoader.load(ControlBuilder.class)) {
                map.put(builder.getControlApName(), builder.getClass());
            }
            builderClasses = map;
        }
        return builderClasses;
    }

    public void setControlAp(ControlAp<T> controlAp) {
        this.controlAp = controlAp;
    }

    /**
     * Post-processes the finished client map.
     */
    public void createControl(Map<String, Object> ctl) {
    }

    public T createRuntimeControl() {
        return null;
    }

    public void setRuntimeSimpleProperties(T ctl) {
    }

    public Integer getVisibleValue() {
        return null;
    }
}
