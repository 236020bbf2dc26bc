// Stand-in for the platform's organisation delegate relation of an org field: the organisation it delegates to.
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

public class OrgRelationItem {
	private OrgRelationItemOrg org;

	@ComplexPropertyAttribute(name = "Org")
	public OrgRelationItemOrg getOrg() {
		return org;
	}

	public void setOrg(OrgRelationItemOrg org) {
		this.org = org;
	}
}
