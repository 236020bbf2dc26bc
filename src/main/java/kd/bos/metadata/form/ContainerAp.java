/*
 * Base of the control models that hold other controls. The child list is not persisted: FormMetadata
 * fills it from the parent ids in createIndex. The client map gets the children under "items", the
 * designer map under "Items", and the runtime container gets each child's runtime control.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class ContainerAp<T extends Container> extends ControlAp<T> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    private boolean collapsible;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @SimplePropertyAttribute(name = "Collapsible")
    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        if (collapsible) {
            ctl.put("collapsible", true);
        }
        createChildControls(ctl);
        return ctl;
    }

    /**
     * Writes the children that take part in the layout; hidden ones and ones visible in no state
     * are left out.
     */
    protected void createChildControls(Map<String, Object> ctl) {
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (ControlAp<?> item : items) {
            if (item.getVisibleValue() != 0 && !item.isHidden()) {
                children.add(item.createControl());
            }
        }
        ctl.put("items", children);
    }

    @Override
    public Map<String, Object> createDesignerControl() {
        Map<String, Object> ctl = super.createDesignerControl();
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (ControlAp<?> item : items) {
            children.add(item.createDesignerControl());
        }
        ctl.put("Items", children);
        return ctl;
    }

    /**
     * Same template as ControlAp.buildRuntimeControl, through the Container overload of
     * setRuntimeSimpleProperties, followed by the children.
     */
    @Override
    public T buildRuntimeControl() {
        T ctl = callBuilderFunc(() -> controlBuilder.createRuntimeControl(), this::createRuntimeControl);
        setRuntimeSimpleProperties((Container) ctl);
        if (controlBuilder != null) {
            controlBuilder.setRuntimeSimpleProperties(ctl);
        }
        buildRuntimeChildControls(ctl);
        return ctl;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T createRuntimeControl() {
        return (T) new Container();
    }

    /**
     * Applies the simple properties of ControlAp; subclasses add their own and call this. The call
     * goes through super: with T = Container both methods share one signature, and a virtual call
     * would come back here.
     */
    @SuppressWarnings("unchecked")
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties((T) ctl);
    }

    protected void buildRuntimeChildControls(Container ctl) {
        for (ControlAp<?> item : items) {
            ctl.getItems().add(item.buildRuntimeControl());
        }
    }
}
