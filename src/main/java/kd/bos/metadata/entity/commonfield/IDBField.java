/*
 * Column description of a field, read when tables are created or altered: column name, SQL type
 * (java.sql.Types), length, precision, scale and database default.
 */
package kd.bos.metadata.entity.commonfield;

public interface IDBField {
	String getFieldName();

	int getFieldDBType();

	int getFieldLen();

	int getPrecision();

	int getScale();

	String getDBDefValue();
}
