/*
 * Describes an administrative-division field in entity metadata and builds its runtime pieces: an
 * AdminDivisionProp carrying the default value, an AdminDivisionEdit server editor, a cascade-menu
 * client editor, and list and mobile column descriptors. Each builder calls the superclass first
 * and then adds or overrides its own keys, so the shared settings come from Field.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AdminDivisionField extends Field<AdminDivisionProp> {

    private String defValue;
    private LocaleString emptyText;
    /**
     * Serialized as a complex property; none of the builders here copy it into the property or the
     * editor.
     */
    private FilterCondition filter;

    /**
     * 数据过滤设置
     *
     * @return
     */
    @ComplexPropertyAttribute
    public FilterCondition getFilter() {
        return filter;
    }

    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    /**
     * 默认值
     *
     * @return
     */
    @SimplePropertyAttribute
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }


    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString value) {
        this.emptyText = value;
    }

    @Override
    protected AdminDivisionProp createDynamicProperty() {
        return new AdminDivisionProp();
    }

    @Override
    protected void setDynamicProperty(AdminDivisionProp prop) {
        super.setDynamicProperty(prop);
        // Runs after the superclass has filled the shared settings, so the default value is added
        // on top of them; a null default is passed through as is.
        prop.setDefValue(getDefValue());
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new AdminDivisionEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> ctlRet = super.createEditor();
        // Overrides whatever type the base editor set, so the client renders a cascading menu.
        ctlRet.put("type", ClientControlTypes.CascadeMenu);
        // The empty-text tip is sent only when it has visible text; otherwise the key is left out.
        if (StringUtils.isNotBlank(getEmptyText())) {
            ctlRet.put("emptytip", getEmptyText());
        }
        return ctlRet;
    }

    @Override
    public String getMobTableColFieldType() {
        return TextMobTableColumnAp.class.getName();
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", "AdminDivisionListColumnAp");
        return col;
    }
}
