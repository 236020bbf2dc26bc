/*
 * Trees offered to the print designer. A data source tree has the entity as root, one node per
 * entity (header, entries) whose id is the data source name print cells bind to, and one node per
 * field under it; base-data fields can list the reference properties loaded with them. Nodes are
 * maps {id, text, type[, children]}. The formula tree lists the statistic functions of "stat"
 * cells; the attachment tree lists the form's attachment panels, or is null when it has none.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class PrintDataSourceReader {

	private static final String[] STAT_FUNCTIONS = {"SUM", "AVG", "MAX", "MIN", "COUNT"};

	public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata) {
		return buildDataSourceTree(entityMetadata, true);
	}

	/** withRefProps: base-data fields get their loaded reference properties as children. */
	public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata, boolean withRefProps) {
		Map<String, Object> root = node(entityMetadata.getKey(), entityMetadata.getName(), "bill");
		List<Object> entities = children(root);
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			entities.add(entityNode(entity, withRefProps));
		}
		return root;
	}

	/** A query list prints the flat field list of its query entity. */
	public Map<String, Object> buildQueryEntityDataSourceTree(EntityMetadata entityMetadata) {
		Map<String, Object> root = node(entityMetadata.getKey(), entityMetadata.getName(), "bill");
		children(root).add(entityNode(entityMetadata.getRootEntity(), false));
		return root;
	}

	public Map<String, Object> buildFormulaTree() {
		Map<String, Object> root = node("formula", new LocaleString("formula"), "formula");
		for (String function : STAT_FUNCTIONS) {
			children(root).add(node(function, new LocaleString(function), "function"));
		}
		return root;
	}

	public Map<String, Object> buildAttachPanelTree(String entityId) {
		AbstractMetadata meta = MetadataDao.readMeta(entityId, MetaCategory.Form);
		if (!(meta instanceof FormMetadata)) {
			return null;
		}
		Map<String, Object> root = node("attachpanel", ((FormMetadata) meta).getName(), "attachpanel");
		for (ControlAp<?> control : ((FormMetadata) meta).getItems()) {
			if (control.getClass().getSimpleName().startsWith("Attachment")) {
				children(root).add(node(control.getKey(), control.getName(), "attachment"));
			}
		}
		return children(root).isEmpty() ? null : root;
	}

	private static Map<String, Object> entityNode(Entity<?, ?> entity, boolean withRefProps) {
		Map<String, Object> node = node(entity.getKey(), entity.getName(), entity.getClass().getSimpleName());
		for (EntityItem<?> item : entity.getItems()) {
			if (item instanceof Field) {
				Map<String, Object> field = node(item.getKey(), item.getName(), item.getClass().getSimpleName());
				if (withRefProps && item instanceof IBasedataField) {
					for (String prop : ((IBasedataField) item).getRuntimeRefProps()) {
						children(field).add(node(item.getKey() + "." + prop, new LocaleString(prop), "refprop"));
					}
				}
				children(node).add(field);
			}
		}
		return node;
	}

	private static Map<String, Object> node(String id, LocaleString name, String type) {
		Map<String, Object> node = new LinkedHashMap<>();
		node.put("id", id);
		node.put("text", name == null || name.toString() == null ? id : name.toString());
		node.put("type", type);
		return node;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> children(Map<String, Object> node) {
		return (List<Object>) node.computeIfAbsent("children", k -> new ArrayList<>());
	}
}
