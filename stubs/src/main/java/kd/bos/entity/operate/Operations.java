// Stand-in for the platform's runtime default operations of an entity: the keys of its save, submit, audit ... operations and custom defaults.
package kd.bos.entity.operate;

import java.util.Map;

public class Operations {
	private String save;
	private String submit;
	private String unSubmit;
	private String audit;
	private String unAudit;
	private String delete;
	private String statusConvert;
	private Map<String, String> customDefOpKey;

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public String getUnSubmit() {
		return unSubmit;
	}

	public void setUnSubmit(String unSubmit) {
		this.unSubmit = unSubmit;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getUnAudit() {
		return unAudit;
	}

	public void setUnAudit(String unAudit) {
		this.unAudit = unAudit;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public String getStatusConvert() {
		return statusConvert;
	}

	public void setStatusConvert(String statusConvert) {
		this.statusConvert = statusConvert;
	}

	public Map<String, String> getCustomDefOpKey() {
		return customDefOpKey;
	}

	public void setCustomDefOpKey(Map<String, String> customDefOpKey) {
		this.customDefOpKey = customDefOpKey;
	}
}
