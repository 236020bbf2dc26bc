/*
 * Moves a form's design metadata under a new parent form. It reads the form and entity metadata of
 * both forms, points the current ones at the parent, and swaps the ids of elements matched by key
 * for the parent's ids. It then saves the result and applies the same entity id map to every other
 * form laid out on the entity. The entity is handled first because its id map is needed for the
 * form and for those layouts. Inheritance paths are extended with the parent's id.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class MetadataExtends {
	/**
	 * The form is bound to its entity and given the entity id before ids are remapped. The
	 * entity's id map from resetParent then feeds both the form and each layout, and the pair is
	 * saved only after both have been changed.
	 */
	public static void resetParent(String formId, String newParentId) {
		MetadataReader reader = new MetadataReader(false);
		FormMetadata currentFormMetadata = (FormMetadata)reader.readMeta(formId, OrmUtils.getDataEntityType(DesignFormMeta.class));
		FormMetadata parentFormMetadata = (FormMetadata)reader.readMeta(newParentId, OrmUtils.getDataEntityType(DesignFormMeta.class));
		EntityMetadata currentEntityMetadata = (EntityMetadata)reader.readMeta(formId, OrmUtils.getDataEntityType(DesignEntityMeta.class));
		EntityMetadata parentEntityMetadata = (EntityMetadata)reader.readMeta(newParentId, OrmUtils.getDataEntityType(DesignEntityMeta.class));
		currentFormMetadata.bindEntityMetadata(currentEntityMetadata);
		currentFormMetadata.setEntityId(currentEntityMetadata.getId());
		parentFormMetadata.bindEntityMetadata(parentEntityMetadata);
		Map<String, String> entityResetItemIds = resetParent(currentEntityMetadata, parentEntityMetadata);
		resetParent(currentFormMetadata, parentFormMetadata, entityResetItemIds);
		MetadataWriter writer = new MetadataWriter(currentFormMetadata.getModelType());
		writer.save(currentFormMetadata, currentEntityMetadata);
		List<String> layoutFormIds = getLayoutByEntityId(currentEntityMetadata.getId());
		for (String lid : layoutFormIds) {
			FormMetadata layoutMeta = (FormMetadata)reader.readMeta(lid, OrmUtils.getDataEntityType(DesignFormMeta.class));
			layoutMeta.resetEntityItemId(entityResetItemIds);
			writer.save(new kd.bos.metadata.AbstractMetadata[] { (AbstractMetadata)layoutMeta });
		} 
	}

	/**
	 * The root's pk id is copied from the parent's root on its own. Matched items then take the
	 * parent's ids, and references to entity items are rewritten through the entity map.
	 */
	private static void resetParent(FormMetadata current, FormMetadata parent, Map<String, String> entityResetItemIds) {
		current.setParentId(parent.getId());
		FormAp currentRoot = current.getRootAp();
		FormAp parentRoot = parent.getRootAp();
		currentRoot.setPkId(parentRoot.getPkId());
		AbstractElement[] parentItems = parent.getItems().<AbstractElement>toArray(new AbstractElement[0]);
		AbstractElement[] items = current.getItems().<AbstractElement>toArray(new AbstractElement[0]);
		Map<String, String> idMap = resetItemId(parentItems, items);
		current.resetItemId(idMap);
		current.resetEntityItemId(entityResetItemIds);
		setInheritPath((AbstractMetadata)current, (AbstractMetadata)parent);
	}

	/**
	 * Returns ids of forms whose FEntityId is this entity but whose own FId differs. The route
	 * comes from the type's route key, or DBRoute.meta when that is blank.
	 */
	private static List<String> getLayoutByEntityId(String entityId) {
		IDataEntityType metaType = OrmUtils.getDataEntityType(DesignFormMeta.class);
		String tableName = metaType.getAlias();
		String sql = String.format("SELECT FID FROM %s WHERE FEntityId=? and FId<>FEntityId", new Object[] { tableName });
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					list.add(id);
				} 
				return list;
			}
		};
		String routeKey = metaType.getDBRouteKey();
		DBRoute route = StringUtils.isBlank(routeKey) ? DBRoute.meta : DBRoute.of(routeKey);
		return DB.query(route, sql, new SqlParameter[] { new SqlParameter(entityId) }, action);
	}

	/**
	 * Same steps as the form version, but returns the map from old current id to parent id so it
	 * can be reused.
	 */
	private static Map<String, String> resetParent(EntityMetadata current, EntityMetadata parent) {
		current.setParentId(parent.getId());
		MainEntity currentRoot = current.getRootEntity();
		MainEntity parentRoot = parent.getRootEntity();
		currentRoot.setPkId(parentRoot.getPkId());
		AbstractElement[] parentItems = parent.getItems().<AbstractElement>toArray(new AbstractElement[0]);
		AbstractElement[] items = current.getItems().<AbstractElement>toArray(new AbstractElement[0]);
		Map<String, String> idMap = resetItemId(parentItems, items);
		current.resetItemId(idMap);
		setInheritPath((AbstractMetadata)current, (AbstractMetadata)parent);
		return idMap;
	}

	/**
	 * Comma-separated ancestor ids, oldest first: a parent with path "A" and id "B" gives "A,B",
	 * and a parent with a blank path gives just its id.
	 */
	private static void setInheritPath(AbstractMetadata current, AbstractMetadata parent) {
		String inheritPath = parent.getInheritPath();
		if (StringUtils.isBlank(inheritPath)) {
			inheritPath = parent.getId();
		} else {
			inheritPath = inheritPath + ',' + parent.getId();
		} 
		current.setInheritPath(inheritPath);
	}

	/**
	 * The first element of each array is skipped. Keys match case-insensitively and classes must
	 * be identical. Example: current key "Name" with id "x1" and parent key "name" with id "p7"
	 * give the entry x1 to p7 and rename the item. A parent with at most one item yields an empty
	 * map, and among duplicate parent keys the last one wins.
	 */
	private static Map<String, String> resetItemId(AbstractElement[] parentItems, AbstractElement[] items) {
		int size = parentItems.length;
		Map<String, String> idMap = new HashMap<>();
		if (size > 1) {
			Map<String, AbstractElement> mapParentItems = new HashMap<>(size - 1);
			AbstractElement parentItem = null;
			for (int i = 1; i < size; i++) {
				parentItem = parentItems[i];
				mapParentItems.put(parentItem.getKey().toLowerCase(), parentItem);
			} 
			parentItem = null;
			for (int i = 1; i < items.length; i++) {
				AbstractElement currentItem = items[i];
				parentItem = mapParentItems.get(currentItem.getKey().toLowerCase());
				if (parentItem == null || 
						currentItem

						.getClass() != parentItem

						.getClass())
					continue; 
				idMap.put(currentItem.getId(), parentItem.getId());
				currentItem.setId(parentItem.getId());
			} 
		} 
		return idMap;
	}
}
