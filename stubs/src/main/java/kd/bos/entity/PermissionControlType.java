// Stand-in for the platform's runtime permission setting of an entity: function and data control switches, dimensions and publishing apps.
package kd.bos.entity;

import java.util.List;

public class PermissionControlType {
	private boolean controlFunction;
	private boolean forbidDataPerm;
	private boolean allowFrontAccess;
	private boolean anonymousUserControl;
	private String dimension;
	private String dataDimension;
	private String dataDimensionField;
	private String dataAssistDimension;
	private String dataAssistDimensionField;
	private List<String> publishApps;

	public boolean isControlFunction() {
		return controlFunction;
	}

	public void setControlFunction(boolean controlFunction) {
		this.controlFunction = controlFunction;
	}

	public boolean isForbidDataPerm() {
		return forbidDataPerm;
	}

	public void setForbidDataPerm(boolean forbidDataPerm) {
		this.forbidDataPerm = forbidDataPerm;
	}

	public boolean isAllowFrontAccess() {
		return allowFrontAccess;
	}

	public void setAllowFrontAccess(boolean allowFrontAccess) {
		this.allowFrontAccess = allowFrontAccess;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}

	public void setAnonymousUserControl(boolean anonymousUserControl) {
		this.anonymousUserControl = anonymousUserControl;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDataDimension() {
		return dataDimension;
	}

	public void setDataDimension(String dataDimension) {
		this.dataDimension = dataDimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public void setDataDimensionField(String dataDimensionField) {
		this.dataDimensionField = dataDimensionField;
	}

	public String getDataAssistDimension() {
		return dataAssistDimension;
	}

	public void setDataAssistDimension(String dataAssistDimension) {
		this.dataAssistDimension = dataAssistDimension;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public void setDataAssistDimensionField(String dataAssistDimensionField) {
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	public List<String> getPublishApps() {
		return publishApps;
	}

	public void setPublishApps(List<String> publishApps) {
		this.publishApps = publishApps;
	}
}
