/*
 * The form's controls grouped by container, down to the field controls: the control tree of
 * ControlsTreeBuilderImpl with only field controls (FieldAp, entry fields included) as leaves, so
 * a container stays only when it holds fields. The option's class filters narrow the fields.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

class ControlsAndFieldTreeBuilder extends ControlsTreeBuilderImpl {

    public ControlsAndFieldTreeBuilder(FormMetadata formMetadata, ControlsTreeBuildOption option) {
        super(formMetadata, option);
    }

    @Override
    protected boolean isMatched(ControlAp<?> item) {
        return item instanceof FieldAp && super.isMatched(item);
    }
}
