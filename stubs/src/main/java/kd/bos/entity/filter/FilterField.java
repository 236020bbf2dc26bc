// Stand-in for the platform's filter field: a property (or a property of a referenced entity) offered in filters, with its filter column.
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;

public class FilterField {
	private IDataEntityProperty srcFieldProp;
	private IDataEntityProperty refProp1;
	private LocaleString caption;
	private String fieldName;
	private String entryEntity;
	private String compareGroupID;
	private int fieldType;

	public FilterField(LocaleString caption, String fieldName, String entryEntity, String compareGroupID, int fieldType) {
		this.caption = caption;
		this.fieldName = fieldName;
		this.entryEntity = entryEntity;
		this.compareGroupID = compareGroupID;
		this.fieldType = fieldType;
	}

	public FilterField(MainEntityType mainType, IDataEntityProperty srcFieldProp) {
		this(mainType, srcFieldProp, null);
	}

	/** A field of the main type, or with refProp1 the property of the entity that srcFieldProp refers to. */
	public FilterField(MainEntityType mainType, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1) {
		this.srcFieldProp = srcFieldProp;
		this.refProp1 = refProp1;
		IDataEntityProperty last = refProp1 == null ? srcFieldProp : refProp1;
		this.fieldName = refProp1 == null ? srcFieldProp.getName() : srcFieldProp.getName() + "." + refProp1.getName();
		String text = text(srcFieldProp);
		this.caption = new LocaleString(refProp1 == null ? text : text + "." + text(refProp1));
		this.entryEntity = srcFieldProp.getParent() instanceof EntryType ? srcFieldProp.getParent().getName() : null;
		this.compareGroupID = last instanceof IFieldHandle ? ((IFieldHandle) last).getCompareGroupID() : "0,1,2";
		this.fieldType = last instanceof ISimpleProperty ? ((ISimpleProperty) last).getDbType() : java.sql.Types.BIGINT;
	}

	private static String text(IDataEntityProperty p) {
		return p.getDisplayName() == null ? p.getName() : p.getDisplayName().toString();
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public IDataEntityProperty getRefProp1() {
		return refProp1;
	}

	/** References of references are not offered here, so there is no second referenced property. */
	public IDataEntityProperty getRefProp2() {
		return null;
	}

	public String getFieldName() {
		return fieldName;
	}

	public LocaleString getCaption() {
		return caption;
	}

	/** A field whose source property has no column (computed or not stored). */
	public boolean isFieldPropAliasEmpty() {
		return srcFieldProp != null && (srcFieldProp.getAlias() == null || srcFieldProp.getAlias().isEmpty());
	}

	/** The filter column the filter designer shows for this field. */
	public Map<String, Object> createFilterColumn() {
		IDataEntityProperty last = refProp1 != null ? refProp1 : srcFieldProp;
		Map<String, Object> map = new HashMap<>();
		map.put("fieldName", fieldName);
		map.put("fieldCaption", caption == null ? fieldName : caption.toString());
		map.put("type", last instanceof IFieldHandle ? ((IFieldHandle) last).getFilterControlType() : "text");
		if (entryEntity != null) {
			map.put("entryEntity", entryEntity);
		}
		List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes(compareGroupID);
		map.put("compareTypes", compareTypes);
		map.put("compareGroupID", compareGroupID);
		map.put("fieldType", fieldType);
		return map;
	}
}
