/*
 * Loads one design metadata record by form id and wraps it as a MetaNode with its development
 * language, business app number and per-locale names and data from the entity's "_L" table. It
 * then makes that node the only root of a MetaTree. The constructor fixes the locale list, with
 * each language plus its "_J" variant, and readData must run before getMetaNode or getMetaTree
 * return anything but null. getLangByID walks the ParentId chain of design XML to find a
 * DevLanguage. The private helpers query the same metadata route for inherit-path numbers, parent
 * rows and extension rows.
 */
package kd.bos.metadata.dao.multilang;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class MetaDataXmlReader {

	private static final Log log = LogFactory.getLog(MetaDataXmlReader.class);

	/**
	 * Both this and metaTree stay null until readData runs.
	 */
	private MetaNode metaNode;

	private final String formId;

	private final DataEntityType dataEntityType;

	private MetaTree metaTree;

	/**
	 * Locale ids used in the IN filter of readDataL, filled once by initLang from the constructor.
	 */
	private final List<Object> extractionLang;

	/**
	 * Insertion-ordered map from inherit-path id to form number, filled by
	 * buildInheritPathMapping; the setter replaces the whole map.
	 */
	private Map<String, String> inheritPathMapping;

	public Map<String, String> getInheritPathMapping() {
		return inheritPathMapping;
	}

	public void setInheritPathMapping(Map<String, String> inheritPathMapping) {
		this.inheritPathMapping = inheritPathMapping;
	}

	public MetaNode getMetaNode() {
		return metaNode;
	}

	public MetaTree getMetaTree() {
		return metaTree;
	}

	public MetaDataXmlReader(String formId, DataEntityType dataEntityType, List<String> langList) {
		this.formId = formId;
		this.dataEntityType = dataEntityType;
		// Each language adds two entries, hence the doubled capacity.
		this.extractionLang = new ArrayList<>(langList.size() * 2);
		this.inheritPathMapping = new LinkedHashMap<>(16);
		this.initLang(langList);
	}

	public void readData() {
		// The cast requires the record read for formId to be a DesignMeta.
		DesignMeta designFormMeta = (DesignMeta) BusinessDataReader.read(this.formId, this.dataEntityType, false);
		String dataXml = designFormMeta.getDataXml();
		String id = designFormMeta.getId();
		String parentId = designFormMeta.getParentId();
		String modelType = designFormMeta.getModelType();
		this.metaNode = new MetaNode(id, parentId, dataXml, modelType);
		// getLangByID reads the record again by id to parse its XML; a blank result is replaced by
		// zh_CN.
		String langByID = getLangByID(id);
		langByID = StringUtils.isBlank(langByID)?"zh_CN":langByID;
		this.metaNode.setLang(langByID);
		this.metaNode.setBizAppNumber(AppReader.getAppNumberById(designFormMeta.getBizappId()));
		// Locale rows are read from the entity's table alias with "_L" appended, so alias T gives
		// table T_L.
		this.readDataL(this.dataEntityType.getAlias() + "_L", this.metaNode);
		List<MetaNode> metaNodeList = new ArrayList<>(10);
		metaNodeList.add(this.metaNode);
		// The tree starts with just this node; loadExtendNode filters by the tree's node ids, so
		// metaTree must be built here first.
		this.metaTree = new MetaTree(metaNodeList);
	}

	/**
	 * Splits a comma separated id list, skips blank pieces, looks up each id's fnumber in
	 * t_meta_formdesign and records id to number in inheritPathMapping in path order. An id with
	 * no row maps to null, and for "a,,b" only a and b are queried.
	 */
	private void buildInheritPathMapping(String inheritPath) {
		if (StringUtils.isBlank(inheritPath)){
			return;
		}
		String[] split = inheritPath.split(",");
		List<Object> ids = new ArrayList<>(split.length);
		for (String path : split) {
			if (StringUtils.isNotBlank(path)) {
				ids.add(path);
			}
		}
		SqlBuilder builder = new SqlBuilder();
		builder.append("select fid,fnumber from t_meta_formdesign where ");
		builder.appendIn("fid", ids);
		Map<String, String> map = DB.query(DBRoute.meta, builder, new ResultSetHandler<Map<String, String>>() {
			final Map<String, String> idMap = new HashMap<>(16);
			@Override
			public Map<String, String> handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString("fid");
					String number = rs.getString("fnumber");
					idMap.put(id, number);
				}
				return idMap;
			}
		});
		for (Object id : ids) {
			this.inheritPathMapping.put((String) id, map.get((String)id));
		}
	}

	/**
	 * Loads rows of the entity's own table whose FID appears in the comma separated path, building
	 * bare MetaNodes from id, parent id and data; the other selected columns are not read.
	 */
	private List<MetaNode> getParentNodes(String path) {
		String tableName = this.dataEntityType.getAlias();
		SqlBuilder builder = new SqlBuilder();
		// ids from the comma separated path are bound as parameters
		builder.append("select FId,FParentID, FDATA, FVERSION, FISV ,FBIZAPPID from ").append(tableName)
				.append(" where ").appendIn("FID", path.split(","));
		ResultSetHandler<List<MetaNode>> action = rs -> {
			List<MetaNode> list = new ArrayList<>(10);
			while (rs.next()) {
				String id = rs.getString("FId");
				String parentId = rs.getString("FParentID");
				String data = rs.getString("FDATA");
				MetaNode node = new MetaNode(id, parentId, data);
				list.add(node);
			}
			return list;
		};
		return DB.query(DBRoute.meta, builder, action);
	}

	/**
	 * Reads the design XML for id and returns the DevLanguage of the first child under
	 * FormMetadata/Items; every path that finds no language returns zh_CN.
	 */
	public static String getLangByID(String id) {
		try {
			IDataEntityType dataEntityType = OrmUtils.getDataEntityType(DesignFormMeta.class);
			DesignMeta designMeta = (DesignMeta) BusinessDataReader.read(id, dataEntityType, false);
			String dataXml = designMeta.getDataXml();
			SAXReader saxReader = SAXReaderUtil.getSAXReader();
			Reader strReader = new StringReader(dataXml);
			Document doc = saxReader.read(strReader);
			List<Node> nodes = doc.selectNodes("FormMetadata/Items");
			if (nodes.isEmpty()) {
				return "zh_CN";
			}
			Element node = (Element) nodes.get(0);
			Iterator<Element> elementIterator = node.elementIterator();
			if (!elementIterator.hasNext()) {
				return "zh_CN";
			}
			Element next = elementIterator.next();
			Node langNode = next.selectSingleNode("DevLanguage");
			if (langNode != null) {
				return langNode.getStringValue();
			}
			// Without a DevLanguage the language is inherited: the method recurses on the ParentId
			// stored in the XML until one is found or the chain ends with a blank or missing
			// ParentId.
			Node parentIdNode = doc.selectSingleNode("FormMetadata/ParentId");
			if (parentIdNode == null) {
				return "zh_CN";
			}
			String parentId = parentIdNode.getStringValue();
			if (StringUtils.isNotBlank(parentId)) {
				return getLangByID(parentId);
			} else {
				return "zh_CN";
			}

		} catch (DocumentException e) {
			// A parse failure is logged and falls through to the zh_CN default.
			log.error(e);
		}
		return "zh_CN";
	}

	/**
	 * Loads type '2' rows whose FMasterId is any id in the current tree, ordered by FInheritPath
	 * then fsubsysid, as bare MetaNodes. Since it reads metaTree, it only works after readData,
	 * and MetaTree.fillExtends is what links the result.
	 */
	private List<MetaNode> loadExtendNode() {
		String tableName = this.dataEntityType.getAlias();
		String sql = "SELECT FID, FMasterId, FParentId, FData, FENABLED, FVERSION, FISV from ";
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append(sql).append(tableName).append(" WHERE ").appendIn("FMasterId", this.metaTree.getNodeIds().toArray())
				.append(" and FType = '2' order by FInheritPath,fsubsysid");
		ResultSetHandler<List<MetaNode>> action = rs -> {
			List<MetaNode> list = new ArrayList<>(10);
			while (rs.next()) {
				String id = rs.getString("FId");
				String parentId = rs.getString("FParentID");
				String data = rs.getString("FData");
				MetaNode node = new MetaNode(id, parentId, data);
				list.add(node);
			}
			return list;
		};
		return DB.query(DBRoute.meta, sqlBuilder, action);
	}

	/**
	 * Fills the node's version, names and localeXml from the locale table, matching one fid and
	 * every locale in extractionLang.
	 */
	private void readDataL(String tableName, MetaNode metaNode) {
		SqlBuilder builder = new SqlBuilder();
		// isForm holds when the entity class is DesignFormMeta or one of its supertypes; only then
		// is fversion selected and read.
		boolean isForm = this.dataEntityType.getDataEntityClass().isAssignableFrom(DesignFormMeta.class);
		if (isForm) {
			builder.append("select flocaleid, fdata, fname, fversion from ");
		} else {
			builder.append("select flocaleid, fdata, fname from ");
		}
		builder.append(tableName).append(" where ").appendIn("fid", Collections.singletonList(metaNode.getId()))
				.append(" and ").appendIn(" flocaleid", this.extractionLang);
		Map<String, String> xmlMap = new HashMap<>(16);
		Map<String, String> jsonMap = new HashMap<>(16);
		DB.query(DBRoute.meta, builder,rs -> {
			while (rs.next()) {
				String data = rs.getString("fdata");
				String localeId = rs.getString("flocaleid");
				String name = rs.getString("fname");
				if (isForm) {
					// Every row overwrites the version, so the node keeps the value of the last
					// row returned.
					long version = rs.getLong("fversion");
					metaNode.setVersion(version);
				}
				// Rows whose locale ends in "_J" are kept apart; only plain locale rows add a
				// name.
				if (localeId.endsWith("_J")) {
					jsonMap.put(localeId, data);
				} else {
					xmlMap.put(localeId, data);
					metaNode.getName().put(localeId, name);
				}
			}
			return null;
		});
		// Each plain locale found gets exactly one localeXml entry: jsonMap's value under that
		// locale plus "_J" when it is not blank, otherwise the plain row's data.
		for (Map.Entry<String, String> entry : xmlMap.entrySet()) {
			String localeId = entry.getKey();
			String data = jsonMap.get(localeId + "_J");
			if (StringUtils.isNotBlank(data)) {
				metaNode.getLocaleXml().put(localeId, data);
			} else {
				metaNode.getLocaleXml().put(localeId, entry.getValue());
			}
		}
	}

	/**
	 * For ["zh_CN", "en_US"] the list becomes zh_CN, zh_CN_J, en_US, en_US_J.
	 */
	private void initLang(List<String> langList) {
		for (String lang : langList) {
			this.extractionLang.add(lang);
			this.extractionLang.add(lang + "_J");
		}
	}
}
