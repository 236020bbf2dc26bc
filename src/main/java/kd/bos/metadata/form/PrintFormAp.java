/*
 * Root control of a print template. Besides the children, it keeps the template's custom data
 * sources (JSON with a "dsentry" list) and its amount format (JSON {"id": ...}), which
 * PrintMetadata reads; the designer language is not persisted.
 */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.bos.metadata.print.control.BaseContainer;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PrintFormAp extends BaseContainer<Control> {

    private String customDataSource;

    private String inteFormat;

    private String language;

    @SimplePropertyAttribute
    public String getCustomDataSource() {
        return customDataSource;
    }

    public void setCustomDataSource(String customDataSource) {
        this.customDataSource = customDataSource;
    }

    @SimplePropertyAttribute
    public String getInteFormat() {
        return inteFormat;
    }

    public void setInteFormat(String inteFormat) {
        this.inteFormat = inteFormat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
