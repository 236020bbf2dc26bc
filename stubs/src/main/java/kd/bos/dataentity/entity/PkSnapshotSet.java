// Stand-in for the platform's primary-key snapshot set: the snapshots of one entity, one per table.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class PkSnapshotSet {
	public List<PkSnapshot> Snapshots = new ArrayList<>();
}
