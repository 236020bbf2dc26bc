// Stand-in for the platform's entity state: dirty flag and loaded-from-database flag.
package kd.bos.dataentity.entity;

public class DataEntityState {
	private boolean dirty = true;
	private boolean fromDatabase;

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
}
