/*
 * Node of the tree DifferenceExtractionEntryBuilder builds while walking metadata XML, linking
 * each entity to its parent and to the property that holds it. The alias together with the
 * idPathIgnore and idRoot flags steers how buildId joins aliases along the parent chain, while
 * getPath joins aliases only below the first two levels.
 */
package kd.bos.metadata.dao.multilang;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;

public class EntityDesc
{
  private EntityDesc parent;
  private IDataEntityType dataEntityType;
  private IDataEntityProperty property;
  private String alias;
  private String pkValue;
  /**
   * When true the node adds no alias of its own to ids, but still passes on its parent's id.
   */
  private boolean idPathIgnore;
  /**
   * When true the id starts at this node and ignores all ancestors.
   */
  private boolean idRoot;

  public EntityDesc getParent()
  {
    return this.parent;
  }
  public void setParent(EntityDesc parent) {
    this.parent = parent;
  }
  public IDataEntityType getDataEntityType() {
    return this.dataEntityType;
  }

  public void setDataEntityType(IDataEntityType dataEntityType) {
    this.dataEntityType = dataEntityType;
  }

  public IDataEntityProperty getProperty() {
    return this.property;
  }

  public String getAlias() {
    return this.alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public boolean isIdPathIgnore() {
    return this.idPathIgnore;
  }

  public void setIdPathIgnore(boolean idPathIgnore) {
    this.idPathIgnore = idPathIgnore;
  }

  public boolean isIdRoot() {
    return this.idRoot;
  }

  public void setIdRoot(boolean idRoot) {
    this.idRoot = idRoot;
  }

  public String getPkValue() {
    return this.pkValue;
  }

  public void setPkValue(String pkValue) {
    this.pkValue = pkValue;
  }
  /**
   * Root constructor; property stays null, so the builder never treats a root as a
   * complex-property node.
   */
  public EntityDesc(EntityDesc parent, IDataEntityType dataEntityType) {
    this.parent = parent;
    this.dataEntityType = dataEntityType;
  }
  public EntityDesc(EntityDesc parent, ICollectionProperty property) {
    this.parent = parent;
    this.property = property;
    this.dataEntityType = property.getItemType();
  }
  public EntityDesc(EntityDesc parent, IComplexProperty property) {
    this.parent = parent;
    this.property = property;
    this.dataEntityType = property.getComplexType();
  }

  PropertyDesc createPropertyNode(IDataEntityProperty property)
  {
    return new PropertyDesc(this, property);
  }
  EntityDesc createCollectionItemNode(ICollectionProperty property) {
    return new EntityDesc(this, property);
  }
  EntityDesc createComplexNode(IComplexProperty property) {
    return new EntityDesc(this, property);
  }

  /**
   * The root and its direct children give an empty path; deeper nodes join aliases from the second
   * level down, so root R, child A and grandchild B give B, and a great-grandchild C gives B.C.
   */
  public String getPath()
  {
    StringBuilder builder = new StringBuilder();
    if ((this.parent == null) || (this.parent.parent == null))
      return builder.toString();
    builder.append(this.alias);
    if (StringUtils.isNotBlank(this.parent.getPath())) {
      builder.insert(0, this.parent.getPath() + ".");
    }
    return builder.toString();
  }

  public String getId()
  {
    return buildId();
  }

  /**
   * Recurses up the parent chain unless idRoot is set, then appends this alias after a dot unless
   * idPathIgnore is set. Root Form with child Items gives Form.Items; an ignored node in between
   * is skipped, so Form, ignored X, then Y gives Form.Y.
   */
  public String buildId() {
    StringBuilder builder = new StringBuilder();
    if (!this.idRoot) {
      if (this.parent != null) {
        builder.append(this.parent.buildId());
      }
    }
    if (!this.idPathIgnore) {
      if (builder.length() > 0)
        builder.append(".");
      builder.append(this.alias);
    }
    return builder.toString();
  }
}
