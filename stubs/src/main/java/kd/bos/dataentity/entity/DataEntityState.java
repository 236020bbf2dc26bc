// Stand-in for the platform's entity state: dirty flag, loaded-from-database flag and primary-key snapshots.
package kd.bos.dataentity.entity;

public class DataEntityState {
	private boolean dirty = true;
	private boolean fromDatabase;
	private PkSnapshotSet pkSnapshotSet;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	public PkSnapshotSet getPkSnapshotSet() {
		return pkSnapshotSet;
	}

	public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
		this.pkSnapshotSet = pkSnapshotSet;
	}
}
