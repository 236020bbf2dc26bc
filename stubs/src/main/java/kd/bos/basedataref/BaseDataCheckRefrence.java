// Stand-in for the platform's base-data reference checker: it keeps its reference records itself, so
// here "creating the reference table" registers the base-data entity (by entity key) in this process.
package kd.bos.basedataref;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DBRoute;

public class BaseDataCheckRefrence {
    private static final Map<String, BaseDataRefenceKey> REGISTERED = new ConcurrentHashMap<>();

    public void createRefTable(DBRoute route, BaseDataRefenceKey key) {
        REGISTERED.put(key.getBaseEntityKey(), key);
    }
}
