/*
 * Metadata bound to an entity (forms, print templates): the id of the entity metadata it uses.
 */
package kd.bos.metadata;

public interface IEntityBinder {
	String getEntityId();
}
