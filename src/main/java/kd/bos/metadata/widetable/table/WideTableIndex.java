/*
 * Empty subclass of DbMetadataBase, used as the element type of WideTableBase's index list.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.dataentity.metadata.database.DbMetadataBase;

public class WideTableIndex extends DbMetadataBase
{
}
