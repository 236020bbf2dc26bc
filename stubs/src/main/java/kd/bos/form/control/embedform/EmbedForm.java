// Stand-in for the platform's runtime embedded form: a Container bean with the referenced form, join fields, filter and parameters EmbedFormAp copies onto it.
package kd.bos.form.control.embedform;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.container.Container;

public class EmbedForm extends Container {
    private LocaleString name;
    private String refFormNumber;
    private String refEntityNumber;
    private String refModelType;
    private String showType;
    private String joinLeftField;
    private String joinRightField;
    private FilterCondition filterCondition;
    private String noDataPolicy;
    private String blankFormNumber;
    private String hideCtrls;
    private List<EmbedFormShowParamItem> paramItems;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getRefFormNumber() {
        return refFormNumber;
    }

    public void setRefFormNumber(String refFormNumber) {
        this.refFormNumber = refFormNumber;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getRefModelType() {
        return refModelType;
    }

    public void setRefModelType(String refModelType) {
        this.refModelType = refModelType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getJoinLeftField() {
        return joinLeftField;
    }

    public void setJoinLeftField(String joinLeftField) {
        this.joinLeftField = joinLeftField;
    }

    public String getJoinRightField() {
        return joinRightField;
    }

    public void setJoinRightField(String joinRightField) {
        this.joinRightField = joinRightField;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getNoDataPolicy() {
        return noDataPolicy;
    }

    public void setNoDataPolicy(String noDataPolicy) {
        this.noDataPolicy = noDataPolicy;
    }

    public String getBlankFormNumber() {
        return blankFormNumber;
    }

    public void setBlankFormNumber(String blankFormNumber) {
        this.blankFormNumber = blankFormNumber;
    }

    public String getHideCtrls() {
        return hideCtrls;
    }

    public void setHideCtrls(String hideCtrls) {
        this.hideCtrls = hideCtrls;
    }

    public List<EmbedFormShowParamItem> getParamItems() {
        return paramItems;
    }

    public void setParamItems(List<EmbedFormShowParamItem> paramItems) {
        this.paramItems = paramItems;
    }
}
