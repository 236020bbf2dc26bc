/*
 * Workflow reference of a form: the workflow (KFId) started by a form rule or an operation, with
 * the referring rule or operation id, the app and form ids, the scene ("rule" or "operate") and the
 * trigger time. Passed to the workflow service to record references.
 */
package kd.bos.metadata.kflow.rule;

public class KFlowRule {
	private String kfId;
	private String refId;
	private String bizAppId;
	private String objectId;
	private String scene;
	private int triggerTime;

	public String getKFId() {
		return kfId;
	}

	public void setKFId(String kfId) {
		this.kfId = kfId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public int getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(int triggerTime) {
		this.triggerTime = triggerTime;
	}
}
