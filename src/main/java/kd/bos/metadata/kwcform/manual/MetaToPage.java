/*
 * Converts form metadata whose root is a KWCFormAp into a Page. toPage first fills page-level
 * fields from the form and its root, then walks every layout item, turning each into a KWCControl
 * grouped into a Region. One instance serves one conversion: toPage sets formAp and page for the
 * later steps to read, and the domain model type and property writer are created lazily and reused
 * for all items.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.IBindEqualsFunc;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;

/**
 * meta对象转换成page对象
 * 
 */
final class MetaToPage {

	private final FormMetadata formMeta;
	private KWCFormAp formAp = null;
	private Page page = null;

	private DomainModelType domainModelType;
	private PropertyWriter propertyWriter;

	public MetaToPage(FormMetadata formMeta) {
		if (formMeta == null)
			throw new IllegalArgumentException("formMeta is null.");
		
		if (formMeta.getRootAp() == null)
			throw new IllegalArgumentException("formMeta.getRootAp() is null.");
		
		this.formMeta = formMeta;
	}

	public FormMetadata getFormMeta() {
		return formMeta;
	}
	
	public Page toPage() {
		// Non-KWC roots yield null rather than an exception, so callers must check the result.
		if (!(formMeta.getRootAp() instanceof KWCFormAp))
			return null;

		// formAp must be set before createPage, which reads template, version and the extend flag
		// from it; createPage must run before copyControls, which adds regions to the page.
		this.formAp = (KWCFormAp) formMeta.getRootAp();

		this.createPage();
		this.copyControls();

		return this.page;
	}

	private void createPage() {
		this.page = new Page();
		
		page.setName(this.formMeta.getKey());
		page.setMasterLabel(formMeta.getName());
		page.setTemplate(formAp.getTemplate());
		page.setEnableExtend(formAp.isEnableExtendProperty());
		page.setIsv(formMeta.getIsv());
		page.setVersion(formAp.getVersion());

		// The parent is set only for dev type 2, to the number of the form identified by masterId;
		// otherwise it stays null.
		if (StringUtils.equals(formMeta.getDevType(), "2")) {
			String parentNumber = MetadataDao.getNumberById(this.formMeta
					.getMasterId());
			page.setParent(parentNumber);
		}

		String appId = this.formMeta.getBizappId();
		String appNumber = null;
		// A blank bizapp id leaves app null without a lookup.
		if (StringUtils.isNotBlank(appId)) {
			appNumber = AppReader.getAppNumberById(appId);
		}
		page.setApp(appNumber);
	}

	private void copyControls() {
		// Maps each region name to its Region, so each region is created once and page order
		// follows first appearance. Example: items A in r2, B without a region and C in r2 give r2
		// [A, C] and then region1 [B].
		Map<String, Region> regions = new HashMap<String, Region>(1);

		for (ControlAp item : this.formMeta.getItems()) {
			KWCControl control = copyControl(item);
			if (control == null)
				continue;
			
			String regionKey = (String) item.getCustomProperties().get(
					"Region");
			// A missing or blank region key falls back to region1.
			if (StringUtils.isBlank(regionKey)) {
				regionKey = Page.DEF_RGION_KEY;
			}
			Region region = regions.get(regionKey);
			if (region == null) {
				region = new Region();
				region.setName(regionKey);
				regions.put(regionKey, region);
				page.getRegions().add(region);
			}

			region.getControls().add(control);
		}
	}

	private KWCControl copyControl(ControlAp<?> item) {
		if (item instanceof KWCFormAp) {
			// 跳过根节点
			return null;
		}

		KWCControl control = new KWCControl();

		// Without schema info, both type names are the class's simple name, e.g. TextAp, and isv
		// and app stay null.
		String type = item.getClass().getSimpleName();
		String kwcControlType = type;
		String isv = null;
		String app = null;
		
		if (item instanceof kd.bos.metadata.domainmodel.KWCControl) {
			CtlSchemaInfo schemaInfo = ((kd.bos.metadata.domainmodel.KWCControl) item)
					.getCtlSchemaInfo();
			if (schemaInfo != null) {
				type = schemaInfo.buildFullControlAp();
				kwcControlType = schemaInfo.getSchemaId();
				isv = schemaInfo.getIsvId();
				app = schemaInfo.getModuleId();
			}
		}

		control.setType(kwcControlType);
		control.setName(item.getKey());
		control.setLabel(item.getName());
		control.setIsv(isv);
		control.setApp(app);

		ElementType elementType = this.getDomainModelType()
				.getElementType(type);
		// Falls back to the schema id plus Ap; with no schema, a TextAp item would look up
		// TextApAp.
		if (elementType == null) {
			elementType = this.getDomainModelType().getElementType(
					kwcControlType + "Ap");
		}
		if (elementType != null) {
			IDataEntityType dt = elementType.getDataEntityType();
			for (IDataEntityProperty prop : dt.getProperties()) {
				String propName = prop.getName();
				// Only simple properties whose names pass the KWCControl whitelist are copied, and
				// blank strings are dropped.
				if (prop instanceof ISimpleProperty
						&& KWCControl.isSerialize(propName)) {
					String value = convertToString(item,
							(ISimpleProperty) prop);
					if (StringUtils.isNotBlank(value)) {
						KWCProperty kwcProperty = new KWCProperty();
						kwcProperty.setName(prop.getName());
						kwcProperty.setValue(value);
						control.getPropertys().add(kwcProperty);
					}
				}
			}
		}

		// Copied so that removing Region below does not change the item's own custom properties.
		Map<String, Object> custProps = new HashMap<String, Object>(
				item.getCustomProperties());
		
		/**
		 * Region属性已体现在Page.regions上
		 */
		custProps.remove("Region");
		
		for (Map.Entry<String, Object> entry : custProps.entrySet()) {
			Object v = entry.getValue();
			if (v == null)
				continue;

			String text = null;
			if (v instanceof String) {
				text = (String) v;
			} else {
				// Non-string values such as maps or numbers are stored as JSON text.
				text = SerializationUtils.toJsonString(v);
			}
			
			KWCProperty kwcProperty = new KWCProperty();
			kwcProperty.setName(entry.getKey());
			kwcProperty.setValue(text);
			control.getPropertys().add(kwcProperty);
		}

		return control;
	}

	protected String convertToString(Object currentEntity, ISimpleProperty property) {
		Object currentValue = property.getValue(currentEntity);

		Object baseValue = null;
		String valueToString = null;
		
		PropertyWriter propertyWriter = getPropertyWriter();
		IBindEqualsFunc equalsFunc = propertyWriter.getEqualsFunc(property.getPropertyType());
		// baseValue is always null here, so the value is dropped only when it is null or when the
		// type's equality function treats it as equal to null.
		if ((equalsFunc.equals(currentValue, baseValue)) || (currentValue == null)) {
			return null;
		}
		
		// When the binder omits default values, the property's own shouldSerializeValue check can
		// also drop the value.
		if ((!propertyWriter._binder.isSerializeDefaultValue())
				&& (!(currentValue == null))) {
				if (!property.shouldSerializeValue(currentEntity)) {
					return null;
				}
			}

		
		RefObject<Boolean> isCData = new RefObject(Boolean.valueOf(false));
		valueToString = null;
		if ((currentValue instanceof ILocaleValue)) {
			valueToString = propertyWriter.convertToString(property, currentEntity, currentValue, isCData);
		} else if (((currentValue instanceof Map)) || ((currentValue instanceof List))) {
			valueToString = SerializationUtils.toJsonString(currentValue);
		} else {
			valueToString = propertyWriter.convertToString(property, currentEntity, currentValue, isCData);
		}

		// A null conversion becomes an empty string, which copyControl then discards as blank.
		return (valueToString == null) ? "" : valueToString;
	}

	private DomainModelType getDomainModelType() {
		if (this.domainModelType == null) {
			// Resolved once per instance for the KWCFormModel domain model, and shared by element
			// lookups and the property writer's binder.
			this.domainModelType = DomainModelType.getDomainModelType("KWCFormModel", true);
		}
		return this.domainModelType;
	}

	private PropertyWriter getPropertyWriter() {
		if (this.propertyWriter == null) {
			DomainModelBinder binder = new DomainModelBinder(getDomainModelType());
			this.propertyWriter = new PropertyWriter(binder);
		}

		return this.propertyWriter;
	}
}
