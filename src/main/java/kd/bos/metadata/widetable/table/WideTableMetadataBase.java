/*
 * Holds the name shared by all wide-table metadata. The named constructor checks the name, which
 * WideTableBase always uses. The no-argument constructor and setName store a name without checking
 * it.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public abstract class WideTableMetadataBase
{
    // **************** Private fields *********************
    private String privateName;

    // **************** Construction *********************
    public WideTableMetadataBase() {}

    public WideTableMetadataBase(String name) {
        // Any name that StringUtils.isEmpty reports as empty is rejected with a localized
        // ORMDesignException, before any subclass init can run.
        if (StringUtils.isEmpty(name)) {
            throw new ORMDesignException("??????", ResManager.loadKDString("创建表结构元素失败，名称不能为空！", "DbMetadataBase_0", "bos-dataentity", new Object[0]));
        }
        this.privateName = name;
    }

    // **************** Public Properties *********************

    /** 
     获取名称
    */
    public String getName() {
        return this.privateName;
    }

    /** 
     设置名称
    */
    public void setName(String value) {
        // No emptiness check here, so a name can be cleared after construction.
        this.privateName = value;
    }
}
