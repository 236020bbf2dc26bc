// Stand-in for the platform's combo report column: show style and options.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboReportColumn extends ReportColumn {
	private int comboShowStyle;
	private List<ValueMapItem> comboItems;

	public int getComboShowStyle() {
		return comboShowStyle;
	}

	public void setComboShowStyle(int comboShowStyle) {
		this.comboShowStyle = comboShowStyle;
	}

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}
}
