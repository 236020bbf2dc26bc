/*
 * Represents one version in a chain of metadata versions. Each node holds its xml, locale xml,
 * term resources and a list of extension nodes, and is linked to the node before it through
 * setParentNode, which also sets the back link. The static loadMetaTerm fills term resources only
 * for runtime loads of the three supported design types. It walks the tree from the root to
 * collect node ids, reads matching rows from the type's "_TERM" table, and stores each id's locale
 * map on the matching node or extension node.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;

class MetadataNode implements IMetadataNode {

	/**
	 * 父节点
	 */
	private MetadataNode parentNode;

	/**
	 * 扩展节点
	 */
	private List<ExtMetadataNode> extendNodes;

	/**
	 * 本地化xml
	 */
	private LocaleString loacleXml;

	/**
	 * xml
	 */
	private String xml;

	/**
	 * 子节点
	 */
	private MetadataNode childNode;

	/**
	 * 节点id
	 */
	private String id;

	/**
	 * 业务应用id
	 */
	private String bizAppId;

	
	/**
	 * 父元数据版本ID
	 */
	private String parentId;
	
	/**
	 * 是否继承
	 */
	private boolean isInherit;

	/**
	 * 术语国际化的语言资源
	 */
	private LocaleString termJsonStrRes;

	/**
	 * 元数据版本
	 */
	private String version;

	/**
	 * 语言包id lcid
	 */
	private String lcid = "zh_CN";

	@Override
	public String getLcid() {
		return lcid;
	}

	@Override
	public void setLcid(String lcid) {
		// A blank lcid is ignored, so the node keeps its previous value, which starts as "zh_CN".
		if (StringUtils.isNotBlank(lcid)) {
			this.lcid = lcid;
		}
	}

	/**
	 * 服务提供商
	 */
	private String isv;
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public MetadataNode(String id, String parentId, String xml, boolean isInherit) {
		this(id, parentId, xml);
		this.isInherit = isInherit;
	}

	public MetadataNode(String id, String parentId, String xml, boolean isInherit, String isv) {
		this(id, parentId, xml);
		this.isInherit = isInherit;
		this.isv = isv;
	}

	/**
	 * The extension list and both locale strings start empty rather than null, so the id walk and
	 * the term filling can use them directly; bizAppId, version and isv stay null until set.
	 */
	public MetadataNode(String id, String parentId, String xml) {
		this.id = id;
		this.extendNodes = new ArrayList<>();
		this.loacleXml = new LocaleString();
		this.parentId = parentId;
		this.xml = xml;
		this.termJsonStrRes = new LocaleString();
	}
	
	/**
	 * Same setup as the three-argument constructor plus isv; isInherit keeps its default false.
	 */
	public MetadataNode(String id, String parentId, String xml, String isv) {
		this.id = id;
		this.extendNodes = new ArrayList<>();
		this.loacleXml = new LocaleString();
		this.parentId = parentId;
		this.xml = xml;
		this.termJsonStrRes = new LocaleString();
		this.isv = isv;
	}

	public boolean isInherit() {
		return isInherit;
	}

	public MetadataNode getPrevNode() {
		return parentNode;
	}

	/**
	 * Links both ways by making this node the parent's only child, so a parent given a second
	 * child loses the first; a null parent throws here.
	 */
	public void setParentNode(MetadataNode parentNode) {
		this.parentNode = parentNode;
		this.parentNode.setChildNode(this);
	}

	public List<ExtMetadataNode> getExtendNodes() {
		return extendNodes;
	}

	@Override
	public List<IMetadataNode> extendNodes() {
		// Returns a copy, so adding to or removing from the result leaves this node's extension
		// list unchanged, unlike getExtendNodes.
		return new ArrayList<IMetadataNode>(extendNodes);
	}

	public LocaleString getLoacleXml() {
		return loacleXml;
	}

	@Override
	public void setLoacleXml(LocaleString loacleXml) {
		this.loacleXml = loacleXml;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	@Override
	public MetadataNode getChildNode() {
		return this.childNode;
	}

	public void setChildNode(MetadataNode childNode) {
		this.childNode = childNode;
	}

	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public LocaleString getTermJsonStrRes() {
		return termJsonStrRes;
	}

	public void setTermJsonStrRes(LocaleString termJsonStrRes) {
		this.termJsonStrRes = termJsonStrRes;
	}

	/**
	 * True only when the type's name equals that of DesignAppMeta, DesignEntityMeta or
	 * DesignFormMeta; a null type is rejected first.
	 */
	private static boolean supprotMetaTerm(IDataEntityType type) {
		if (type == null) {
			return false;
		}

		if (!type.getName().equals(OrmUtils.getDataEntityType(DesignAppMeta.class).getName())
				&& !type.getName().equals(OrmUtils.getDataEntityType(DesignEntityMeta.class).getName())
				&& !type.getName().equals(OrmUtils.getDataEntityType(DesignFormMeta.class).getName())) {
			return false;
		}

		return true;
	}

	public static MetadataTree loadMetaTerm(IDataEntityType type, MetadataTree tree, boolean runtime) {

		// Each guard returns the tree untouched, so design-time loads, other types, a missing term
		// table or an empty tree skip all database reads.
		if (!runtime) {
			return tree;
		}
		if (!supprotMetaTerm(type)) {
			return tree;
		}
		// The term table is named after the type alias plus "_TERM" and is checked on the route
		// chosen by getDbRoute.
		if (!DB.exitsTable(getDbRoute(type), type.getAlias() + "_TERM")) {
			return tree;
		}

		MetadataNode rootNode = tree.getRootNode();
		if (rootNode == null) {
			return tree;
		}
		List<String> ids = new ArrayList<>();
		getTermFIdsFromTreeNode(rootNode, ids);
		fillTermRes(tree, type);
		return tree;
	}

	private static void fillTermRes(MetadataTree tree, IDataEntityType dataEntityType) {
		List<String> ids = new ArrayList<>();
		getTermFIdsFromTreeNode(tree.getRootNode(), ids);
		if (ids.isEmpty()) {
			return;
		}
		// Builds one placeholder per id; for example, three ids give "?,?,?".
		StringBuilder inSql = new StringBuilder(22 * ids.size());
		inSql.append("?");
		for (int i = 1; i < ids.size(); i++)
			inSql.append(",").append("?");
		String sql = "select %1$s,flocaleid, fdata";
		sql += " from " + dataEntityType.getAlias() + "_TERM where  %1$s in (%2$s)";
		// The format replaces %1$s with fid and %2$s with the placeholders, giving a select of
		// fid, flocaleid and fdata filtered by fid in the id list.
		sql = String.format(sql, "fid", inSql);
		SqlBuilder sbBuilder = new SqlBuilder();
		sbBuilder.append(sql, ids.toArray());

		// Groups rows by fid into one LocaleString keyed by flocaleid; for example, rows (A,
		// zh_CN, x) and (A, en_US, y) give A mapped to a string holding x for zh_CN and y for
		// en_US.
		Map<String, LocaleString> res = DB.query(getDbRoute(dataEntityType), sbBuilder, rs -> {
			Map<String, LocaleString> result = new HashMap<>();
			while (rs.next()) {
				String v = rs.getString("fdata");
				String localid = rs.getString("flocaleid");
				if (result.get(rs.getString("fid")) == null) {
					LocaleString localeString = new LocaleString();
					localeString.put(localid, v);
					result.put(rs.getString("fid"), localeString);
				} else {
					LocaleString localeString = result.get(rs.getString("fid"));
					localeString.put(localid, v);
				}
			}
			return result;
		});

		// Ordinary nodes are looked up before extension nodes, and an id matching neither is
		// dropped.
		for (Map.Entry<String, LocaleString> row : res.entrySet()) {
			if (tree.getNode(row.getKey()) != null) {
				tree.getNode(row.getKey()).setTermJsonStrRes(row.getValue());
			} else if (tree.getExtNode(row.getKey()) != null) {
				tree.getExtNode(row.getKey()).setTermJsonStrRes(row.getValue());
			}
		}

	}

	/**
	 * Depth-first order: the node itself, then each extension node with its own extensions and
	 * children, then the child chain.
	 */
	private static void getTermFIdsFromTreeNode(MetadataNode node, List<String> ids) {
		if (node == null) {
			return;
		}
		ids.add(node.getId());
		for (MetadataNode extnode : node.getExtendNodes()) {
			getTermFIdsFromTreeNode(extnode, ids);
		}
		if (node.getChildNode() != null) {
			getTermFIdsFromTreeNode(node.getChildNode(), ids);
		}
	}

	/**
	 * A blank route key falls back to DBRoute.meta.
	 */
	private static DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	

}
