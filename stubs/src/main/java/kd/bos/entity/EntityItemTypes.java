// Stand-in for the platform's runtime entity type registry: the classes a stored entity type is made of, and its JSON (and XML) form.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.*;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.entity.property.org.OrgViewSchemeProp;

public final class EntityItemTypes {
	private static final List<Class<?>> CLASSES = Arrays.asList(DynamicObjectType.class, EntityType.class, MainEntityType.class,
			BillEntityType.class, BasedataEntityType.class, LogBillEntityType.class, RefEntityType.class, EntryType.class,
			SubEntryType.class, LinkEntryType.class, NameVersionEntryType.class, DynamicProperty.class, DynamicSimpleProperty.class,
			DynamicComplexProperty.class, DynamicCollectionProperty.class, DynamicLocaleProperty.class, FieldProp.class,
			PKFieldProp.class, LongProp.class, VarcharProp.class, TextProp.class, MuliLangTextProp.class, PrivacyProp.class,
			AdminDivisionProp.class, ColorPickerProp.class, DecimalProp.class, IntegerProp.class, BigIntProp.class, AmountProp.class,
			ExchangeRateProp.class, BooleanProp.class, ComboProp.class, MulComboProp.class, ItemClassTypeProp.class, TimeProp.class,
			DateTimeProp.class, DateProp.class, CreateDateProp.class, ModifyDateProp.class, BasedataProp.class, AssistantProp.class,
			ItemClassProp.class, MaterielProp.class, OrgProp.class, MainOrgProp.class, ParentBasedataProp.class, UserProp.class,
			CreaterProp.class, ModifierProp.class, MasterBasedataProp.class, FlexProp.class, RefBillProp.class, EntryProp.class,
			NameVersionEntryProp.class, MulBasedataProp.class, RefPropType.class, Plugin.class, ValueMapItem.class, FieldDefValue.class,
			SummaryToField.class, OrgRelationItem.class, OrgRelationItemOrg.class, OrgViewSchemeProp.class);

	private EntityItemTypes() {
	}

	/** A binder naming each registered class by its simple name. */
	public static DcBinder createBinder() {
		List<IDataEntityType> types = new ArrayList<>(CLASSES.size());
		for (Class<?> c : CLASSES) {
			types.add(OrmUtils.getDataEntityType(c));
		}
		return new ListDcxmlBinder(false, types);
	}

	public static String toJsonString(DynamicObjectType dt) {
		return JSON.toJSONString(toMap(dt));
	}

	/** JSON map of a type: "_Type_" names the class, texts keep all their languages. */
	public static Map<String, Object> toMap(DynamicObjectType dt) {
		DcJsonSerializer ser = new DcJsonSerializer(createBinder());
		ser.setIsLocaleValueFull(true);
		return ser.serializeToMap(dt, null);
	}

	public static DynamicObjectType fromJsonString(String json) {
		return fromMap(JSON.parseObject(json));
	}

	public static DynamicObjectType fromMap(Map<String, Object> map) {
		DcJsonSerializer ser = new DcJsonSerializer(createBinder());
		ser.setIsLocaleValueFull(true);
		DynamicObjectType dt = (DynamicObjectType) ser.deserializeFromMap(map, null);
		linkItemTypes(dt);
		return dt;
	}

	/** A type from XML: one element per object, named by its class (BillEntityType, TextProp, ...). */
	public static DynamicObjectType fromXmlString(String xml) {
		DcxmlSerializer ser = new DcxmlSerializer(createBinder());
		ser.setIsLocaleValueFull(true);
		DynamicObjectType dt = (DynamicObjectType) ser.deserializeFromString(xml, null);
		linkItemTypes(dt);
		return dt;
	}

	/** Entry types read back get their parent type, as registerCollectionProperty gives them. */
	private static void linkItemTypes(DynamicObjectType dt) {
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() != null) {
				DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
				item.setParent(dt);
				linkItemTypes(item);
			}
		}
	}
}
