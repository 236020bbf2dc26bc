/*
 * Describes the material base data field, which falls back to a fixed base entity id when none is
 * stored. That same id decides the server editor: MaterielEdit for it, and BizBasedataEdit for any
 * other base entity. When the referenced base data type has master id type 2, its reference tree
 * nodes are built one level deeper and the nodes for number, name and primary key are removed.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.MaterielProp;
import kd.bos.form.field.BizBasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MaterielEdit;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MaterielField extends BasedataField {
	/**
	 * Returned by getBaseEntityId when the stored id is blank, and compared in createServerEditor.
	 */
	public static final String MasterMaterialEntityId = "5fa3b2b40000a2ac";

	@Override
	protected List<Map<String, Object>> createRefBasedataTreeNodes(boolean isAllNode, int level) {
		BasedataEntityType bdType = getBasedataEntityType();
		if (bdType.getMasteridType() == 2) {
			level++;
		}
		List<Map<String, Object>> refBasedataTreeNodes = super.createRefBasedataTreeNodes(isAllNode, level);

		// A node is removed only when every condition holds: it has an Id, the master id type is
		// 2, and the master id property name is non-blank and present among the type's properties.
		// Its Id must also equal the key plus "." plus the number, name or primary key property.
		// For example, with key "m" and number property "number", the node "m.number" is dropped.
		refBasedataTreeNodes.removeIf(node -> {
			Object id = node.get("Id");
			if ((id == null) || (bdType.getMasteridType() != 2) || 
					(!StringUtils.isNotBlank(bdType.getMasteridPropName()))
					|| (!bdType.getProperties().containsKey(bdType.getMasteridPropName())) 
					|| ((!id.toString().equals(getKey() + "." + bdType.getNumberProperty()))
							&& (!id.toString().equals(getKey() + "." + bdType.getNameProperty()))
							&& (!id.toString().equals(getKey() + "." + bdType.getPrimaryKey().getName())))) {
				return false;
			}
			return true;
		});
		return refBasedataTreeNodes;
	}

	protected FieldEdit createServerEditor() {
		if (StringUtils.equals("5fa3b2b40000a2ac", 
				getBaseEntityId())) {
			return new MaterielEdit();
		}
		return new BizBasedataEdit();
	}

	protected MaterielProp createDynamicProperty()
	{
		return new MaterielProp();
	}

	@Override
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		// A blank or null stored id falls back to the constant, so this getter never returns a
		// blank value.
		String baseEntityId = super.getBaseEntityId();
		if (StringUtils.isNotBlank(baseEntityId)) {
			return baseEntityId;
		}
		return "5fa3b2b40000a2ac";
	}
}
