/*
 * Creator field: references the user who created the record (CreaterProp). Unless another entity is
 * set it references the user entity, which is looked up by number and, when it cannot be found,
 * is given to the runtime property by number.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreaterProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreaterField extends BasedataField {
	static final String USER_ENTITY = "bos_user";

	@Override
	protected BasedataProp createDynamicProperty() {
		return new CreaterProp();
	}

	@Override
	public String getBaseEntityId() {
		String id = super.getBaseEntityId();
		return StringUtils.isNotBlank(id) ? id : getEntityIdByNumber(USER_ENTITY);
	}

	@Override
	protected void setBasedataProp(BasedataProp prop) {
		if (StringUtils.isNotBlank(getBaseEntityId())) {
			super.setBasedataProp(prop);
			return;
		}
		prop.setBaseEntityId(USER_ENTITY);
		prop.setDisplayProp(getDisplayProp());
		prop.setEditSearchProp(getEditSearchProp());
	}

	@Override
	public String getCompareGroupID() {
		return "0,1,2,6";
	}
}
