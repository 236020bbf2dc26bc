/*
 * Removes what a print template keeps besides its design rows: its runtime rows in T_META_FORM
 * and the distributed cache entries of the numbers they were built under.
 */
package kd.bos.metadata.dao;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class PrintMetadataWriter {

	private PrintMetadataWriter() {
	}

	public static void delete(String id) {
		Object[] params = new Object[] {id};
		Set<String> numbers = DB.query(DBRoute.meta, "select FNUMBER from T_META_FORM where FID = ?", params, rs -> {
			Set<String> set = new LinkedHashSet<>();
			while (rs.next()) {
				if (rs.getString(1) != null) {
					set.add(rs.getString(1));
				}
			}
			return set;
		});
		DB.execute(DBRoute.meta, "delete from T_META_FORM where FID = ?", params);
		if (!numbers.isEmpty()) {
			MetaCacheUtils.removeDistributeCache(numbers.toArray(new String[0]));
		}
	}
}
