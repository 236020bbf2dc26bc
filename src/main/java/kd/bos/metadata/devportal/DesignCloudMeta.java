/*
 * Design-time cloud record in T_META_BIZCLOUD: the base design columns plus the creator, whose
 * cloud permission cache a deploy clears.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_META_BIZCLOUD", dbRouteKey = "sys.meta")
public class DesignCloudMeta extends DesignMeta {
	private static final long serialVersionUID = 5593016247718030416L;
	private Long creater;

	@SimplePropertyAttribute(alias = "FCREATERID", dbType = Types.BIGINT)
	public Long getCreater() {
		return creater;
	}

	public void setCreater(Long creater) {
		this.creater = creater;
	}
}
