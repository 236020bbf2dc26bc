// Stand-in for the platform's organisation property: a reference to organisation rows with org functions, F7 style, delegate relation and view scheme.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {
	private int f7Style;
	private List<OrgRelationItem> orgRelation;
	private OrgViewSchemeProp orgViewScheme;

	@SimplePropertyAttribute(name = "F7Style")
	public int getF7Style() {
		return f7Style;
	}

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	@CollectionPropertyAttribute(name = "OrgRelation", collectionItemPropertyType = OrgRelationItem.class)
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	public void setOrgRelation(List<OrgRelationItem> orgRelation) {
		this.orgRelation = orgRelation;
	}

	@ComplexPropertyAttribute(name = "OrgViewScheme")
	public OrgViewSchemeProp getOrgViewScheme() {
		return orgViewScheme;
	}

	public void setOrgViewScheme(OrgViewSchemeProp orgViewScheme) {
		this.orgViewScheme = orgViewScheme;
	}
}
