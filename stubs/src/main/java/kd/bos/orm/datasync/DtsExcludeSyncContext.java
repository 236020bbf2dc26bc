// Stand-in for the platform's data sync exclusion scope: no data sync (DTS) runs in this process, so the scope only opens and closes.
package kd.bos.orm.datasync;

public final class DtsExcludeSyncContext implements AutoCloseable {
	private DtsExcludeSyncContext() {
	}

	public static DtsExcludeSyncContext create() {
		return new DtsExcludeSyncContext();
	}

	@Override
	public void close() {
	}
}
