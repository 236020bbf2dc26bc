// Stand-in for the platform's runtime link setting of a bill: tracker and write-back snapshot tables, conversion plug-ins and link items.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

public class LinkSetElement {
	private String trackerTable;
	private String wbSnapTable;
	private List<CRPlugin> plugIns = new ArrayList<>();
	private List<CRPlugin> convRulePlugIns = new ArrayList<>();
	private List<LinkSetItemElement> items = new ArrayList<>();

	public String getTrackerTable() {
		return trackerTable;
	}

	public void setTrackerTable(String trackerTable) {
		this.trackerTable = trackerTable;
	}

	public String getWbSnapTable() {
		return wbSnapTable;
	}

	public void setWbSnapTable(String wbSnapTable) {
		this.wbSnapTable = wbSnapTable;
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

	public List<LinkSetItemElement> getItems() {
		return items;
	}

	public void setItems(List<LinkSetItemElement> items) {
		this.items = items;
	}
}
