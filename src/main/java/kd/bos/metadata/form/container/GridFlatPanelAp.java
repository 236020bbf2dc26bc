/*
 * Serializes a flex panel as a tiled view whose outline is the row sequence plus one summary
 * field, and it lists only visible children. Each instance records its construction time so that a
 * comparator can order panels newest first.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.collap.FieldId;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 宫格容器
 *
 */
@KSObject(name = "GridFlatPanelAp")
@SdkPublic
public class GridFlatPanelAp extends FlexPanelAp {

	private List<FieldId> flatSummaryField = new ArrayList<>();

	/**
	 * Taken from System.nanoTime, whose values are comparable only within one JVM. Because the
	 * field is transient, Java serialization does not carry it.
	 */
	private transient long createInsTime = 0;

	public GridFlatPanelAp() {
		this.createInsTime = System.nanoTime();
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "tiledView");
		String summaryField = "";
		// Only the first summary field counts. With the fields amount and qty the outline is seq
		// and amount; with no fields, or a null list, it is seq and an empty string.
		if (getFlatSummaryField() != null && getFlatSummaryField().size() > 0) {
			summaryField = getFlatSummaryField().get(0).getKey();
		}
		String outlineField[] = new String[] { "seq", summaryField };
		ctl.put("outlineField", outlineField);
		return ctl;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FieldId.class, name = "FlatSummaryField")
	public List<FieldId> getFlatSummaryField() {
		return flatSummaryField;
	}

	public void setFlatSummaryField(List<FieldId> flatSummaryField) {
		this.flatSummaryField = flatSummaryField;
	}

	@Override
	protected void createChildControls(Map<String, Object> ctl) {
		// The items key is always written, even as an empty list when every child is hidden or has
		// visible value 0.
		ctl.put("items", createItems());
	}

	private List<Object> createItems() {
		List<Object> cols = new ArrayList<>();
		for (int i = 0; i < getItems().size(); i++) {
			ControlAp<?> item = getItems().get(i);

			if (item.getVisibleValue() == 0 || item.isHidden()) {
				continue;
			}

			cols.add(item.createControl());
		}
		return cols;
	}

	public static Comparator<GridFlatPanelAp> getPriorityComparator() {
		// Compares b before a, so the instance constructed later sorts first.
		return (a, b) -> Long.compare(b.createInsTime, a.createInsTime);
	}

}
