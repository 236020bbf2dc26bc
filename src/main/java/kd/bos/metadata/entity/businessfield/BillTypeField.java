/*
 * Bill type field: references the bill type base data (by default the bill type entity, looked up
 * by number) and is shown by a "billtype" editor without quick add.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillTypeField extends BasedataField {
	private static final String BILL_TYPE_ENTITY = "bos_billtype";

	@Override
	public String getBaseEntityId() {
		String id = super.getBaseEntityId();
		return StringUtils.isNotBlank(id) ? id : getEntityIdByNumber(BILL_TYPE_ENTITY);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "billtype");
		return editor;
	}
}
