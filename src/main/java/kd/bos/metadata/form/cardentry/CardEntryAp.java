/*
 * Defines a card-style entry control. It serializes its flags, entry id and children into the map
 * sent to the client, and it creates a CardEntry at runtime. After the parent builds the runtime
 * children, it adds an editor for the background image field chosen on a card row. It finds that
 * field by walking view items down to row items and resolving the row's field id through
 * formMetadata.
 */
package kd.bos.metadata.form.cardentry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 *	卡片组件定义，继承自分录表
 *
 */
@SdkPublic
public class CardEntryAp extends EntryAp {

	@Override
	public EntryGrid createRuntimeControl() {
		return new CardEntry();
	}

	private boolean showHeaderLine = false;// 是否显示分录头线

	@SimplePropertyAttribute(name = "ShowHeaderLine")
	@kd.bos.dataentity.entity.DefaultValueAttribute("false")
	public boolean isShowHeaderLine() {
		return showHeaderLine;
	}

	public void setShowHeaderLine(boolean showHeaderLine) {
		this.showHeaderLine = showHeaderLine;
	}

	private boolean totalLineNumber = false;// 是否合计分录数量

	@SimplePropertyAttribute(name = "TotalLineNumber")
	@kd.bos.dataentity.entity.DefaultValueAttribute("false")
	public boolean isTotalLineNumber() {
		return totalLineNumber;
	}

	public void setTotalLineNumber(boolean totalLineNumber) {
		this.totalLineNumber = totalLineNumber;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Replaces any type the parent map already holds.
		ctl.put("type", "advgrid");
		// The flags and entryId are put only when true or non-empty, so their defaults leave the
		// keys absent.
		if (isShowHeaderLine()) {
			ctl.put("showHeaderLine", isShowHeaderLine());
		}
		if (isTotalLineNumber()) {
			ctl.put("totalLineNumber", isTotalLineNumber());
		}
		if(StringUtils.isNotEmpty(this.getEntryId())) {
			ctl.put("entryId", this.getEntryId());
		}
		return ctl;

	}

	@Override
	protected void createChildControls(Map<String, Object> ctl) {
		// Unlike the parent, every item is serialized with no visibility check, and the items key
		// is omitted when there are no items.
		List<Map<String, Object>> items = new ArrayList<>(10);
		for (ControlAp<?> ctlAp : getItems()) {
			items.add(ctlAp.createControl());
		}

		if (items.size() > 0) {
			ctl.put("items", items);
		}

	}

	@Override
	protected void buildRuntimeChildControls(Container ctl) {
		super.buildRuntimeChildControls(ctl);
		// 背景图片字段未配置编辑器时，补充上
		List<Control> items = ctl.getItems();
		// Runs after the parent has built the children, so the check below sees every editor
		// already present.
		addBKImgField(items);
	}

	private void addBKImgField(List<Control> items) {
		Field<?> imgField = getBKImgField();
		if (imgField != null) {
			// Collects the keys of the existing field editors. An editor for the image field is
			// built and appended only when none of them matches, so it is never duplicated.
			Set<String> fields = new HashSet<>();
			for (Control c : items) {
				if (c instanceof FieldEdit) {
					fields.add(((FieldEdit) c).getFieldKey());
				}
			}
			if (!fields.contains(imgField.getKey())) {
				FieldEdit edit = imgField.buildServerEditor();
				edit.setKey(imgField.getKey());
				items.add(edit);
			}
		}
	}

	private Field<?> getBKImgField() {
		for (ControlAp<?> controlAp : this.getItems()) {
			// Only the first CardEntryRowAp inside a CardEntryViewAp decides the result. When
			// formMetadata is null the loop falls through to null and no editor is added.
			if (controlAp instanceof CardEntryViewAp) {
				for (ControlAp<?> childAp : ((CardEntryViewAp) controlAp).getItems()) {
					if (childAp instanceof CardEntryRowAp) {
						String fieldId = ((CardEntryRowAp) childAp).getBKImgFieldId();
						if (formMetadata != null) {
							return formMetadata.getEntityMetadata().getFieldById(fieldId);
						}
					}
				}
			}
		}
		return null;
	}

}
