/*
 * A list of categories that fills in a display order for categories added without one.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class CategoryCollection extends ArrayList<Category> {

    private static final long serialVersionUID = -3322031204106775618L;

    // An unset sequence defaults to the category's position in the list
    @Override
    public boolean add(Category e) {
        // For example, adding a seq-0 category to a list of three sets its seq to 3.
        if (e.getSeq() == 0)
            e.setSeq(this.size());
        return super.add(e);
    }
}
