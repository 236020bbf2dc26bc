// Stand-in for the platform's runtime contract link setting: the tracker, write-back snapshot and link tracker tables, plug-ins and items of contract tracking.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

public class CtLinkSetElement {
	private String ctTrackerTable;
	private String ctWbSnapTable;
	private String lkTrackerTable;
	private List<CRPlugin> plugIns = new ArrayList<>();
	private List<CRPlugin> convRulePlugIns = new ArrayList<>();
	private List<CtLinkSetItemElement> items = new ArrayList<>();

	public String getCtTrackerTable() {
		return ctTrackerTable;
	}

	public void setCtTrackerTable(String ctTrackerTable) {
		this.ctTrackerTable = ctTrackerTable;
	}

	public String getCtWbSnapTable() {
		return ctWbSnapTable;
	}

	public void setCtWbSnapTable(String ctWbSnapTable) {
		this.ctWbSnapTable = ctWbSnapTable;
	}

	public String getLkTrackerTable() {
		return lkTrackerTable;
	}

	public void setLkTrackerTable(String lkTrackerTable) {
		this.lkTrackerTable = lkTrackerTable;
	}

	public List<CRPlugin> getPlugIns() {
		return plugIns;
	}

	public void setPlugIns(List<CRPlugin> plugIns) {
		this.plugIns = plugIns;
	}

	public List<CRPlugin> getConvRulePlugIns() {
		return convRulePlugIns;
	}

	public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
		this.convRulePlugIns = convRulePlugIns;
	}

	public List<CtLinkSetItemElement> getItems() {
		return items;
	}

	public void setItems(List<CtLinkSetItemElement> items) {
		this.items = items;
	}
}
