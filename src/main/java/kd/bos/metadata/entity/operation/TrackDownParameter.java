/*
 * Carries the options for tracing downstream documents and copies all five of them into a new
 * parameter map on each call. Every key is always written, so unset strings reach the map as null
 * and unset flags as false. There is no field id to remap, so resetItemId keeps the base
 * behaviour.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class TrackDownParameter extends OperationParameter {

	private boolean trackAll;
	private boolean searchEntry;
	private boolean searchWhole;
	private String targetBill;
	private String checkRightBill;

	@SimplePropertyAttribute(name = "TrackAll")
	public boolean isTrackAll() {
		return trackAll;
	}

	public void setTrackAll(boolean trackAll) {
		this.trackAll = trackAll;
	}

	@SimplePropertyAttribute(name = "SearchEntry")
	public boolean isSearchEntry() {
		return searchEntry;
	}

	public void setSearchEntry(boolean searchEntry) {
		this.searchEntry = searchEntry;
	}

	@SimplePropertyAttribute(name = "SearchWhole")
	public boolean isSearchWhole() {
		return searchWhole;
	}

	public void setSearchWhole(boolean searchWhole) {
		this.searchWhole = searchWhole;
	}

	@SimplePropertyAttribute
	public String getTargetBill() {
		return targetBill;
	}

	public void setTargetBill(String targetBill) {
		this.targetBill = targetBill;
	}

	@SimplePropertyAttribute
	public String getCheckRightBill() {
		return checkRightBill;
	}

	public void setCheckRightBill(String checkRightBill) {
		this.checkRightBill = checkRightBill;
	}

	@Override
	public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
		Map<String, Object> para = new HashMap<>();

		// The keys are lower case, whereas the property names given in the attributes are
		// capitalised; the two sets of names are independent.
		para.put("targetbill", this.getTargetBill());
		para.put("istrackall", this.isTrackAll());
		para.put("issearchentry", this.isSearchEntry());
		para.put("issearchwhole", this.isSearchWhole());
		// The single bill value is written under the plural key track_checkrightbills.
		para.put("track_checkrightbills", this.getCheckRightBill());
		return para;
	}

}
