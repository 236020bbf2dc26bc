/*
 * Writer of deployed design records for one app group: saveDesignMeta and deleteDesignMeta
 * (inherited) route every record to the group's tables, "<table>_<group>", or to the base tables
 * for a blank or default group. It needs no model plug-in or serializer.
 */
package kd.bos.metadata.deploy.gray;

import kd.bos.metadata.dao.MetadataWriter;

public class GrayDeployMetadataWriter extends MetadataWriter {
	public GrayDeployMetadataWriter(String appGroup) {
		setAppGroup(appGroup);
	}
}
