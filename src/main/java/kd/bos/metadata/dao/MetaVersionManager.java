/*
 * Builds and compares runtime metadata version strings and reads stored runtime versions back,
 * against tables picked through the configured app group and upgrade strategy. buildRuntimeVersion
 * adds up the stored version of a design form and of its type '2' rows into a string of the form
 * BOS version, total, timestamp, and compareRuntimeVersion orders two such strings. Set appGroup
 * and upgradeStrategy before the query methods run, since both are passed to
 * UpgradeHelper.getDataEntityType to choose the table that is read.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BOSRuntime;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class MetaVersionManager {
	/**
	 * Group name that can redirect reads to group-specific tables; getGrayTableName leaves the
	 * table name unchanged when it is blank or "defaultGroup".
	 */
	private String appGroup;
	private UpgradeStrategy upgradeStrategy;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public UpgradeStrategy getUpgradeStrategy() {
		return upgradeStrategy;
	}

	public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
		this.upgradeStrategy = upgradeStrategy;
	}

	/**
	 * Returns null when the row whose FID equals masterId has type '2'. Otherwise the middle part
	 * is the sum of FVERSION over every matched row: a form at version 3 with two type-'2' rows at
	 * versions 1 and 2 gives total 6, so the result is the BOS version, then ".6.", then the
	 * timestamp.
	 */
	String buildRuntimeVersion(String masterId) {
		IDataEntityType dt = OrmUtils.getDataEntityType(DesignFormMeta.class);
		dt = UpgradeHelper.getDataEntityType(dt, upgradeStrategy, appGroup);
		// Matches the form's own row plus every type-'2' row whose master is this form; masterId
		// is bound once for each placeholder.
		String sql = String.format("SELECT FID, FISV, FVERSION, FTYPE from %s WHERE FID = ? OR (FMasterId = ? and FType = '2') ",
				new Object[] { dt.getAlias() });
		Object[] params = new Object[] { masterId, masterId };
		List<Object[]> list = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<List<Object[]>>() {
			public List<Object[]> handle(ResultSet rs) throws Exception {
				List<Object[]> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString(1);
					String isv = rs.getString(2);
					long ver = rs.getLong(3);
					String type = rs.getString(4);
					Object[] v = { id, isv, Long.valueOf(ver), type };
					list.add(v);
				} 
				return list;
			}
		});
		long totalVer = 0L;
		for (Object[] v : list) {
			String id = (String)v[0];
			if (masterId.equals(id) && "2".equals(v[3]))
				return null; 
			long ver = ((Long)v[2]).longValue();
			totalVer += ver;
		} 
		// The pattern contains no dots, so the last '.' in the result always sits just before the
		// timestamp, which is what compareRuntimeVersion relies on to cut out the total.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return String.format("%s.%s.%s", new Object[] { BOSRuntime.getVersion(), Long.valueOf(totalVer), sdf.format(new Date()) });
	}

	/**
	 * Null or empty input returns an empty map without querying; otherwise only rows of type 10
	 * whose number is in the list are read.
	 */
	Map<String, String> getRuntimeMetaVersion(List<String> numbers) {
		if (numbers == null || numbers.isEmpty())
			return new HashMap<>();
		StringBuilder numberIns = new StringBuilder();
		int listsize = numbers.size();
		numberIns.append("'").append(numbers.get(0)).append("'");
		for (int i = 1; i < listsize; i++)
			numberIns.append(", '").append(numbers.get(i)).append("'"); 
		IDataEntityType dataEntityType = OrmUtils.getDataEntityType(RuntimeFormMeta.class);
		IDataEntityType runtimeFormMetaType = UpgradeHelper.getDataEntityType(dataEntityType, this.upgradeStrategy, this.appGroup);
		ORM orm = ORM.create();
		orm.setDataEntityType(runtimeFormMetaType.getName(), runtimeFormMetaType);
		QFilter[] qfilters = new QFilter[] {
				new QFilter("number", "in", numbers),
				new QFilter("type", "=", Integer.valueOf(10)) };
		Map<String, String> verMap = new HashMap<>(16);
		try (DataSet ds = orm.queryDataSet("GrayMetaRebuilder.getRuntimeMetaVersion", runtimeFormMetaType.getName(), "id,number,data", qfilters)) {
			// Keys and values come from columns 1 and 2 of the selected "id,number,data"; a
			// repeated key keeps the last row read. Try-with-resources closes the data set.
			ds.forEach(row -> verMap.put(row.getString(1), row.getString(2)));
		} 
		return verMap;
	}

	/**
	 * Works on a clone so the shared type keeps its alias, then points the copy at the group
	 * table; a clone failure is rethrown as KDException.
	 */
	private IDataEntityType getDataEntityType(IDataEntityType dataEntityType) {
		IDataEntityType det;
		try {
			det = (IDataEntityType)dataEntityType.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException((Throwable)e, BosErrorCode.bOS, new Object[] { e.getMessage() });
		} 
		det.setAlias(getGrayTableName(det.getAlias()));
		return det;
	}

	private String getGrayTableName(String tabName) {
		if (StringUtils.isBlank(this.appGroup) || "defaultGroup".equals(this.appGroup))
			return tabName; 
		// Example: table "t_meta" with appGroup "g1" becomes "t_meta_g1".
		return String.format("%s_%s", new Object[] { tabName, this.appGroup });
	}

	/**
	 * True when ver1 is not newer than ver2. Example with BOS version "1.0": "1.0.5.T" against
	 * "1.0.12.T" has equal prefixes, cores 5 and 12, and 5 <= 12 gives true.
	 */
	boolean compareRuntimeVersion(String ver1, String ver2) {
		// versions have the form <bos version>.<total version>.<timestamp>
		int bosVerLength = BOSRuntime.getVersion().length();
		int ind1 = ver1.lastIndexOf('.');
        String ver1core = ver1.substring(bosVerLength + 1, ind1);
        int ind2 = ver2.lastIndexOf('.');
        // A ver2 with no dot after the BOS-length prefix returns false before anything else is
        // compared.
        if(ind2 <= bosVerLength){
            return false;
        }
        // Both prefixes are cut at the current runtime's version length and compared as strings.
        String bosver1 = ver1.substring(0, bosVerLength);
        String bosver2 = ver2.substring(0, bosVerLength);
        int comp = bosver1.compareTo(bosver2);
        if(comp < 0){
            return true;
        }
        if(comp > 0){
            return false;
        }
        String ver2core = ver2.substring(bosVerLength + 1, ind2);
        if(StringUtils.isNumeric(ver1core) && StringUtils.isNumeric(ver2core)){
            return Long.valueOf(ver1core).compareTo(Long.valueOf(ver2core)) <= 0;
        }
        // A numeric core on ver1 against a non-numeric core on ver2 counts as newer.
        if(StringUtils.isNumeric(ver1core) && !StringUtils.isNumeric(ver2core)){
            return false;
        }
        // Fallback for mixed or non-numeric cores: lexical order, where equal or lower means not
        // newer.
        return ver1core.compareTo(ver2core) < 1;
	}
}
