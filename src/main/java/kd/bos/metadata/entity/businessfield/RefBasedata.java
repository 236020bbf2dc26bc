/*
 * Holds a reference to base data for metadata serialisation: the referenced entity id is its
 * primary key property, alongside an optional filter condition and a list of referenced
 * properties. The isv string serves IIsvFlag and starts empty.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.RefProp;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class RefBasedata implements IIsvFlag {
	private FilterCondition filter;
	private String baseEntityId;
	private List<RefProp> refProps = new ArrayList<RefProp>();
	private String isvStr = "";

	public void setIsv(String isvStr) {
		this.isvStr = isvStr;
	}

	public String getIsv() {
		return this.isvStr;
	}

	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return this.filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getBaseEntityId() {
		return this.baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = RefProp.class)
	public List<RefProp> getRefProps() {
		return this.refProps;
	}
}
