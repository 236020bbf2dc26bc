/*
 * Carries the options for tracing upstream documents and turns them into a new parameter map on
 * each call. The three search and track flags are always written. The source-right flag is added
 * only when it is on, so a reader must treat a missing key as false.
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
public class TrackUpParameter extends OperationParameter {

	private boolean trackAll;
	private boolean checkSrcRight;
	private boolean searchEntry;
	private boolean searchWhole;

	@SimplePropertyAttribute(name ="TrackAll")
	public boolean isTrackAll() {
		return trackAll;
	}

	public void setTrackAll(boolean trackAll) {
		this.trackAll = trackAll;
	}

	@SimplePropertyAttribute(name ="CheckSrcRight")
	public boolean isCheckSrcRight() {
		return checkSrcRight;
	}

	public void setCheckSrcRight(boolean checkSrcRight) {
		this.checkSrcRight = checkSrcRight;
	}

	@SimplePropertyAttribute(name ="SearchEntry")
	public boolean isSearchEntry() {
		return searchEntry;
	}

	public void setSearchEntry(boolean searchEntry) {
		this.searchEntry = searchEntry;
	}

	@SimplePropertyAttribute(name ="SearchWhole")
	public boolean isSearchWhole() {
		return searchWhole;
	}

	public void setSearchWhole(boolean searchWhole) {
		this.searchWhole = searchWhole;
	}

	@Override
	public Map<String, Object> createEntityOperateParameter(EntityMetadata parent) {
		Map<String, Object> para = new HashMap<>();
		para.put("istrackall", isTrackAll());
		// When false, track_checksrcright is left out rather than written as false; when present,
		// its value is always true.
		if (isCheckSrcRight()) {
			para.put("track_checksrcright", isCheckSrcRight());
		}
		para.put("issearchentry", isSearchEntry());
		para.put("issearchwhole", isSearchWhole());
		return para;
	}

}
