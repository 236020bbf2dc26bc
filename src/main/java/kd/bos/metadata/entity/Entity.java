/*
 * Holds design-time entity metadata (child items, table and route settings, split tables and
 * business rules) and turns it into a runtime entity type. buildDataEntityType lets a subclass
 * create the empty type. registerProperties then fills in the name, display name and route, and
 * has each child item register its own property, checking fields for repeated physical names and
 * keys along the way. createTreeNode and createTreeNodeByKey extend the inherited node map with a
 * nested "Items" list built from the same children.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class Entity<T extends DynamicProperty, DT extends EntityType> extends EntityItem<DynamicProperty> {
	/**
	 * Child items in declaration order; registerProperties walks them in this order, so a
	 * duplicate is always reported on the later item.
	 */
	private List<EntityItem<?>> items = new ArrayList<>();
	private List<SplitTable> splitTables = new ArrayList<>();
	private String tableName;
	private List<BizRule> rules = new ArrayList<>();
	public String srcEntityDisaKey;
	private String dbRoute;

	public List<EntityItem<?>> getItems() {
		return this.items;
	}

	@SimplePropertyAttribute
	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute
	public String getdbRoute() {
		return this.dbRoute;
	}

	public void setdbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SplitTable.class)
	public List<SplitTable> getSplitTables() {
		return this.splitTables;
	}

	public void setSplitTables(List<SplitTable> value) {
		this.splitTables = value;
	}

	@SimplePropertyAttribute
	public String getSrcEntityDisaKey() {
		return this.srcEntityDisaKey;
	}

	public void setSrcEntityDisaKey(String srcEntityDisaKey) {
		this.srcEntityDisaKey = srcEntityDisaKey;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = BizRule.class)
	public List<BizRule> getRules() {
		return this.rules;
	}

	/**
	 * Recurses: each child adds its own tree node, so nested entities produce nested "Items"
	 * lists.
	 */
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = super.createTreeNode();
		List<Object> nodes = new ArrayList<>(10);
		for (EntityItem<?> item : this.items) {
			nodes.add(item.createTreeNode());
		}
		node.put("Items", nodes);
		return node;
	}

	public Map<String, Object> createTreeNodeByKey() {
		Map<String, Object> node = super.createTreeNodeByKey();
		List<Object> nodes = new ArrayList<>(10);
		for (EntityItem<?> item : this.items) {
			nodes.add(item.createTreeNodeByKey());
		}
		node.put("Items", nodes);
		return node;
	}

	/**
	 * Creation comes before registration so a subclass only supplies the concrete type and all
	 * subclasses share the same registration steps.
	 */
	public DT buildDataEntityType() {
		DT dt = createDataEntityType();
		registerProperties(dt);
		return dt;
	}

	protected abstract DT createDataEntityType();

	/**
	 * entityMetadata must be set before this runs, because its DB route key is read without a null
	 * check.
	 */
	protected void registerProperties(DT dt) {
		dt.setName(getKey());
		dt.setDisplayName(getName());
		dt.setDBRouteKey(this.entityMetadata.getDBRouteKey());
		// map tracks physical field name to field, and keymap tracks item key to field; only Field
		// items are entered, and a blank key is stored but never checked.
		Map<String, Object> map = new HashMap<>(this.items.size());
		Map<String, Object> keymap = new HashMap<>(this.items.size());
		for (EntityItem<?> item : this.items) {
			if ((item instanceof Field)) {
				String key = ((Field) item).getFieldName();
				// A repeated non-blank physical field name records a LEVEL_ERROR entry and returns at
				// once, so this item and every later item are left unregistered.
				if ((StringUtils.isNotBlank(key)) && (map.containsKey(key))) {
					Field<?> field = (Field) map.get(key);
					String msg = String.format(
							ResManager.getKDString("Entity_1","bos-metadata",
							new Object[0]), new Object[] { getName(),
									item.getName().toString(), field.getName().toString() });
					addBuildError(ErrorInfo.LEVEL_ERROR, item.getKey(), msg);
					return;
				}
				// A repeated key records a LEVEL_WARNING entry but the loop goes on and the item is
				// still registered below; the first holder of the key stays in both maps.
				if ((StringUtils.isNotBlank(item.getKey())) && (keymap.containsKey(item.getKey()))) {
					String msg = String.format(
							ResManager.getKDString("Entity_2","bos-metadata",
							new Object[0]), new Object[] { getName(), item.getName(),
									((Field<?>) keymap.get(item.getKey())).getName() });
					addBuildError(ErrorInfo.LEVEL_WARNING, item.getKey(), msg);
				} else {
					map.put(key, item);
					keymap.put(item.getKey(), item);
				}
			}
			// Non-field items, such as child entities, skip the checks and are registered
			// directly.
			item.registerProperty(dt);
		}
	}
}
