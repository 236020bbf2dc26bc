// Stand-in for the platform's base-data reference checker: no reference checks run in this process,
// so creating the reference table for a base-data entity is a no-op.
package kd.bos.basedataref;

import kd.bos.db.DBRoute;

public class BaseDataCheckRefrence {
    public void createRefTable(DBRoute route, BaseDataRefenceKey key) {
    }
}
