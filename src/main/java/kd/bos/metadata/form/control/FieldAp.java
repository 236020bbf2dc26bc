/*
 * Holds the layout settings of one field-editing control and turns them into three outputs: a
 * designer map, a client control map with a nested editor map, and a server-side FieldEdit. The
 * bound entity Field, set through setField, drives all three. createControl calls createEditor,
 * which starts from the field's own editor map and layers on the style, format, mobile, color and
 * attachment options kept here, mostly writing a key only when its value differs from its default.
 * createRuntimeControl asks the field for its server editor and then copies format, date, flex,
 * multi-select and upload settings onto it by editor type. Related-date lookups use the inherited
 * formMetadata without a null check, so it must be present whenever a related date is set.
 */
package kd.bos.metadata.form.control;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.Tips;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ControlAp;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FieldAp extends ControlAp<FieldEdit> {

	private static final Log log = LogFactory.getLog(FieldAp.class);
	/**
	 * Id of the bound entity field; resetEntityItemId rewrites it when entity item ids are
	 * remapped, and setField never changes it.
	 */
	private String fieldId;
	/**
	 * Bound entity field. When null, createRuntimeControl records a build error, and createControl
	 * leaves out the editor, must-input and hyperlink keys.
	 */
	private Field<?> field;
	private LocaleString labelWidth;
	/**
	 * When true, createEditor adds "fu" only if the field's editor map has not already set it, and
	 * createControl emits busyTip only while this is on.
	 */
	private boolean fireUpdEvt;
	private boolean showTitle = true; // 新标签控制属性
	private boolean f7MultipleSelect = true;
	private static final String SHOW_TITLE = "sti";
	private String fieldForeColor;// 字段前景色
	private String fieldBackColor;// 字段背景色
	private String fieldTextAlign;// 字段对齐
	private Map<String, Object> executeActions;// 处理事项
	/**
	 * Only a size other than 12 is written to the editor map, as "fs".
	 */
	private int fieldFontsize = 12;

	private String labelDirection;
	private final static String UNDERLINE = "underline";
	/**
	 * Starts as underline, so createEditor writes "vas" on every control unless this is set blank.
	 */
	private String valueAreaStyle = UNDERLINE;
	/**
	 * -1 means no style. createEditor writes "fieldstyle" only for values above -1, and also
	 * writes "showaslabel" for 1.
	 */
	private int fieldStyle = -1;
	private boolean autoWrap;
	private boolean hyperlink;
	private boolean fullLine;
	private boolean noDisplayScaleZero;
	private String mask;
	private String displayFormatString;
	private String advFormatString;// 默认控制显示mask和displayFormatString
	/**
	 * Zero means unset for the combo and readonly options. The flat style, flat layout and
	 * readonly mode are emitted only for radiooptgroup or checkboxgroup editors.
	 */
	private int comboFlatStyle;
	private int comboFlatLayout;
	private int comboShowStyle;
	private int comboShowType;
	private int readonlyDisplayMode;
	private boolean optionVerticalAlign;
	/**
	 * Read only while optionVerticalAlign is on; null makes createEditor write a column width of
	 * 116px.
	 */
	private LocaleString maxColumnWidth;
	private String defaultShowPicture;
	private boolean sectionMagnifier;
	private Tips ctlTips;

	@SimplePropertyAttribute
	@DefaultValueAttribute("hex")
	public String getColorFormat() {
		return colorFormat;
	}

	public void setColorFormat(String colorFormat) {
		this.colorFormat = colorFormat;
	}

	@SimplePropertyAttribute(name = "ColorPaletteVisible")
	public boolean isColorPaletteVisible() {
		return colorPaletteVisible;
	}

	public void setColorPaletteVisible(boolean colorPaletteVisible) {
		this.colorPaletteVisible = colorPaletteVisible;
	}

	@SimplePropertyAttribute(name = "PresetVisible")
	@DefaultValueAttribute("true")
	public boolean isPresetVisible() {
		return presetVisible;
	}

	public void setPresetVisible(boolean presetVisible) {
		this.presetVisible = presetVisible;
	}

	@SimplePropertyAttribute
	public int getColorDisplayStyle() {
		return colorDisplayStyle;
	}

	public void setColorDisplayStyle(int colorDisplayStyle) {
		this.colorDisplayStyle = colorDisplayStyle;
	}

	@SimplePropertyAttribute(name = "ToolbarItems")
	public Map<String, Object> getToolbarItems() {
		return toolbarItems;
	}

	public void setToolbarItems(Map<String, Object> toolbarItems) {
		this.toolbarItems = toolbarItems;
	}

	@SimplePropertyAttribute(name = "UploadProgressBar")
	public boolean isUploadProgressBar() {
		return uploadProgressBar;
	}

	public void setUploadProgressBar(boolean uploadProgressBar) {
		this.uploadProgressBar = uploadProgressBar;
	}

	@SimplePropertyAttribute
	public LocaleString getBusyTip() {
		return busyTip;
	}

	public void setBusyTip(LocaleString busyTip) {
		this.busyTip = busyTip;
	}

	@SimplePropertyAttribute(name = "ImgShowThumbnail")
	@DefaultValueAttribute("false")
	public boolean isImgShowThumbnail() {
		return imgShowThumbnail;
	}

	public void setImgShowThumbnail(boolean imgShowThumbnail) {
		this.imgShowThumbnail = imgShowThumbnail;
	}

	private static final String ATTACHMENT_FILE_SOURCE = "afs";
	private String attachmentFileSource;
	private String suffixContent;
	private boolean editPreview;
	private boolean colorPaletteVisible;
	/**
	 * hex is the default and is never written; createEditor emits "clf" only for a different
	 * format.
	 */
	private String colorFormat = "hex";
	private int colorDisplayStyle;
	private Map<String, Object> toolbarItems;
	private boolean uploadProgressBar;
	private LocaleString busyTip;
	/**
	 * Only false reaches the editor map, as "prv".
	 */
	private boolean presetVisible = true;
	private String rtlMode;
	private boolean imgShowThumbnail;

	@SimplePropertyAttribute
	@DefaultValueAttribute("clouddrive,album,photo") // 控制附件控件的添加方式
	public String getAttachmentFileSource() {
		// Null is replaced by the three default sources and stored, so later reads and
		// getFileSourceValue see the default string rather than null.
		if (this.attachmentFileSource == null) {
			this.attachmentFileSource = "clouddrive,album,photo";
		}
		return attachmentFileSource;
	}

	public void setAttachmentFileSource(String attachmentFileSource) {
		// Blank input falls back to the same default, so once a setter or getter has run the
		// stored value is never blank.
		this.attachmentFileSource = StringUtils.isNotBlank(attachmentFileSource) ? attachmentFileSource
				: "clouddrive,album,photo";
	}

	// 设置后缀内容
	public void setSuffixContent(String suffixContent) {
		this.suffixContent = suffixContent;
	}

	@SimplePropertyAttribute(name = "SuffixContent")
	public String getSuffixContent() {
		return suffixContent;
	}

	private boolean displayTitle;

	@SimplePropertyAttribute(name = "DisplayTitle")
	@DefaultValueAttribute("false")
	public boolean isDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(boolean displayTitle) {
		this.displayTitle = displayTitle;
	}

	@SimplePropertyAttribute(name = "EditPreview")
	@DefaultValueAttribute("false")
	public boolean isEditPreview() {
		return editPreview;
	}

	public void setEditPreview(boolean editPreview) {
		this.editPreview = editPreview;
	}

	@SimplePropertyAttribute
	public String getMobShowLines() {
		return mobShowLines;
	}

	public void setMobShowLines(String mobShowLines) {
		this.mobShowLines = mobShowLines;
	}

	public FieldAp() {
		// Starts the lock string at submit,audit, the same value declared as the default on
		// getLock.
		this.setLock("submit,audit");
	}

	@SimplePropertyAttribute(name = "SectionMagnifier")
	@DefaultValueAttribute("false")
	public boolean isSectionMagnifier() {
		return sectionMagnifier;
	}

	public void setSectionMagnifier(boolean sectionMagnifier) {
		this.sectionMagnifier = sectionMagnifier;
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@SimplePropertyAttribute
	public String getDefaultShowPicture() {
		return defaultShowPicture;
	}

	public void setDefaultShowPicture(String defaultShowPicture) {
		this.defaultShowPicture = defaultShowPicture;
	}

	@Override
	public FieldEdit buildRuntimeControl() {
		return super.buildRuntimeControl();
	}

	@SimplePropertyAttribute(name = "ComboFlatStyle")
	public int getComboFlatStyle() {
		return comboFlatStyle;
	}

	public void setComboFlatStyle(int comboFlatStyle) {
		this.comboFlatStyle = comboFlatStyle;
	}

	@SimplePropertyAttribute(name = "ComboFlatLayout")
	public int getComboFlatLayout() {
		return comboFlatLayout;
	}

	public void setComboFlatLayout(int flatLayout) {
		this.comboFlatLayout = flatLayout;
	}

	@SimplePropertyAttribute(name = "ReadonlyDisplayMode")
	@DefaultValueAttribute("0")
	public int getReadonlyDisplayMode() {
		return readonlyDisplayMode;
	}

	public void setReadonlyDisplayMode(int readonlyDisplayMode) {
		this.readonlyDisplayMode = readonlyDisplayMode;
	}

	@SimplePropertyAttribute(name = "OptionVerticalAlign")
	public boolean isOptionVerticalAlign() {
		return optionVerticalAlign;
	}

	public void setOptionVerticalAlign(boolean optionVerticalAlign) {
		this.optionVerticalAlign = optionVerticalAlign;
	}

	@SimplePropertyAttribute(name = "MaxColumnWidth")
	public LocaleString getMaxColumnWidth() {
		return maxColumnWidth;
	}

	public void setMaxColumnWidth(LocaleString maxColumnWidth) {
		this.maxColumnWidth = maxColumnWidth;
	}

	@SimplePropertyAttribute
	public int getComboShowStyle() {
		return comboShowStyle;
	}

	public void setComboShowStyle(int comboShowStyle) {
		this.comboShowStyle = comboShowStyle;
	}

	@SimplePropertyAttribute
	public int getComboShowType() {
		return comboShowType;
	}

	public void setComboShowType(int lablelDisplayType) {
		this.comboShowType = lablelDisplayType;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("-1")
	public int getFieldStyle() {
		return fieldStyle;
	}

	public void setFieldStyle(int fieldStyle) {
		this.fieldStyle = fieldStyle;
	}

	@SimplePropertyAttribute(name = "AutoWrap")
	@DefaultValueAttribute("false")
	public boolean isAutoWrap() {
		return autoWrap;
	}

	public void setAutoWrap(boolean autoWrap) {
		this.autoWrap = autoWrap;
	}

	@SimplePropertyAttribute
	public String getLabelDirection() {
		return labelDirection;
	}

	public void setLabelDirection(String labelDirection) {
		this.labelDirection = labelDirection;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(UNDERLINE)
	public String getValueAreaStyle() {
		return valueAreaStyle;
	}

	public void setValueAreaStyle(String valueAreaStyle) {
		this.valueAreaStyle = valueAreaStyle;
	}

	// 标题属性默认大小未12
	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getFieldFontSize() {
		return fieldFontsize;
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("submit,audit")
	public String getLock() {
		return super.getLock();
	}

	public void setFieldFontSize(int fontsize) {
		this.fieldFontsize = fontsize;
	}

	@SimplePropertyAttribute
	public String getFieldForeColor() {
		return fieldForeColor;
	}

	public void setFieldForeColor(String foreColor) {
		this.fieldForeColor = foreColor;
	}

	@SimplePropertyAttribute
	public String getFieldBackColor() {
		return fieldBackColor;
	}

	public void setFieldBackColor(String backColor) {
		this.fieldBackColor = backColor;
	}

	@SimplePropertyAttribute
	public String getFieldTextAlign() {
		return fieldTextAlign;
	}

	public void setFieldTextAlign(String textAlign) {
		this.fieldTextAlign = textAlign;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getExecuteActions() {
		return executeActions;
	}

	public void setExecuteActions(Map<String, Object> executeActions) {
		this.executeActions = executeActions;
	}

	@SimplePropertyAttribute(name = "Hyperlink")
	public boolean isHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}

	private boolean quickAddNew = true;

	@SimplePropertyAttribute(name = "QuickAddNew")
	@DefaultValueAttribute("true")
	public boolean isQuickAddNew() {
		return quickAddNew;
	}

	public void setQuickAddNew(boolean quickAddNew) {
		this.quickAddNew = quickAddNew;
	}

	@SimplePropertyAttribute(name = "NoDisplayScaleZero")
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScale) {
		this.noDisplayScaleZero = noDisplayScale;
	}

	public String getMask() {
		// A blank mask falls back to advFormatString. With mask empty and advFormatString
		// "yyyy-MM-dd" this returns "yyyy-MM-dd"; when both are unset the result is the fallback's
		// own value, possibly null.
		if (StringUtils.isBlank(mask)) {
			return advFormatString;
		}
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getDisplayFormatString() {
		// Same fallback as getMask: a blank display format yields advFormatString instead.
		if (StringUtils.isBlank(displayFormatString)) {
			return advFormatString;
		}
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	/**
	 * Raw accessor bound to the Mask property, so the stored value is the mask alone, without the
	 * advFormatString fallback that getMask applies.
	 */
	@SimplePropertyAttribute(name = "Mask")
	public String getOldMask() {
		return mask;
	}

	public void setOldMask(String mask) {
		this.mask = mask;
	}

	/**
	 * Raw accessor bound to the DisplayFormatString property; it skips the fallback in
	 * getDisplayFormatString.
	 */
	@SimplePropertyAttribute(name = "DisplayFormatString")
	public String getOldDisplayFormatString() {
		return displayFormatString;
	}

	public void setOldDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	@SimplePropertyAttribute(name = "AdvFormatString")
	public String getAdvFormatString() {
		return advFormatString;
	}

	public void setAdvFormatString(String advFormatString) {
		this.advFormatString = advFormatString;
	}

	@SimplePropertyAttribute
	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	@SimplePropertyAttribute
	public LocaleString getLabelWidth() {
		return labelWidth;
	}

	public void setLabelWidth(LocaleString labelWidth) {
		this.labelWidth = labelWidth;
	}

	@SimplePropertyAttribute(name = "FireUpdEvt")
	@DefaultValueAttribute("false")
	public boolean isFireUpdEvt() {
		return fireUpdEvt;
	}

	public void setFireUpdEvt(boolean fireUpdEvt) {
		this.fireUpdEvt = fireUpdEvt;
	}

	@SimplePropertyAttribute(name = "FullLine")
	public boolean isFullLine() {
		return fullLine;
	}

	public void setFullLine(boolean fullLine) {
		this.fullLine = fullLine;
	}

	/**
	 * Nullable flag passed to DateTimeEdit and written to the editor map as isstartdate; it is
	 * only sent out together with a related date in createEditor.
	 */
	Boolean isStart;

	public void setIsStartDate(Boolean value) {
		this.isStart = value;
	}

	@SimplePropertyAttribute
	public Boolean getIsStartDate() {
		return isStart;
	}

	/**
	 * Holds the id of another entity field. createRuntimeControl and createEditor look the field
	 * up by this id and pass on its key, not the id.
	 */
	String relateddate;

	public void setRelatedDate(String value) {
		this.relateddate = value;
	}

	@SimplePropertyAttribute
	public String getRelatedDate() {
		return relateddate;
	}

	private int mobFieldPattern;

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getMobFieldPattern() {
		return mobFieldPattern;
	}

	public void setMobFieldPattern(int mobFieldPattern) {
		this.mobFieldPattern = mobFieldPattern;
	}

	private boolean showCount;

	@SimplePropertyAttribute(name = "ShowCount")
	public boolean isShowCount() {
		return showCount;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	private int dateSelectType;

	@SimplePropertyAttribute
	public int getDateSelectType() {
		return dateSelectType;
	}

	public void setDateSelectType(int dateSelectType) {
		this.dateSelectType = dateSelectType;
	}

	@Override
	protected int getLockValue(String lock) {
		// A lock defined on the bound field replaces this control's own lock string entirely. Only
		// when the field has no lock does the control's lock get the view bit added.
		if (field != null && field.getLock() != null) {
			return super.getLockValue(field.getLock());
		}
		// view锁住控件外观
		return super.getLockValue(lock) | mapLock.get("view");
	}

	@SimplePropertyAttribute(name = "LockViewSelected")
	public boolean isLockViewSelected() {
		return lockViewSelected;
	}

	public void setLockViewSelected(boolean lockViewSelected) {
		this.lockViewSelected = lockViewSelected;
	}

	/**
	 * Empty override, so nothing runs at this hook before a field control's runtime editor is
	 * built.
	 */
	@Override
	public void fireBeforeCreateRuntimeControl() {
	}

	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showLabel) {
		this.showTitle = showLabel;
	}

	@SimplePropertyAttribute(name = "F7MultipleSelect")
	@DefaultValueAttribute("true")
	public boolean isF7MultipleSelect() {
		return f7MultipleSelect;
	}

	public void setF7MultipleSelect(boolean f7MultipleSelect) {
		this.f7MultipleSelect = f7MultipleSelect;
	}

	private boolean lockViewSelected;

	@ComplexPropertyAttribute
	public SelectedDisplayField getSelectedDisplayField() {
		return selectedDisplayField;
	}

	public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
		this.selectedDisplayField = selectedDisplayField;
	}

	private SelectedDisplayField selectedDisplayField;

	public String getControlFieldKey() {
		// Returns the key of the field that controls the bound field, or null when either the
		// bound field or its control field is absent.
		if (this.field != null) {
			Field<?> cfld = this.field.getControlField();
			if (cfld != null) {
				return cfld.getKey();
			}
		}
		return null;
	}

	@Override
	public void resetEntityItemId(Map<String, String> idMap) {
		// Base remapping runs first. The field id is then replaced only if idMap has an entry for
		// it, so unmapped ids stay unchanged.
		super.resetEntityItemId(idMap);
		String newId = idMap.get(getFieldId());
		if (newId != null) {
			setFieldId(newId);
		}
	}

	private boolean openSelector;
	private boolean showAttachmentTips = true;
	private boolean expandMore = false;
	private String uploadButtonPosition = "default";
	private boolean allowCropper = false;
	private String cropperProportion = "0";
	private String mobShowLines;

	@SimplePropertyAttribute(name = "MobFieldOpenSelector")
	public boolean getOpenSelector() {
		return openSelector;
	}

	public void setOpenSelector(boolean openSelector) {
		this.openSelector = openSelector;
	}

	@SimplePropertyAttribute(name = "ShowAttachmentTips")
	@DefaultValueAttribute("true")
	public boolean isShowAttachmentTips() {
		return showAttachmentTips;
	}

	public void setShowAttachmentTips(boolean showAttachmentTips) {
		this.showAttachmentTips = showAttachmentTips;
	}

	@SimplePropertyAttribute(name = "ExpandMore")
	@DefaultValueAttribute("false")
	public boolean isExpandMore() {
		return expandMore;
	}

	public void setExpandMore(boolean expandMore) {
		this.expandMore = expandMore;
	}

	// 上传附件工具条按钮位置
	@SimplePropertyAttribute(name = "UploadButtonPosition")
	@DefaultValueAttribute("default")
	public String getUploadButtonPosition() {
		return uploadButtonPosition;
	}

	public void setUploadButtonPosition(String uploadButtonPosition) {
		this.uploadButtonPosition = uploadButtonPosition;
	}

	@SimplePropertyAttribute(name = "AllowCropper")
	@DefaultValueAttribute("false")
	public boolean isAllowCropper() {
		return allowCropper;
	}

	public void setAllowCropper(boolean allowCropper) {
		this.allowCropper = allowCropper;
	}

	// 设置裁剪比例
	@SimplePropertyAttribute(name = "CropperProportion")
	@DefaultValueAttribute("0")
	public String getCropperProportion() {
		return cropperProportion;
	}

	public void setCropperProportion(String cropperProportion) {
		this.cropperProportion = cropperProportion;
	}

	@SimplePropertyAttribute(name = "RTLMode")
	public String getRtlMode() {
		return rtlMode;
	}

	public void setRtlMode(String rtlMode) {
		this.rtlMode = rtlMode;
	}

	@Override
	public FieldEdit createRuntimeControl() {
		if (this.field != null) {
			// The bound field chooses the concrete editor class; the branches below copy only the
			// settings that each matching editor type accepts.
			FieldEdit fieldEdit = this.field.buildServerEditor();
			fieldEdit.setDisplayName(getName());
			if (fieldEdit instanceof DateTimeEdit) {
				DateTimeEdit dateTimeEdit = (DateTimeEdit) fieldEdit;
				// Uses the fallback-aware getters, so a blank format or mask is replaced by
				// advFormatString here.
				dateTimeEdit.setDisplayFormatString(getDisplayFormatString());
				dateTimeEdit.setMask(getMask());
				dateTimeEdit.setIsStartDate(getIsStartDate());
				if (StringUtils.isNotBlank(getRelatedDate())) {
					// The stored related date is a field id; it is resolved to that field's key
					// through the entity metadata, so a field with this id must exist there.
					String field = formMetadata.getEntityMetadata().getFieldById(getRelatedDate()).getKey();
					dateTimeEdit.setRelatedDate(field);
				}
			} else if (fieldEdit instanceof BasedataEdit) {
				((BasedataEdit) fieldEdit).setF7MultipleSelect(isF7MultipleSelect());
				if (this.formMetadata != null) {
					// 查找绑定到该控件的第一个弹性域字段
					String fexiaokey = this.getKey().toLowerCase() + ".child";
					Map<String, List<String>> map = this.formMetadata.getBinderMap();
					List<String> fields = map.get(fexiaokey);
					if (fields != null) {
						for (String key : fields) {
							Field<?> fld = this.formMetadata.getEntityMetadata().getFieldByKey(key);
							if (fld instanceof FlexField) {
								((BasedataEdit) fieldEdit).setFlexKey(key);
								break;
							}
						}
					}
				}
				// Only reached for editors that are also BasedataEdit, since this check sits
				// inside that branch.
				if (fieldEdit instanceof MulBasedataEdit) {
					((MulBasedataEdit) fieldEdit).setSelectedDisplayField(getSelectedDisplayField());
				}
				try {
					// The attachment editor class is loaded by name and its setter found by
					// reflection, and only for editors in the BasedataEdit branch.
					// getDeclaredMethod searches only the editor's runtime class, not its
					// superclasses.
					Class<?> clazz = Class.forName("kd.bos.form.field.AttachmentEdit");
					if (clazz.isAssignableFrom(fieldEdit.getClass())) {
						Method declaredMethod = fieldEdit.getClass().getDeclaredMethod("setUploadProgressBar",
								boolean.class);
						declaredMethod.invoke(fieldEdit, this.isUploadProgressBar());
					}

				} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
						| ClassNotFoundException e) {
					// Any reflection failure is logged, and the editor is still returned without
					// the progress-bar setting.
					log.error("set attachment uploadProgressBar error", e);
				}

			} else if (fieldEdit instanceof DateRangeEdit) {
				DateRangeEdit dateTimeEdit = (DateRangeEdit) fieldEdit;
				// Date-range editors receive advFormatString as stored, without the mask or
				// display-format logic used for DateTimeEdit.
				dateTimeEdit.setAdvFormatString(getAdvFormatString());
			}

			return fieldEdit;
		} else {
			// Without a bound field, a LEVEL_ERROR build error naming this control is recorded and an
			// empty FieldEdit is returned, so callers still get a non-null control.
			this.addBuildError(ErrorInfo.LEVEL_ERROR, this.getKey(),
					String.format(ResManager.loadKDString("未找到%s绑定的实体字段，请删除字段编辑控件后重新添加。",
							"FieldAp_2", "bos-metadata", new Object[0]),
							this.getName().toString()));
			return new FieldEdit();
		}
	}

	@Override
	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = super.createDesignerControl();
		if (this.field != null) {
			// Gives the designer the bound field's simple class name as FieldType; the key is left
			// out when no field is bound.
			ctl.put("FieldType", this.field.getClass().getSimpleName());
		}
		return ctl;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "fieldcon");
		ctl.put("caption", this.getName());
		if (this.getLabelWidth() != null) {
			ctl.put("lw", this.getLabelWidth());
		}
		if (this.isFullLine()) {
			ctl.put("fullLine", true);
		}
		if (this.isAllowCropper()) {
			ctl.put("allowCropper", true);
		}
		if (this.isDisplayTitle()) {
			ctl.put("displayTitle", true);
		}
		if (this.isEditPreview()) {
			ctl.put("editPreview", this.isEditPreview());
		}
		// 新控件是否展现标签控制属性
		ctl.put(SHOW_TITLE, this.isShowTitle());

		if (this.field != null) {
			// createEditor dereferences the field, so the nested editor map is built only inside
			// this null check.
			ctl.put("item", this.createEditor());
			if (this.field.isMustInput()) {
				// Must-input is flagged on the client only when it is unconditional; a field with
				// any must-input condition gets no "mi" key.
				if (CollectionUtils.isEmpty(this.field.getMustInputCondition())) {
					ctl.put("mi", this.field.isMustInput());
				}
			}
			if (this.isHyperlink()) {
				ctl.put("ln", true);
			}
		}
		if (this.getCtlTips() != null) {
			ctl.put("tips", this.getCtlTips());
		}
		// 裁剪比例
		if (this.getCropperProportion() != null && this.isAllowCropper()) {
			ctl.put("cropperProportion", this.getCropperProportion());
		}

		// 图片附件是否展示缩略图
		if (this.isImgShowThumbnail()) {
			ctl.put("istn", this.isImgShowThumbnail());
		}

		// 兼容旧数据，自由控制是否启动云之家，相册，拍照
		if (getField() instanceof IAttachmentField) {
			// Only attachment fields get the source bitmask. With the default sources clouddrive,
			// album and photo it is 1 + 2 + 4 = 7.
			ctl.put(ATTACHMENT_FILE_SOURCE, this.getFileSourceValue());
		}
		// 附件展开多选
		ctl.put("emo", isExpandMore());
		// 是否展示导航tips
		ctl.put("sat", isShowAttachmentTips());
		// 上传附件工具条按钮位置
		ctl.put("btnpos", getUploadButtonPosition());
		// 是否启用放大镜
		ctl.put("sem", isSectionMagnifier());
		// 设置上传时 遮罩层的提示信息
		if (isFireUpdEvt() && getBusyTip() != null) {
			// Sent only while fireUpdEvt is on, because the tip belongs to the mask shown during
			// an update upload.
			ctl.put("busyTip", getBusyTip());
		}

		// Only the value "ltr" is sent as rtlmode; any other setting leaves the key out.
		if ("ltr".equals(getRtlMode())) {
			ctl.put("rtlmode", getRtlMode());
		}

		return ctl;
	}

	/**
	 * Turns the comma list of attachment sources into a bitmask. Each known name maps to a
	 * distinct power of two, names absent from the string are removed, and the rest are summed.
	 * For example, "album,localfile" keeps album 2 and localfile 8, giving 10. Matching is by
	 * substring containment, and a string with no known name falls back to 7.
	 */
	private int getFileSourceValue() {
		if (StringUtils.isBlank(this.getAttachmentFileSource())) {
			return 7;
		}
		Map<String, Integer> mapFileSource = new HashMap<>(5);
		mapFileSource.put("clouddrive", 1);
		mapFileSource.put("album", 2);
		mapFileSource.put("photo", 4);
		mapFileSource.put("localfile", 8);
		mapFileSource.put("recordvideo", 16);

		// Removing through the iterator keeps the key-set walk valid while unmatched names are
		// dropped from the map.
		Iterator<String> it = mapFileSource.keySet().iterator();
		while (it.hasNext()) {
			if (!this.getAttachmentFileSource().contains(it.next())) {
				it.remove();
			}
		}
		// 有来源,则计算最终的值
		if (mapFileSource.size() > 0) {
			int v = 0;
			Collection<Integer> values = mapFileSource.values();
			Iterator<Integer> it1 = values.iterator();
			while (it1.hasNext()) {
				v += it1.next();
			}

			return v;
		}
		return 7;
	}

	/**
	 * Starts from the bound field's own editor map and then adds this control's overrides; the
	 * field must be non-null, as createControl ensures. Most keys are added only when their value
	 * differs from the default, so a plain control adds little beyond the field's map.
	 */
	protected Map<String, Object> createEditor() {
		Map<String, Object> editor = this.field.createEditor(this.formMetadata);
		// A "fu" value already set by the field wins; this only fills it in when it is missing and
		// the flag is on.
		if (!editor.containsKey("fu") && fireUpdEvt) {
			editor.put("fu", fireUpdEvt);
		}
		if (fieldFontsize != 12) {
			editor.put("fs", fieldFontsize);
		}
		if (StringUtils.isNotBlank(fieldForeColor)) {
			editor.put("fc", fieldForeColor);
		}
		if (StringUtils.isNotBlank(fieldBackColor)) {
			editor.put("bc", fieldBackColor);
		}
		if (StringUtils.isNotBlank(fieldTextAlign)) {
			editor.put("text-align", fieldTextAlign);
		}
		if (this.getExecuteActions() != null) {
			editor.put("executeActions", this.getExecuteActions());
		}
		if (StringUtils.isNotBlank(labelDirection)) {
			editor.put("lDir", labelDirection);
		}
		if (StringUtils.isNotBlank(this.getValueAreaStyle())) {
			editor.put("vas", this.getValueAreaStyle());
		}
		if (StringUtils.isNotBlank(this.getRadius())) {
			editor.put("rd", this.getRadius());
		}
		if (this.isNoDisplayScaleZero()) {
			editor.put("sz", this.isNoDisplayScaleZero());
		}
		// 输出的 displayFormatString
		if (StringUtils.isNotBlank(this.getOldDisplayFormatString())) {
			editor.put("df", this.getOldDisplayFormatString());

		}
		if (StringUtils.isNotBlank(this.getOldMask())) {
			editor.put("mask", this.getOldMask());
		}
		// advFormatString fills df for decimals, or mask for date, date-range and time fields,
		// only when no value is already there. A DecimalField with a blank df and advFormatString
		// "#,##0.00" gets df "#,##0.00", while a non-blank df keeps its own value. Other field
		// types ignore it here.
		if (StringUtils.isNotBlank(advFormatString)) {
			if (field instanceof DecimalField) {
				editor.putIfAbsent("df", advFormatString);
			} else if (field instanceof DateTimeField || field instanceof DateRangeField
					|| field instanceof TimeField) {
				editor.putIfAbsent("mask", advFormatString);
			}

		}
		if (StringUtils.isNotBlank(this.getRelatedDate())) {
			editor.put("isstartdate", this.getIsStartDate());
			// Resolves the related-date field id to its key through formMetadata, as
			// createRuntimeControl does.
			String field = formMetadata.getEntityMetadata().getFieldById(getRelatedDate()).getKey();
			editor.put("relateddate", field);
		}
		// fieldStyle 1 writes both showaslabel and fieldstyle. A value of 0 writes only fieldstyle
		// 0, and the default -1 writes neither.
		if (this.getFieldStyle() == 1) {
			editor.put("showaslabel", true);
		}
		if (this.isAutoWrap()) {
			editor.put("aw", true);
		}
		if (this.getFieldStyle() > -1) {
			editor.put("fieldstyle", this.getFieldStyle());
		}
		if (this.getComboShowStyle() != 0) {
			editor.put("showStyle", this.getComboShowStyle());
		}
		if (this.getComboShowType() != 0) {
			editor.put("showtype", this.getComboShowType());
		}
		// The flat-style, flat-layout and readonly-mode keys apply only when the editor map
		// reports a radio option group or checkbox group type.
		if ("radiooptgroup".equals(editor.get("type")) || "checkboxgroup".equals(editor.get("type"))) {
			if (this.getComboFlatStyle() != 0) {
				editor.put("flst", this.getComboFlatStyle());
			}
			if (this.getComboFlatLayout() != 0) {
				editor.put("fllt", this.getComboFlatLayout());
			}
			if (this.getReadonlyDisplayMode() != 0) {
				editor.put("rdm", this.getReadonlyDisplayMode());
			}
		}
		if (this.isOptionVerticalAlign()) {
			editor.put("ova", this.isOptionVerticalAlign());
			// 116px is the column width used when vertical alignment is on but no maximum width
			// was given.
			if (this.getMaxColumnWidth() == null) {
				editor.put("mcw", "116px");
			} else {
				editor.put("mcw", this.getMaxColumnWidth().getLocaleValue());
			}
		}

		if (StringUtils.isNotBlank(defaultShowPicture)) {
			editor.put("defaultpic", this.defaultShowPicture);
		}
		// 基础资料根据类型快速创建
		if (!this.isQuickAddNew() || field instanceof BillTypeField) {
			editor.put("qan", false);
		}
		// 移动端时间类型
		if (this.getDateSelectType() > 0) {
			editor.put("dateSelectType", this.getDateSelectType());
		}
		// 移动端校验类型
		if (this.getMobFieldPattern() > 0) {
			editor.put("mfp", this.getMobFieldPattern());
		}
		// 基础资料是否显示数量
		if (this.isShowCount()) {
			editor.put("showCount", this.isShowCount());
		}
		// 基础资料是否锁定已选中数据
		if (this.isLockViewSelected()) {
			editor.put("lockViewSelected", this.isLockViewSelected());
		}
		// 移动端引用面板
		if (this.getOpenSelector()) {
			editor.put("ops", this.getOpenSelector());
		}

		// 移动端显示行数
		if (field instanceof TextAreaField) {
			editor.put("msl", this.getMobShowLines());
		}
		// 上传附件工具条
		if (!CollectionUtils.isEmpty(getToolbarItems())) {
			editor.put("toolbarItems", this.getToolbarItems());
		}
		// 设置后缀内容
		if ((field instanceof TextField || field instanceof BigIntField || field instanceof IntegerField
				|| field instanceof DecimalField) && StringUtils.isNotEmpty(this.getSuffixContent())) {
			editor.put("suffixContent", this.getSuffixContent());
		}

		// ln goes into the editor map here as well as into the control map in createControl.
		if (this.isHyperlink()) {
			editor.put("ln", true);
		}
		if (this.getColorDisplayStyle() != 0) {
			editor.put("cds", this.getColorDisplayStyle());
		}

		// 颜色格式
		if (!"hex".equals(getColorFormat())) {
			editor.put("clf", this.getColorFormat());
		}

		// 是否显示调色板
		if (this.isColorPaletteVisible()) {
			editor.put("cpv", this.isColorPaletteVisible());
		}
		// 是否显示预设颜色
		if (!this.isPresetVisible()) {
			editor.put("prv", this.isPresetVisible());
		}
		// 上传进度条
		if (this.isUploadProgressBar()) {
			editor.put("upb", this.isUploadProgressBar());
		}
		return editor;
	}

	/* setter and getter... */
	public void setField(Field<?> field) {
		// Binds the entity field that drives editor creation and lock lookup; fieldId is not
		// touched here.
		this.field = field;
	}

	public Field<?> getField() {
		return this.field;
	}
}
