/*
 * Kind of design record a metadata id or number belongs to: a form (T_META_FORMDESIGN) or an
 * entity (T_META_ENTITYDESIGN).
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
	Form,
	Entity
}
