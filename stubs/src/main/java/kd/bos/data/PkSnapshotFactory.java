// Stand-in for the platform's primary-key snapshot factory: records the table and key of an entity's stored row.
package kd.bos.data;

import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;

public class PkSnapshotFactory {
    public static PkSnapshot createDataEntitiesSnapshot(IDataEntityType type, Object dataEntity) {
        PkSnapshot snapshot = new PkSnapshot();
        snapshot.TableName = type.getAlias();
        snapshot.Oids = new Object[] {type.getPrimaryKey().getValue(dataEntity)};
        return snapshot;
    }
}
