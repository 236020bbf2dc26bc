/*
 * A field that references another bill: the referenced bill entity id, the properties the runtime
 * loads from it, its data filter record and its list-column nodes.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IRefBillField {
	String getBillEntityId();

	void addRefBill(Map<String, Set<String>> refObjectProps);

	void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas);

	List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level);
}
