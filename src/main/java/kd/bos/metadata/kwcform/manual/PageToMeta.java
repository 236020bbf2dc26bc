/*
 * Converts a Page description into form metadata of the KWCFormModel model type, either by
 * building a new FormMetadata with its entity metadata or by repairing a supplied one so that it
 * has a KWCFormAp root item, entity metadata and a main entity. toMeta then copies page-level
 * values (key, name, app, permission, extend flag, template, version) onto the root item and the
 * entity, and rebuilds the item list from the page's regions and controls. Existing controls are
 * matched by lower-cased key, so their ids and any properties the page does not set survive when
 * the element class is unchanged. Element types come from a lazily loaded domain model, and their
 * property maps and the generated-key state are kept on the instance.
 */
package kd.bos.metadata.kwcform.manual;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.perm.PermissionItem;

final class PageToMeta {

	private final Page page;
	private FormMetadata formMeta;
	private KWCFormAp formAp;
	private DomainModelType domainModelType;

	/**
	 * Next numeric suffix tried by buildKey. It only grows, so keys generated during one
	 * conversion are never handed out twice.
	 */
	private int keySuffixIndex = 1;
	/**
	 * Non-blank control names from all page regions, gathered on the first buildKey call and kept
	 * afterwards.
	 */
	private Set<String> existsKeys;

	/**
	 * Property maps keyed by element type id, each mapping property name to Property, filled
	 * lazily by getElementPropertys.
	 */
	private final Map<String, Map<String, Property>> elementPropertys = new HashMap<>(1);

	/**
	 * formMeta may be null, in which case toMeta builds a new one. A null page is rejected at
	 * once.
	 */
	public PageToMeta(Page page, FormMetadata formMeta) {
		if (page == null) {
			throw new IllegalArgumentException("page is null.");
		}
		this.page = page;
		this.formMeta = formMeta;
	}

	/**
	 * The order matters: the root item and the entity must exist before copyFormAp writes to them,
	 * and formAp must be set before copyControls puts it back at index 0. When a FormMetadata was
	 * passed in, that same instance is returned.
	 */
	public FormMetadata toMeta() {
		try (EntityTraceSpan span = EntityTracer.create("PageToMeta", "toMeta")) {
			span.addLocaleTag("page.Name", page.getName());

			if (formMeta == null) {
				createFormMetadata();
			} else {
				ensureFormRoot();
			}
			// Both branches above put a KWCFormAp at the front of the items, so this cast holds.
			formAp = (KWCFormAp) formMeta.getRootAp();

			copyFormAp();
			copyControls();
			return formMeta;
		}
	}

	private void createFormMetadata() {
		// One generated id is shared by the form, its root item, the entity metadata and the main
		// entity.
		String formId = DB.genStringId("");
		formMeta = new FormMetadata();
		formMeta.setModelType("KWCFormModel");
		formMeta.setId(formId);
		// createFormAp reads formMeta.getId(), so the id must be set before this call.
		KWCFormAp formAp = createFormAp();
		formMeta.getItems().add(0, formAp);
		formMeta.setId(formId);
		formMeta.setKey(page.getName());
		formMeta.setName(page.getMasterLabel());
		formMeta.setIsv(page.getIsv());
		formMeta.setDevType("0");

		EntityMetadata entityMeta = createEntityMetadata();
		formMeta.setEntityId(formId);
		formMeta.bindEntityMetadata(entityMeta);

		formMeta.getRootAp().setEnableExtendProperty(false);
		formMeta.getRootAp().setEnableInheritProperty(false);
	}

	private KWCFormAp createFormAp() {
		KWCFormAp formAp = new KWCFormAp();
		formAp.setId(formMeta.getId());
		formAp.setKey(page.getName());
		formAp.setName(page.getMasterLabel());
		return formAp;
	}

	private EntityMetadata createEntityMetadata() {
		EntityMetadata entityMeta = new EntityMetadata();
		entityMeta.setModelType("KWCFormModel");
		MainEntity mainEntity = createMainEntity();
		entityMeta.getItems().add(mainEntity);
		entityMeta.setId(formMeta.getId());
		entityMeta.setKey(page.getName());
		entityMeta.setName(page.getMasterLabel());
		entityMeta.setIsv(page.getIsv());
		entityMeta.setDevType("0");
		return entityMeta;
	}

	private MainEntity createMainEntity() {
		MainEntity mainEntity = new MainEntity();
		mainEntity.setId(formMeta.getId());
		mainEntity.setKey(page.getName());
		mainEntity.setName(page.getMasterLabel());
		return mainEntity;
	}

	/**
	 * A root that is not a KWCFormAp is removed and replaced by a new KWCFormAp at index 0.
	 * Missing entity metadata is built and bound under the form id, and a missing main entity is
	 * added. Parts that already exist are left as they are.
	 */
	private void ensureFormRoot() {
		String formId = formMeta.getId();
		FormAp formAp = formMeta.getRootAp();
		if (!(formAp instanceof KWCFormAp)) {
			if (formAp != null) {
				formMeta.getItems().remove(formAp);
			}
			formAp = createFormAp();
			formMeta.getItems().add(0, formAp);
		}

		EntityMetadata entityMeta = formMeta.getEntityMetadata();
		if (entityMeta == null) {
			entityMeta = createEntityMetadata();
			formMeta.bindEntityMetadata(entityMeta);
			formMeta.setEntityId(formId);
		} else {
			MainEntity mainEntity = entityMeta.getRootEntity();
			if (mainEntity == null) {
				mainEntity = createMainEntity();
				entityMeta.getItems().add(mainEntity);
			}
		}
	}

	/**
	 * Page values overwrite whatever the metadata held before, including the extend flag, template
	 * and version.
	 */
	private void copyFormAp() {
		setKey();
		setName();
		setAppId();
		setPermission();

		formAp.setEnableExtendProperty(page.isEnableExtend());
		formAp.setTemplate(page.getTemplate());
		formAp.setVersion(page.getVersion());
	}

	/**
	 * The key is written in four places (root item, form, main entity and entity metadata) so they
	 * stay in step.
	 */
	private void setKey() {
		String key = page.getName();
		formAp.setKey(key);
		formMeta.setKey(key);
		formMeta.getEntityMetadata().getRootEntity().setKey(key);
		formMeta.getEntityMetadata().setKey(key);
	}

	private void setName() {
		LocaleString name = page.getMasterLabel();
		formAp.setName(name);
		formMeta.setName(name);
		formMeta.getEntityMetadata().getRootEntity().setName(name);
		formMeta.getEntityMetadata().setName(name);
	}

	/**
	 * The page's app number is resolved to an id. If it resolves, the id replaces the current one;
	 * otherwise an existing bizapp id is kept, and only a blank one receives the fallback lookup.
	 */
	private void setAppId() {
		String appNumber = page.getApp();
		String appId = null;
		if (StringUtils.isNotBlank(appNumber)) {
			appId = AppReader.getAppIdByNumber(appNumber);
		}
		if (StringUtils.isNotBlank(appId)) {
			formMeta.setBizappId(appId);
		} else if (StringUtils.isBlank(formMeta.getBizappId())) {
			appId = AppReader.getAppIdByNumber("dev");
			formMeta.setBizappId(appId);
		}
	}

	/**
	 * With permission control off, the control and dimension are cleared and the permission items
	 * are emptied. With it on, a control and a dimension are created if missing, the control
	 * function flag is set, and the fixed item is added only when its id is not already listed, so
	 * repeated runs add no duplicate.
	 */
	private void setPermission() {
		EntityMetadata entityMeta = formMeta.getEntityMetadata();
		MainEntity mainEntity = entityMeta.getRootEntity();
		if (!page.isEnablePermissionControl()) {
			mainEntity.setPermissionControl(null);
			mainEntity.setPermissionDimension(null);
			if (mainEntity.getPermissionItems() != null) {
				mainEntity.getPermissionItems().clear();
			}
		} else {
			if (mainEntity.getPermissionControl() == null) {
				mainEntity.setPermissionControl(new PermissionControl());
			}
			mainEntity.getPermissionControl().setControlFunction(true);

			if (mainEntity.getPermissionDimension() == null) {
				mainEntity.setPermissionDimension(new PermissionDimension());
			}
			mainEntity.getPermissionDimension().setDimension("DIM_NULL");

			Set<String> permItems = new HashSet<>(1);
			for (PermissionItem item : mainEntity.getPermissionItems()) {
				permItems.add(item.getItemId());
			}

			if (!permItems.contains("47150e89000000ac")) {
				PermissionItem permissionItem = new PermissionItem();
				permissionItem.setItemId("47150e89000000ac");
				permissionItem.setIsv(page.getIsv());
				mainEntity.getPermissionItems().add(permissionItem);
			}
		}
	}

	/**
	 * Old items are indexed by lower-cased key before the list is cleared, so copyControl can
	 * reuse them. Items with blank keys cannot be matched and are dropped. The list is then
	 * rebuilt with the root item first, followed by each region's controls in page order.
	 */
	private void copyControls() {
		Map<String, ControlAp<?>> oldItems = new HashMap<>(formMeta.getItems().size());
		for (ControlAp<?> item : formMeta.getItems()) {
			if (StringUtils.isBlank(item.getKey())) {
				continue;
			}
			// Locale.ENGLISH keeps lower-casing independent of the default locale, so "TITLE"
			// becomes "title" even under a Turkish locale.
			String key = item.getKey().toLowerCase(Locale.ENGLISH);
			oldItems.put(key, item);
		}
		// Old items that no page control names are not added back, so they leave the form.
		formMeta.getItems().clear();

		formMeta.getItems().add(0, formAp);
		for (Region region : page.getRegions()) {
			String regionKey = region.getName();
			if (StringUtils.isBlank(regionKey)) {
				// Controls of an unnamed region get region1 as their Region custom property.
				regionKey = "region1";
			}
			for (KWCControl simpleItem : region.getControls()) {
				ControlAp<?> fullItem = copyControl(simpleItem, oldItems);
				// null means no element type was found, so the control is skipped.
				if (fullItem != null) {
					fullItem.getCustomProperties().put("Region", regionKey);
					formMeta.getItems().add(fullItem);
				}
			}
		}

		formMeta.createIndex(true);
	}

	/**
	 * An old item with the same key and the same class is reused; otherwise a new instance of the
	 * element type's class is made with a fresh id. Then the key and label are written, schema
	 * info is set for KWC controls, and the page properties are copied.
	 */
	private ControlAp<?> copyControl(KWCControl simpleItem, Map<String, ControlAp<?>> oldItems) {
		ElementType elementType = getElementType(simpleItem);
		if (elementType == null) {
			return null;
		}

		ControlAp<?> fullItem = null;
		String key = simpleItem.getName();
		// A blank name gets a generated key and never matches an old item. For example, if
		// kwccontrol1 is already a name on the page, the first generated key is kwccontrol2.
		if (StringUtils.isBlank(key)) {
			key = buildKey();
		} else {
			// Lower-cased to match the keys in oldItems, and the item also stores its key
			// lower-cased.
			key = key.toLowerCase(Locale.ENGLISH);
			fullItem = oldItems.get(key);
		}
		// A matched item whose class differs from the element type's class is discarded, so that a
		// fresh instance of the right class is created.
		if (fullItem != null
				&& !StringUtils.equals(fullItem.getClass().getName(), elementType.getClassName())) {
			fullItem = null;
		}
		if (fullItem == null) {
			fullItem = (ControlAp<?>) TypesContainer.createInstance(elementType.getClassName());
			fullItem.setId(DB.genStringId(""));
		}

		fullItem.setKey(key);
		fullItem.setName(simpleItem.getLabel());

		// When the element type has no schema info, one is built from the control's type and from
		// its isv and app (falling back to the page's), and the control is marked as an unknown
		// KWC type.
		if (fullItem instanceof kd.bos.metadata.domainmodel.KWCControl) {
			if (elementType.getCtlSchemaInfo() != null) {
				((kd.bos.metadata.domainmodel.KWCControl) fullItem).setCtlSchemaInfo(elementType.getCtlSchemaInfo());
				((kd.bos.metadata.domainmodel.KWCControl) fullItem).setUnknowKWCType(false);
			} else {
				CtlSchemaInfo ctlSchemaInfo = new CtlSchemaInfo();
				String isv = StringUtils.isNotBlank(simpleItem.getIsv()) ? simpleItem.getIsv() : page.getIsv();
				ctlSchemaInfo.setIsvId(isv);
				String moduleId = StringUtils.isNotBlank(simpleItem.getApp()) ? simpleItem.getApp() : page.getApp();
				ctlSchemaInfo.setModuleId(moduleId);
				ctlSchemaInfo.setSchemaId(simpleItem.getType());
				((kd.bos.metadata.domainmodel.KWCControl) fullItem).setCtlSchemaInfo(ctlSchemaInfo);
				((kd.bos.metadata.domainmodel.KWCControl) fullItem).setUnknowKWCType(true);
			}
		}

		Map<String, Property> propertyMap = getElementPropertys(elementType);
		IDataEntityType dt = elementType.getDataEntityType();
		for (KWCProperty kwcProperty : simpleItem.getPropertys()) {
			String propName = kwcProperty.getName();
			if (StringUtils.isBlank(propName)) {
				continue;
			}

			// Only property names declared by the element type are copied; all others are dropped.
			Property elementProperty = propertyMap.get(propName);
			if (elementProperty == null) {
				continue;
			}

			IDataEntityProperty dtProperty = dt.getProperties().get(kwcProperty.getName());
			// A simple property is set through the data entity type only when
			// KWCControl.isSerialize accepts the name. A declared property that is complex or not
			// serialized is left unchanged.
			if (dtProperty instanceof ISimpleProperty && KWCControl.isSerialize(kwcProperty.getName())) {
				dtProperty.setValue(fullItem, kwcProperty.getValue());
			} else if (dtProperty == null) {
				// 以CustomProperties方式处理的属性
				String s = kwcProperty.getValue();
				// Quoted strings, bracketed arrays and JSON objects go through fromJsonString; "TRUE"
				// or "false" in any case become a Boolean; everything else stays a String.
				if (isJsonObject(s)) {
					Object value = SerializationUtils.fromJsonString(s, Object.class);
					fullItem.getCustomProperties().put(propName, value);
				} else if ("false".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
					fullItem.getCustomProperties().put(propName, Boolean.valueOf(s));
				} else {
					fullItem.getCustomProperties().put(propName, s);
				}
			}
		}
		return fullItem;
	}

	/**
	 * Looks up "<isv>-<app>-<type>Ap" in the domain model, with isv and app defaulting to the
	 * page's. For example, isv a, app b and type chart give "a-b-chartAp". Unknown names fall back
	 * to KWCControlAp, and a blank type throws a KDBizException that names the control.
	 */
	private ElementType getElementType(KWCControl simpleItem) {
		String type = simpleItem.getType();
		String isv = simpleItem.getIsv();
		String app = simpleItem.getApp();
		if (StringUtils.isBlank(isv)) {
			isv = page.getIsv();
		}
		if (StringUtils.isBlank(app)) {
			app = page.getApp();
		}
		if (StringUtils.isBlank(type)) {
			String msg = String.format(
					ResManager.loadKDString("请填写控件【%1$s】的type属性值。", "PageToMeta_01", "bos-metadata", new Object[0]),
					simpleItem.getName());
			throw new KDBizException(msg);
		}
		String fullType = String.format("%s-%s-%sAp", isv, app, type);
		ElementType el = getDomainModelType().getElementType(fullType);
		if (el == null) {
			el = getDomainModelType().getElementType("KWCControlAp");
		}
		return el;
	}

	private DomainModelType getDomainModelType() {
		if (domainModelType == null) {
			domainModelType = DomainModelType.getDomainModelType("KWCFormModel", true);
		}
		return domainModelType;
	}

	/**
	 * Returns a new empty map for null. Otherwise it builds the name-to-Property map once per
	 * element id and reuses it afterwards.
	 */
	private Map<String, Property> getElementPropertys(ElementType elementType) {
		if (elementType == null) {
			return new HashMap<String, Property>(0);
		}

		Map<String, Property> propertyMap = elementPropertys.get(elementType.getId());
		if (propertyMap == null) {
			propertyMap = new HashMap<String, Property>(elementType.getProperties().size());
			for (Property property : elementType.getProperties()) {
				propertyMap.put(property.getPropertyName(), property);
			}
			elementPropertys.put(elementType.getId(), propertyMap);
		}
		return propertyMap;
	}

	/**
	 * Tries kwccontrol<n> with the running suffix and skips names already on the page. With s
	 * taken names, s+1 consecutive suffixes cannot all be taken, so a free key is found unless the
	 * 1000-try cap stops the loop first; in that case a generated id is used. Example: with names
	 * {kwccontrol1, kwccontrol2} and suffix 1, the loop tries 1, 2 and 3, returns kwccontrol3, and
	 * leaves the suffix at 4.
	 */
	private String buildKey() {
		if (existsKeys == null) {
			Set<String> set = new HashSet<>(2);
			for (Region region : page.getRegions()) {
				for (KWCControl simpleItem : region.getControls()) {
					String key = simpleItem.getName();
					if (StringUtils.isNotBlank(key)) {
						set.add(key.toLowerCase(Locale.ENGLISH));
					}
				}
			}
			existsKeys = set;
		}

		// 如果最大的key序号大于已存在key的数量，则找一个新的序号
		for (int i = 0; i <= existsKeys.size(); i++) {
			if (i >= 1000) {
				break;
			}
			String key = "kwccontrol" + keySuffixIndex;
			keySuffixIndex++;
			if (!existsKeys.contains(key)) {
				return key;
			}
		}
		return DB.genStringId("");
	}

	/**
	 * Quotes and brackets are checked by the first and last characters only: "\"x\"" and "[1]"
	 * match. Text in braces matches only as a JSON object, such as "{\"a\":1}".
	 */
	private boolean isJsonObject(String value) {
		return (value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("[") && value.endsWith("]"))
				|| (value.startsWith("{") && value.endsWith("}") && JSON.isValidObject(value));
	}
}
