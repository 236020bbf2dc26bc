/*
 * Narrows an integer field to a 64-bit column: BigIntProp at runtime, SQL BIGINT storage, scale 0
 * and 19 digits of precision, and editor bounds that default to the full long range.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DecimalProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BigIntField extends IntegerField {
    @Override
    protected DecimalProp createDynamicProperty() {
        return new BigIntProp();
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public int getPrecision() {
        // 19 is the number of digits in Long.MAX_VALUE, 9223372036854775807.
        return 19;
    }

    @Override
    public int getFieldDBType() {
        return Types.BIGINT;
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("DataType", "bigint");
        return col;
    }

    @Override
    protected void setEditorDefScope(Map<String, Object> editor) {
        String maxString = getMaxDataScope();
        if (StringUtils.isNotBlank(maxString)) {
            editor.put("max", maxString);
        }
        String minString = getMinDataScope();
        if (StringUtils.isNotBlank(minString)) {
            editor.put("min", minString);
        }
        // The system bounds are always the long range. Configured bounds only fill max and min,
        // and a side left blank falls back to the same limit. For example, max "100" with a blank
        // min gives max 100 and min -9223372036854775808.
        editor.put("sysMax", "9223372036854775807");
        editor.put("sysMin", "-9223372036854775808");

        if (!editor.containsKey("max")) {
            editor.put("max", "9223372036854775807");
        }
        if (!editor.containsKey("min")) {
            editor.put("min", "-9223372036854775808");
        }
    }
}
