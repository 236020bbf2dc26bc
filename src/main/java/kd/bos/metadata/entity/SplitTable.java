/*
 * One split table of an entity: fields whose TableGroup equals this group are stored in the table
 * "<entity table>_<group>".
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SplitTable {
	private String tableGroup;
	private LocaleString name;

	@SimplePropertyAttribute(name = "TableGroup", isPrimaryKey = true)
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
