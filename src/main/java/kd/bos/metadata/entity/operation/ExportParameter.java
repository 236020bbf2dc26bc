/*
 * Export parameter with one switch for exporting by list. It is always sent under "byList", so the
 * map holds exactly one entry.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 导出 参数
 *
 */
@ScriptDeprecated
@SdkPublic
public class ExportParameter extends OperationParameter {

	private boolean byList;

	@SimplePropertyAttribute(name = "ByList")
	public boolean isByList() {
		return byList;
	}

	public void setByList(boolean byList) {
		this.byList = byList;
	}

	/**
	 * Object overload: null or any text other than "true" (case ignored) gives false, e.g. "TRUE"
	 * gives true and "1" gives false.
	 */
	public void setByList(Object byList) {
		this.byList = byList == null ? false : Boolean.parseBoolean(byList.toString());
	}

	@Override
	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata) {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("byList", this.byList);
		return para;
	}

}
