/*
 * Default report column builder: a plain ReportColumn with the shared column data of an entry field
 * control (caption, field key, report field type from FieldTypeBuilder) and the references a
 * column of that type needs: the currency field of amounts and prices, the referenced entity and
 * display property of base data, the base data field and property shown by a base data property.
 * Subclasses create a typed column, fill it with createReportColumn(field, column) and add their
 * own settings. Builders are shared singletons, so they keep no state.
 */
package kd.bos.metadata.entity.report;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.EntryFieldAp;

public class ReportColumnBuilder {

	public ReportColumn createReportColumn(EntryFieldAp field) {
		ReportColumn column = new ReportColumn();
		createReportColumn(field, column);
		return column;
	}

	protected void createReportColumn(EntryFieldAp field, ReportColumn column) {
		Field<?> f = field.getField();
		column.setCaption(field.getName());
		column.setFieldKey(f.getKey());
		String fieldType = FieldTypeBuilder.getFieldType(f);
		column.setFieldType(fieldType);
		Field<?> control = f.getControlField();
		if (control != null && ("amount".equals(fieldType) || "price".equals(fieldType))) {
			column.setCurrencyField(control.getKey());
		}
		if (f instanceof IBasedataField) {
			IBasedataField bd = (IBasedataField) f;
			column.setEntityId(getEntityNumber(bd.getBaseEntityId()));
			column.setDisplayProp(bd.getDisplayProp());
		} else if (f instanceof BasedataPropField) {
			if (control != null) {
				column.setRefBasedataProp(control.getKey());
			}
			column.setDisplayProp(((BasedataPropField) f).getRefDisplayProp());
		}
	}

	private static String getEntityNumber(String entityId) {
		return StringUtils.isBlank(entityId) ? null : MetadataDao.getEntityNumberById(entityId);
	}
}
