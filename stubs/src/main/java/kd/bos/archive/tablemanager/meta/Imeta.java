// Stand-in for the platform's table-structure reader: columns and primary key of a physical table.
package kd.bos.archive.tablemanager.meta;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.PkInfo;

public interface Imeta {
    List<Column> queryColumns(DBRoute route, String table);

    PkInfo queryPkInfo(DBRoute route, String table);
}
