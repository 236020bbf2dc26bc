/*
 * Base of the fields that reference another bill (RefBillField). Holds the referenced bill entity
 * id, the number, display and search properties, referenced properties and filter; fills the
 * runtime RefBillProp, the server RefBillEdit and the client editor map from them, and lists the
 * referenced bill's id and display properties as list columns.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.RefProp;
import kd.bos.form.field.RefBillEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * Turns a bill-reference field's design settings into runtime artifacts, reading entityMetadata
 * for the build context and runtime records. setRefBillProp converts billEntityId to the bill's
 * entity number through a MetadataReader that follows the build context's upgrade strategy, and
 * records build errors instead of throwing. addRefBill and buildBaseDadaFieldFilter add to
 * collections shared by every field of a model: a map of properties to load per referenced bill
 * id, and a list of filter records. The client editor splits comma-separated display and search
 * lists with AbstractBasedataField.setDisplayPropCtl, the same helper base data fields use.
 */
@SdkPublic
public abstract class AbstractRefBillField<T extends RefBillProp> extends Field<T> implements IRefBillField {
	/**
	 * Holds the referenced bill's entity id; the runtime property receives the entity number that
	 * setRefBillProp looks up from it.
	 */
	private String billEntityId;
	private String displayProp;
	private String numberProp;
	private String editSearchProp;
	private List<RefProp> refProps = new ArrayList<>();
	private FilterCondition filter;

	@SimplePropertyAttribute(name = "BillEntityId")
	public String getBillEntityId() {
		return billEntityId;
	}

	public void setBillEntityId(String billEntityId) {
		this.billEntityId = billEntityId;
	}

	@SimplePropertyAttribute(name = "DisplayProp")
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@SimplePropertyAttribute(name = "NumberProp")
	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	@SimplePropertyAttribute(name = "EditSearchProp")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	@CollectionPropertyAttribute(name = "RefProps", collectionItemPropertyType = RefProp.class)
	public List<RefProp> getRefProps() {
		return refProps;
	}

	@ComplexPropertyAttribute(name = "Filter")
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	/**
	 * Null when the field is not attached to a model; readers are then used as constructed,
	 * without an upgrade strategy.
	 */
	private MetaBuildContext getBuildContext() {
		return entityMetadata == null ? null : entityMetadata.getBuildContext();
	}

	/** Merged runtime model of the referenced bill; null without a bill id. */
	public EntityMetadata getRefBillEntityMeta() {
		if (StringUtils.isBlank(billEntityId)) {
			return null;
		}
		return BasedataEntitymetaReader.readRuntimeEntityMeta(billEntityId, getBuildContext());
	}

	/**
	 * Null when no entity has this id; setRefBillProp treats that as a missing bill.
	 */
	private String getBillEntityNumber() {
		MetadataReader reader = new MetadataReader();
		if (getBuildContext() != null) {
			reader.setUpgradeStrategy(getBuildContext().getUpgradeStrategy());
		}
		return reader.getEntityNumberById(billEntityId);
	}

	/** Names of the bill properties the runtime loads: referenced, display and number ones. */
	private List<String> getRuntimeRefProps() {
		// Order is referenced properties first, then display and number. For refProps [billno,
		// status], display "billno" and number "billno", the result is [billno, status]. Display
		// and number are taken whole, not split at commas, and the search property is not added.
		List<String> names = new ArrayList<>();
		for (RefProp refProp : getRefProps()) {
			names.add(refProp.getName());
		}
		for (String name : new String[] { getDisplayProp(), getNumberProp() }) {
			if (StringUtils.isNotBlank(name) && !names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** Resolves the referenced bill number (a LEVEL_ERROR entry when unset or unknown). */
	protected void setRefBillProp(RefBillProp prop) {
		String name = getName() == null ? getKey() : getName().toString();
		if (StringUtils.isBlank(billEntityId)) {
			addBuildError(ErrorInfo.LEVEL_ERROR, "BillEntityId", String.format(ResManager.loadKDString("“%s”关联的单据不能为空。",
					"AbstractRefBillField_0", "bos-metadata"), name));
			// The early return leaves display, number and search unset on the prop.
			return;
		}
		String number = getBillEntityNumber();
		// An unknown id only records an error: the build goes on and the prop receives a null bill
		// number.
		if (number == null) {
			addBuildError(ErrorInfo.LEVEL_ERROR, "BillEntityId", String.format(ResManager.loadKDString("%s关联的单据不存在。",
					"AbstractRefBillField_1", "bos-metadata"), name));
		}
		prop.setBillEntityId(number);
		prop.setDisplayProp(getDisplayProp());
		prop.setNumberProp(getNumberProp());
		prop.setEditSearchProp(getEditSearchProp());
	}

	protected void setServerRefBillEditor(RefBillEdit editor) {
		editor.setDisplayProp(getDisplayProp());
		editor.setEditSearchProp(getEditSearchProp());
	}

	protected void setClientRefBillEditor(Map<String, Object> ctl) {
		ctl.put("type", "basedata");
		AbstractBasedataField.setDisplayPropCtl(ctl, getDisplayProp(), "dsp", "con");
		AbstractBasedataField.setDisplayPropCtl(ctl, getEditSearchProp(), "ep", "epcon");
	}

	@Override
	public void addRefBill(Map<String, Set<String>> refObjectProps) {
		// Fields that reference the same bill merge their names into one set. A blank id adds
		// nothing.
		if (StringUtils.isNotBlank(billEntityId)) {
			refObjectProps.computeIfAbsent(billEntityId, k -> new HashSet<>()).addAll(getRuntimeRefProps());
		}
	}

	@Override
	public void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		// No record is written without both a bill and a filter.
		if (StringUtils.isBlank(billEntityId) || filter == null) {
			return;
		}
		// Needs entityMetadata to be set. The record takes the field key and the same
		// BaseDataFieldFilter type code that base data fields use.
		RuntimeEntityMeta meta = entityMetadata.createRuntimeEntityMeta();
		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.BaseDataFieldFilter.getValue());
		meta.setData(SerializationUtils.toJsonString(filter));
		metas.add(meta);
	}

	/** Column nodes "key.id" and "key.<display property>" of the referenced bill. */
	protected List<Map<String, Object>> createRefBillTreeNodes(boolean isAllNode, int level) {
		List<Map<String, Object>> nodes = new ArrayList<>(2);
		// Unless all nodes are asked for, a field with no column (blank FieldName) contributes no
		// columns.
		if (StringUtils.isBlank(billEntityId) || (!isAllNode && StringUtils.isBlank(getFieldName()))) {
			return nodes;
		}
		String caption = getName() == null ? getKey() : getName().toString();
		// With key "srcbill", name "Source" and display "billno", the nodes are "srcbill.id" with
		// caption "Source" and "srcbill.billno" with caption "Source.billno".
		nodes.add(createRefNode("id", caption));
		if (StringUtils.isNotBlank(getDisplayProp())) {
			nodes.add(createRefNode(getDisplayProp(), caption + "." + getDisplayProp()));
		}
		return nodes;
	}

	private Map<String, Object> createRefNode(String prop, String caption) {
		Map<String, Object> node = createEntityTreeNode();
		node.put("Id", getKey() + "." + prop);
		node.put("Name", caption);
		node.put("DataType", "basedata");
		node.put("IsBaseData", true);
		return node;
	}

	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}

	@Override
	public String getRptColFieldType() {
		return "basedata";
	}
}
