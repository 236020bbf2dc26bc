/*
 * Empty subclass of DbMetadataBase, used as the element type of WideTableBase's constraint list.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.dataentity.metadata.database.DbMetadataBase;

public class WideTableConstraint extends DbMetadataBase
{
}
