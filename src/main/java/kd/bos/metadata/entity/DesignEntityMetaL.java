/*
 * Design-time entity metadata stored in table T_META_ENTITYDESIGN_L under the sys.meta route, with
 * JSON resources switched on.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_META_ENTITYDESIGN_L", dbRouteKey = "sys.meta")
public class DesignEntityMetaL
        extends DesignMetaL {
    @Override
    protected boolean isJsonResSupported() {
        return true;
    }
}
