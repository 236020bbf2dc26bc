// Stand-in for the platform's flex report column: splitting and expansion of flex values.
package kd.bos.entity.report;

public class FlexReportColumn extends ReportColumn {
	private boolean needSplit;
	private String flexMaxShow;
	private boolean defaultSplit;
	private boolean expandBaseProp;

	public boolean isNeedSplit() {
		return needSplit;
	}

	public void setNeedSplit(boolean needSplit) {
		this.needSplit = needSplit;
	}

	public String getFlexMaxShow() {
		return flexMaxShow;
	}

	public void setFlexMaxShow(String flexMaxShow) {
		this.flexMaxShow = flexMaxShow;
	}

	public boolean isDefaultSplit() {
		return defaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		this.defaultSplit = defaultSplit;
	}

	public boolean isExpandBaseProp() {
		return expandBaseProp;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}
}
