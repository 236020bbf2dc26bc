// Stand-in for the platform's app metadata cache: the host keeps no app metadata cache in this process (AppReader reads the tables), so removals have nothing to drop.
package kd.bos.entity;

public final class AppMetadataCache {
	private AppMetadataCache() {
	}

	public static void removeAppmetaLocalCache(String... appNumbers) {
	}

	public static void removeCache() {
	}
}
