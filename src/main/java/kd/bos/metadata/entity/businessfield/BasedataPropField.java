/*
 * Describes a field that shows one property of the basedata record chosen by a sibling basedata
 * field, and decides how that property is edited, displayed and locked. Two persisted ids drive
 * everything: refBaseFieldId names the sibling BasedataField in the same entity metadata, and
 * refDisplayProp names the property to show, either a plain key or a two-part dotted path.
 * createEditor, setServerEditorProperties, getControlField and getLock all start by resolving the
 * sibling field through entityMetadata, so entityMetadata must be set before any of them runs.
 * Editor selection reads the basedata entity's runtime metadata, finds the target item with
 * getRealType, and reuses or trims that item's own control description.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.svc.picture.IPictureField;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料属性
 */
@SdkPublic
public class BasedataPropField extends Field<BasedataProp>{

    /**
     * Every instance starts with mustInputType and defValueType at 0 instead of the inherited
     * values.
     */
    public BasedataPropField() {
        mustInputType = 0;
        defValueType = 0;
    }

    private static Log log = LogFactory.getLog(BasedataPropField.class);
    /**
     * 基础资料属性字段引用ID
     */
    private String refBaseFieldId;
    /**
     * 基础资料的展示属性
     */
    private String refDisplayProp;

	/**
	 * Returning null means no dynamic property is added to dt by this method.
	 */
	@Override
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        //由生成器代码指定
        return null;
    }
	
	@SimplePropertyAttribute
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	@SimplePropertyAttribute
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}

	/**
	 * Builds the client editor in stages: picture, decimal or time handling chosen by the target
	 * item's type, then a text fallback, then full replacement by the referenced field's own
	 * editor when getRefField finds one. Throws KDBizException when the sibling field has no
	 * basedata type.
	 */
	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> edit = new HashMap<>();
		// A null lookup skips every branch, so the inherited editor is returned.
		BasedataField basedataField = (BasedataField) this.entityMetadata.getFieldById(this.refBaseFieldId);
		if(basedataField != null){
			if(basedataField.getRefBaseEntityMeta()==null){
				throw new KDBizException(String.format(ResManager.loadKDString("“%s”关联的“基础资料类型”不能为空。", "BasedataPropField_5", "bos-metadata", new Object[0]), basedataField.getName()));
			}
			String baseEntityId = basedataField.getBaseEntityId();
			MetaBuildContext context = this.entityMetadata.getBuildContext();
			// The basedata entity's runtime items are what getRealType searches for
			// refDisplayProp.
			EntityMetadata entityMetadata = BasedataEntitymetaReader.readRuntimeEntityMeta(baseEntityId, context);
			List<EntityItem<?>> items = entityMetadata.getItems();
			Tuple<EntityItem<?>,String> realType = getRealType(items);
			EntityItem<?> item = null;
			// When the match lies inside a nested basedata or master id field, item2 holds that
			// field's entity id, so the later form lookups read the nested entity instead of the
			// outer one.
			if (realType != null) {
				item = realType.item1;
				if(StringUtils.isNotBlank(realType.item2)){
					baseEntityId = realType.item2;
				}
			}
			if (item instanceof IPictureField) {
				edit.put("type", "picture");
				// A picture is clickable only when the sibling field has a blank parent id.
				if (StringUtils.isNotBlank(basedataField.getParentId())) {
					edit.put("clickable", false);
				} else{
					edit.put("clickable", true);
				}
				
			} else if (item instanceof DecimalField) {
				edit = handleDecimalField(baseEntityId, item, basedataField);
			}else if (item instanceof DateTimeField ||  item instanceof TimeField ||  item instanceof DateRangeField) {
				edit = handleTimeField(baseEntityId, item);
			}
			// An empty map here means no type branch matched or a handler found no control, so the
			// editor becomes plain text.
			if (CollectionUtils.isEmpty(edit)) {
				edit.put("type", "text");
			}
			// This replaces everything built above whenever the sibling field allows editing its
			// ref property and the referenced entity has a field keyed refDisplayProp.
			Field<?> refField = getRefField(basedataField);
			if (refField != null) {
				edit = refField.createEditor();
			}
		}
		// The inherited editor is used only when nothing was built: the sibling field was not
		// found, or the referenced field produced an empty editor.
		if(!edit.isEmpty()){
			return edit;
		}else{
			return super.createEditor();
		}	
	}

	/**
	 * Keys that handleTimeField keeps on a time control description; all other keys are removed.
	 */
	private static final Set<String> REQUIRED_KEYS = new HashSet(6);

	static {
		REQUIRED_KEYS.add("type");
		REQUIRED_KEYS.add("regiontype");
		REQUIRED_KEYS.add("relateorg");
		REQUIRED_KEYS.add("df");
		REQUIRED_KEYS.add("mask");
	}

	/**
	 * 获取基础资料实际字段，基础资料关联父级，父级字段只能是基础类型、日期、主键，不支持引用文本属性
	 */
	private Tuple<EntityItem<?>,String> getRealType(List<EntityItem<?>> items) {
		// Returns null for a blank display property. Otherwise returns the matching item plus, for
		// a nested match, the nested entity's id. Example: "parent.name" splits into
		// {"parent","name"}; a BasedataField keyed "parent" is searched for an item keyed "name"
		// in its referenced entity.
		if (StringUtils.isBlank(this.refDisplayProp)) {
			 return null;
		}
		boolean isSimpleRefField = true;
		// Only refs[0] and refs[1] are used, so any segments after the second are never read.
		String[] refs = this.refDisplayProp.split("\\.");
		if(refs.length>1){//引用字段的“引用文本属性”为复杂时，该字段为“上级字段”，因为上级字段分为基础资料、主键、时间，所以还得查引用的基础资料字段或时间字段
			isSimpleRefField =false;
		}
			// Items are scanned in order and the first match returns; each item is first compared
			// to the full refDisplayProp before any nested lookup.
			for (EntityItem<?> item : items) {
				if (StringUtils.equals(item.getKey(), this.refDisplayProp)) {
					return new Tuple<EntityItem<?>, String>(item, null);
				}else if(item instanceof BasedataField && !isSimpleRefField  && StringUtils.equals(item.getKey(), refs[0])){
					BasedataField baseField = (BasedataField) item;
					List<EntityItem<?>>  list = baseField.getRefBaseEntityMeta().getItems();
					// If no nested item is keyed refs[1], scanning continues with the next outer
					// item.
					for (EntityItem<?> entityItem : list) {//查找“引用文本属性”对应的字段。
						if(StringUtils.equals(entityItem.getKey(), refs[1])){
							return new Tuple<EntityItem<?>, String>(entityItem, baseField.getBaseEntityId());
						}
					}
				}else if(item instanceof MasterIdField && !isSimpleRefField  && StringUtils.equals(item.getKey(), refs[0])){
					MasterIdField baseField = (MasterIdField) item;
					String baseEntityId = baseField.getBaseEntityId();
					// A blank entity id skips this item. Otherwise the nested entity is read at
					// runtime and its field keyed refs[1] is returned, and that field may be null.
					if(StringUtils.isNotBlank(baseEntityId)){
						MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
						return new Tuple<EntityItem<?>, String>(BasedataEntitymetaReader.readRuntimeEntityMeta(baseEntityId, context).getFieldByKey(refs[1]), baseEntityId);
					}
				}else if(isSimpleRefField && (item instanceof DateRangeField)){//引用文本属性为日期段的起始或结束日期
					DateRangeField dateRangeField = (DateRangeField) item;
					if(StringUtils.equals(refDisplayProp, dateRangeField.getStartDateFieldKey())||StringUtils.equals(refDisplayProp, dateRangeField.getEndDateFieldKey())){
						return new Tuple<EntityItem<?>, String>(item, null);
					}
				}
			}
		return null;
	}

	/**
	 * Reads the form metadata of baseEntityId, finds the control for the item by id, and returns
	 * that control's "item" map as the editor. A missing form, control or item map gives an empty
	 * map, which createEditor turns into a text editor.
	 */
	private Map<String, Object> handleDecimalField(String baseEntityId, EntityItem<?> item, BasedataField basedataField) {
		MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
		FormMetadata formMetadata = (FormMetadata) BasedataEntitymetaReader.readRuntimeMeta(baseEntityId,
				MetaCategory.Form, context);
		if (formMetadata == null) {
			return new HashMap<>(2);
		}
		FieldAp fieldAp = (FieldAp) formMetadata.getItem(item.getId());
		if (fieldAp != null) {
			// The control is bound to this decimal item before createControl so the description
			// reflects the item's settings.
			fieldAp.setField((DecimalField) item);
			Map<String, Object> control = fieldAp.createControl();
			if (!CollectionUtils.isEmpty(control)) {
				if (control.get("item") != null) {
					Map<String, Object> edit = (Map<String, Object>) control.get("item");
					Object sacleField = edit.get("sf");
					// A scale-field reference other than "_MainCurrency_" is rewritten to sibling
					// key, "$$", this key; e.g. sibling "material" and this field "matprice" give
					// "material$$matprice".
					if (sacleField != null && !"_MainCurrency_".equals(sacleField.toString())) {
						edit.put("sf", (basedataField.getKey() + "$$" + getKey()));
					}
					return edit;
				}
			}
		}
		return new HashMap<>(2);
	}

	/**
	 * Same lookup as handleDecimalField, for date-time, time and date range items, with the result
	 * trimmed to REQUIRED_KEYS.
	 */
	private Map<String, Object> handleTimeField(String baseEntityId, EntityItem<?> item) {

		MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
		FormMetadata formMetadata = (FormMetadata) BasedataEntitymetaReader.readRuntimeMeta(baseEntityId,
				MetaCategory.Form, context);
		if (formMetadata == null) {
			return new HashMap<>(2);
		}
		FieldAp fieldAp = (FieldAp) formMetadata.getItem(item.getId());

		if (fieldAp == null) {
			return new HashMap<>(2);
		}
		if (item instanceof DateTimeField) {
			fieldAp.setField((DateTimeField) item);
		} else if (item instanceof TimeField) {
			fieldAp.setField((TimeField) item);
		} else if (item instanceof DateRangeField) {
			fieldAp.setField((DateRangeField) item);
		}

		Map<String, Object> control = fieldAp.createControl();
		if (!CollectionUtils.isEmpty(control)) {
			if (control.get("item") != null) {
				Map<String, Object> fileItemMap = (Map<String, Object>) control.get("item");
				if (item instanceof DateRangeField) {
					DateRangeField dateRangeField = (DateRangeField) item;
					// Region type 2 shows the range as datetime; every other region type shows a
					// date.
					int regionType = dateRangeField.getRegionType();
					if (regionType == 2) {
						fileItemMap.put("type", "datetime");
					} else {
						fileItemMap.put("type", "date");
					}

				}
				// retainAll on the key set removes entries from the map itself, the one held
				// inside control.
				fileItemMap.keySet().retainAll(REQUIRED_KEYS);

				return fileItemMap;
			}
		}
		return new HashMap<>(2);

	}
	
	@Override
    protected FieldEdit createServerEditor() {
        return new BasedataPropEdit();
    }
	
	/**
	 * Returns the sibling basedata field, or null when refBaseFieldId does not resolve.
	 */
	@Override
	public Field<?> getControlField() {
		EntityMetadata meta = this.entityMetadata;
		return (Field<?>)meta.getFieldById(this.refBaseFieldId);
	}

	/**
	 * A missing sibling field is recorded as a LEVEL_ERROR build error on BaseEntityId, not thrown,
	 * with separate messages for an unset id and an id that resolves to nothing. Display prop and
	 * name are set on the editor in every case.
	 */
	@Override
    protected void setServerEditorProperties(FieldEdit editor) {
        super.setServerEditorProperties(editor);
        BasedataPropEdit bpe = (BasedataPropEdit)editor;
        BasedataField basedataField = (BasedataField)this.entityMetadata.getFieldById(this.refBaseFieldId);
        if (basedataField != null) {
            bpe.setRefBasedataProp(basedataField.getKey());
            Field<?> refField = getRefField(basedataField);
            if (refField != null) {
                bpe.setPropEdit(refField.buildServerEditor());
            }
        }
        else if (this.refBaseFieldId == null) {
            addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("“%s”关联的“基础资料字段”不能为空。", "BasedataPropField_3", "bos-metadata", new Object[0]), getName()));
        }
        else {
            addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("“%s”关联的“基础资料”不存在。", "BasedataPropField_4", "bos-metadata", new Object[0]), getName()));
        }
        bpe.setRefDisplayProp(getRefDisplayProp());
        bpe.setDisplayName(getName());
    }

    /**
     * Returns null unless the sibling field has editRefProp on and its referenced entity metadata
     * is present. A dotted refDisplayProp is looked up as one whole key here.
     */
    private Field<?> getRefField(BasedataField basedataField) {
        Field<?> refField = null;

        if(basedataField.isEditRefProp()){//基础资料字段的值可编辑可取到ref属性值，否则 取不到。
            EntityMetadata refBaseEntityMeta = basedataField.getRefBaseEntityMeta();
            if(refBaseEntityMeta !=null){
                refField = refBaseEntityMeta.getFieldByKey(refDisplayProp);
            }
        }
        return refField;
    }

    /**
     * 运行时状态控制，编辑状态以“引用字段的锁定状态”为主。
     */
    @Override
    public String getLock() {
        // Uses the referenced field's lock when getRefField finds one; otherwise the field is
        // locked in all five listed states.
        BasedataField basedataField = (BasedataField)this.entityMetadata.getFieldById(this.refBaseFieldId);
        if (basedataField != null) {
            Field<?> refField = getRefField(basedataField);
            if (refField != null) {
                return refField.getLock();
            }
        }
        return "new,edit,view,submit,audit";//默认为锁定。
    }

    @Override
    public void resetItemId(Map<String, String> idMap) {
        // After the inherited remapping, the sibling field id is remapped too so the reference
        // follows the new ids; an id absent from idMap keeps its old value.
        super.resetItemId(idMap);
        String newid = idMap.get(this.getRefBaseFieldId());
        if(newid !=null ) {
            this.setRefBaseFieldId(newid);
        }
    }

    /**
     * 基础资料属性不在实体树中显示。
     */
    @Override
    public Map<String, Object> createEntityTreeNode(){
        return new HashMap<>(0);
    }

    /**
     * 基础资料关联其他基础资料的字段
     * @param basedataField 关联的字段
     * @param displayPropertyName 展示属性
     * @return 基础资料属性字段
     */
    private Field<?> getRefFieldByDisplayProp(AbstractBasedataField<?> basedataField, String displayPropertyName) {
        // Reads the entity metadata directly through MetadataDao, without a build context, and
        // returns the field keyed displayPropertyName or null. Throws KDBizException when the
        // metadata cannot be read.
        EntityMetadata refBaseEntityMeta = (EntityMetadata)MetadataDao.readRuntimeMeta(basedataField.getBaseEntityId(), MetaCategory.Entity);
        if (refBaseEntityMeta == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("“%s”关联的“基础资料类型”不能为空。", "BasedataPropField_5", "bos-metadata", new Object[0]), basedataField.getName()));
        }
        return refBaseEntityMeta.getFieldByKey(displayPropertyName);
    }


}
