/*
 * Master id field of a base data entity. MasterIdType says what the value is: 0 none, 1 the record's
 * own master id, 2 the id of a record in the referenced master entity (BaseEntityId); only type 2
 * references base data, so only then is the runtime MasterBasedataProp filled as a reference and
 * the referenced entity's properties listed.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MasterIdField<T extends BasedataProp> extends AbstractBasedataField<T> {
	private int masterIdType;

	@SimplePropertyAttribute(name = "MasterIdType")
	public int getMasterIdType() {
		return masterIdType;
	}

	public void setMasterIdType(int masterIdType) {
		this.masterIdType = masterIdType;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T createDynamicProperty() {
		return (T) new MasterBasedataProp();
	}

	@Override
	protected void setDynamicProperty(T prop) {
		super.setDynamicProperty(prop);
		if (masterIdType == 2) {
			setBasedataProp(prop);
		}
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		if (masterIdType == 2) {
			setClientBasedataEditor(editor);
		}
		return editor;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		return masterIdType == 2 ? createRefBasedataTreeNodes(isAllNode, level) : createEntityTreeNodes();
	}
}
