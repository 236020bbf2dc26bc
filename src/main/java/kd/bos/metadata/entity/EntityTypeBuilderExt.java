/*
 * Hook that fills a runtime main entity type from its design metadata.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.MainEntityType;

public interface EntityTypeBuilderExt {
  public void buildRuntimeEntity(EntityMetadata entityMetadata, MainEntityType mainEntityType);
}
