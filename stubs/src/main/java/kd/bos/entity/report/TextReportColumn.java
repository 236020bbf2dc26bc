// Stand-in for the platform's text report column: source type and password masking.
package kd.bos.entity.report;

public class TextReportColumn extends ReportColumn {
	private String originType;
	private boolean password;

	public String getOriginType() {
		return originType;
	}

	public void setOriginType(String originType) {
		this.originType = originType;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
