/*
 * Describes a field shown as a flat "tilefield" tile, producing both its runtime FieldEdit and the
 * map sent to the client. createRuntimeControl always returns an editor flagged flat, whether or
 * not a field is bound. createControl passes this control, its field and its key to
 * createEntryFlatControl. That method takes the parent's column map, points its data index at the
 * field or at a related entry field, and swaps the parent's "item" entry for the field's own
 * editor map.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlatFieldAp extends FieldAp {

    private static final String RELATE_ENTRY_FIELDID = "relateEntryFieldId";

    @Override
    public FieldEdit createRuntimeControl() {
        // Without a bound field the parent is not asked to build the editor, but the bare
        // FieldEdit is still flagged flat.
        if (this.getField() == null) {
            FieldEdit fieldEdit = new FieldEdit();
            fieldEdit.setFlatField(true);
            return fieldEdit;
        }
        FieldEdit fieldEdit = super.createRuntimeControl();
        fieldEdit.setFlatField(true);
        return fieldEdit;
    }

    private Map<String, Object> createEntryFlatControl(ControlAp<?> fieldAp, Field<?> field, String key) {
        Map<String, Object> col = super.createControl();
        if (field != null) {
            // The data index starts as the field key in lower case. It is replaced below only when
            // the relateEntryFieldId custom property names an item in formMetadata with a
            // non-blank key, and that key is used as written, without lower-casing.
            col.put("dataIndex", field.getKey().toLowerCase());
            if (fieldAp != null && StringUtils.isNotBlank(fieldAp.getId())) {
                String relateFieldId = (String) fieldAp.getCustomProperties().get(RELATE_ENTRY_FIELDID);
                if (this.formMetadata != null && StringUtils.isNotBlank(relateFieldId)) {
                    ControlAp<?> entryFieldAp = this.formMetadata.getItem(relateFieldId);
                    if (entryFieldAp != null && StringUtils.isNotBlank(entryFieldAp.getKey())) {
                        col.put("dataIndex", entryFieldAp.getKey());
                    }
                }
            }
        }

        if (field != null) {
            Map<String, Object> ctl = field.createEditor();
            // The three flat display settings are copied only for option-group and checkbox-group
            // editors, and only when non-zero, so a zero setting leaves the key out of the editor
            // map.
            if ("radiooptgroup".equals(ctl.get("type")) || "checkboxgroup".equals(ctl.get("type"))) {
                if (this.getComboFlatStyle() != 0) {
                    ctl.put("flst", Integer.valueOf(this.getComboFlatStyle()));
                }
                if (this.getComboFlatLayout() != 0) {
                    ctl.put("fllt", Integer.valueOf(this.getComboFlatLayout()));
                }
                if (this.getReadonlyDisplayMode() != 0) {
                    ctl.put("rdm", Integer.valueOf(this.getReadonlyDisplayMode()));
                }
            }
            // fieldstyle and lDir are read from the parent's item map before that map is removed
            // below, so they carry over onto the editor.
            Object item = col.get("item");
            if (item instanceof Map && ((Map) item).get("fieldstyle") != null) {
                ctl.put("fieldstyle", ((Map) item).get("fieldstyle"));
            }
            if (item instanceof Map && ((Map) item).get("lDir") != null) {
                ctl.put("lDir", ((Map) item).get("lDir"));
            }
            col.put("editor", ctl);
            col.remove("item");
        }
        col.put("id", key);
        col.put("type", "tilefield");
        return col;
    }

    @Override
    public Map<String, Object> createControl() {
        return createEntryFlatControl(this, this.getField(), this.getKey());
    }

    @Override
    protected Map<String, Object> createEditor() {
        return super.createEditor();
    }
}
