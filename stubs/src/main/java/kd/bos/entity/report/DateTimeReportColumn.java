// Stand-in for the platform's date-time report column: display mask.
package kd.bos.entity.report;

public class DateTimeReportColumn extends ReportColumn {
	private String mask;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
