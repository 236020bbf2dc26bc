/*
 * One step of a steps control: its title and its description (written as CDATA by the binder).
 */
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Holds one step of a steps control. The id is the primary key that tells steps apart, and the
 * title and description are localized texts stored under "Title" and "Description".
 */
public class StepsOption {

    private String id;

    private LocaleString title;

    private LocaleString description;

    /**
     * Primary key of the step, so ids should differ within one control.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "Title")
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @SimplePropertyAttribute(name = "Description")
    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }
}
