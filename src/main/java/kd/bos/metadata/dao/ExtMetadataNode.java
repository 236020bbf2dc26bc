/*
 * Extension version of a metadata (a design row with FType '2'): it belongs to the master id it
 * extends and is applied on top of its parent node, which is a base node or another extension.
 * loadExtendNode is the default loader of the enabled extensions of the masters in a tree.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class ExtMetadataNode extends MetadataNode {

	private final String masterId;

	public ExtMetadataNode(String masterId, String id, String parentId, String xml) {
		super(id, parentId, xml);
		this.masterId = masterId;
	}

	public ExtMetadataNode(String masterId, String id, String parentId, String xml, String isv) {
		super(id, parentId, xml, isv);
		this.masterId = masterId;
	}

	public String getMasterId() {
		return masterId;
	}

	/**
	 * Extension rows of the tree's masters in inherit-path order, read with the columns every
	 * design table has (no enabled flag or ISV; the form plug-in reads those). Ids already in
	 * withoutIds or in the tree are skipped; rows whose parent is excluded are added to withoutIds
	 * and left out.
	 */
	public static List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree, Set<String> withoutIds) {
		Set<String> inTreeIds = new HashSet<>(tree.getNodeIds());
		if (inTreeIds.isEmpty()) {
			return new ArrayList<>();
		}
		SqlBuilder sql = new SqlBuilder();
		sql.append("SELECT FID, FMasterId, FParentId, FData, FVERSION from " + designerMetaType.getAlias() + " WHERE ")
				.appendIn("FMasterId", inTreeIds.toArray())
				.append(" and FType = '2' order by FInheritPath", new Object[0]);
		String routeKey = designerMetaType.getDBRouteKey();
		DBRoute route = StringUtils.isBlank(routeKey) ? DBRoute.meta : DBRoute.of(routeKey);
		return DB.query(route, sql, rs -> {
			List<ExtMetadataNode> list = new ArrayList<>();
			while (rs.next()) {
				String id = rs.getString("FID");
				String parentId = rs.getString("FParentId");
				if (withoutIds.contains(id) || inTreeIds.contains(id)) {
					continue;
				}
				if (withoutIds.contains(parentId)) {
					withoutIds.add(id);
					continue;
				}
				inTreeIds.add(id);
				ExtMetadataNode node = new ExtMetadataNode(rs.getString("FMasterId"), id, parentId, rs.getString("FData"));
				node.setVersion(rs.getString("FVERSION"));
				list.add(node);
			}
			return list;
		});
	}
}
