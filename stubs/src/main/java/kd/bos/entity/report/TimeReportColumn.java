// Stand-in for the platform's time report column: display mask.
package kd.bos.entity.report;

public class TimeReportColumn extends ReportColumn {
	private String mask;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
