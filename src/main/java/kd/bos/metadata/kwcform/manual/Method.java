/*
 * One method that a script controller exposes: its name and the permission needed to call it.
 */
package kd.bos.metadata.kwcform.manual;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "method")
public class Method {

    private String name;

    private Permission permission;

    @SimplePropertyAttribute(isPrimaryKey = true, name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ComplexPropertyAttribute(name = "permission")
    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}
