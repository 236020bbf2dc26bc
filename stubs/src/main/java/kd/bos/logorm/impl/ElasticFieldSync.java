// Stand-in for the platform's log-search field sync: there is no search server here, so pushing the
// field mapping of a log entity is a no-op.
package kd.bos.logorm.impl;

public class ElasticFieldSync {
    public static void update(String entityNumber, Object entityMetaContext) {
    }
}
