/*
 * Holds the design-time settings of a field shown as a column in an entry grid and turns them into
 * three outputs: a runtime FieldEdit, a client control map and a one-column definition.
 * createRuntimeControl copies the summary, voucher-editor and split settings onto the editor, each
 * only when the editor's concrete class supports it. createControl adds the width and the
 * update-event flag to the inherited map. createColumns builds a map with short keys and leaves
 * out most keys whose values equal their defaults.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格控件输入框类型
 */
@SdkPublic
public class EntryFieldAp extends FieldAp {

    /**
     * The text-align value that createColumns treats as needing no text-align key.
     */
    private static final String DEFAULT = "default";

    /** 合计方式，0 不合计 */
    private int summary;

    /**
     * 执行的Actions
     */
    private Map<String, Object> executeActions;

    /**
     * 是否启动凭证类型输入框
     */
    private boolean voucherEditor;

    /**
     * 锁定列
     */
    private boolean freeze;

    /**
     * 数据来源
     */
    private String dataSourceField;
    
    /**
     * 设置是否触发值更新事件
     */
    private boolean fireUpdEvt = true;
    
    /**
     * 序列字段（oql连接字段）纵向字段title在报表控件中使用的别名存储字段
     */
    private String oTitleReport;
    
    /**
     * 同上，横向
     */
    private String xTitleReport;
    
    /**
     * 指定复选框/单选框显示的一种，默认不指定，将和checkbox/radiogroup保持一致，满足report字段处理
     */
    private int checkBoxReportShowStyle;
    
    /**
     * 隐藏字段标题
     */
    private boolean hideFieldTitle;
    
    /**
     * 表头单元格背景色
     */
    private String tableHeaderCellBackColor;
    
    /**
     * Passed to DecimalEdit editors at runtime, and written to the column as sum only when it is
     * non-zero.
     */
    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    /**
     * @return 执行Actions
     */
    @Override
    @SimplePropertyAttribute
    public Map<String, Object> getExecuteActions() {
        return executeActions;
    }

    /**
     * @param executeActions
     *            执行的Actions
     */
    @Override
    public void setExecuteActions(Map<String, Object> executeActions) {
        this.executeActions = executeActions;
    }

    /**
     * 是否启用凭证类型输入框
     */
    @SimplePropertyAttribute(name = "VoucherEditor")
    public boolean isVoucherEditor() {
        return voucherEditor;
    }

    public void setVoucherEditor(boolean isVoucherEditor) {
        this.voucherEditor = isVoucherEditor;
    }

    /**
     * 是否锁定列显示
     */
    @SimplePropertyAttribute(name = "Freeze")
    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean isFreeze) {
        this.freeze = isFreeze;
    }

    /**
     * 数据来源字段
     */
    @SimplePropertyAttribute(name = "DataSourceField")
    public String getDataSourceField() {
        return dataSourceField;
    }

    public void setDataSourceField(String dataSourceField) {
        this.dataSourceField = dataSourceField;
    }

    /**
     * 是否触发更新事件
     */
    @Override
    @SimplePropertyAttribute(name = "FireUpdEvt")
    @DefaultValueAttribute("true")
    public boolean isFireUpdEvt() {
        // Defaults to true: createControl always sends it as fu, while createColumns writes fu
        // only when it is false.
        return fireUpdEvt;
    }

    @Override
    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }
    
    /**
     * 是否隐藏字段标题
     */
    @SimplePropertyAttribute(name = "HideFieldTitle")
    public boolean isHideFieldTitle() {
		return hideFieldTitle;
	}

	public void setHideFieldTitle(boolean isHideFieldTitle) {
		this.hideFieldTitle = isHideFieldTitle;
	}

	/**
     * report字段标题别名
     * @return oTitleReport
     */
    @SimplePropertyAttribute
    public String getOTitleReport() {
        return oTitleReport;
    }

    public void setOTitleReport(String oTitleReport) {
        this.oTitleReport = oTitleReport;
    }

    /**
     * report字段标题别名
     * @return xTitleReport
     */
    @SimplePropertyAttribute
    public String getXTitleReport() {
        return xTitleReport;
    }

    public void setXTitleReport(String xTitleReport) {
        this.xTitleReport = xTitleReport;
    }

    /**
     * report，指定复选框checkbox或者单选框显示样式
     * @return checkBoxReportShowStyle
     */
    @SimplePropertyAttribute
    public int getCheckBoxReportShowStyle() {
        return checkBoxReportShowStyle;
    }

    public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
        this.checkBoxReportShowStyle = checkBoxReportShowStyle;
    }
    
    // flex 是否需要拆分字段显示
    private boolean isNeedSplit = false;
    
    /**
     * Copied onto FlexEdit editors by createRuntimeControl and ignored for every other editor
     * type.
     */
    @SimplePropertyAttribute(name = "NeedSplit")
    @DefaultValueAttribute("false")
    public boolean isNeedSplit() {
		return isNeedSplit;
	}

	public void setNeedSplit(boolean isNeedSplit) {
		this.isNeedSplit = isNeedSplit;
	}

	/**
	 * When true, createColumns adds headerCheckbox to the column; when false, it adds nothing.
	 */
	private boolean showHeaderCheckbox = false;
    
	/**
	 * Stored as text, with the annotation default matching the initializer; none of the builders
	 * in this class read it.
	 */
	private String flexMaxShow = "40";// flex最多展示的选中项
    
    @SimplePropertyAttribute(name = "ShowHeaderCheckbox")
    public boolean isShowHeaderCheckbox() {
        return showHeaderCheckbox;
    }
    
    public void setShowHeaderCheckbox(boolean showHeaderCheckbox) {
        this.showHeaderCheckbox = showHeaderCheckbox;
    }
    
    @SimplePropertyAttribute(name = "FlexMaxShow")
    @DefaultValueAttribute("40")
	public String getFlexMaxShow() {
		return flexMaxShow;
	}

	public void setFlexMaxShow(String flexMaxShow) {
		this.flexMaxShow = flexMaxShow;
	}
	
	/**
	 * True by default; createRuntimeControl forwards it to a FlexEdit only after it has been set
	 * to false, so otherwise the editor keeps its own default.
	 */
	private boolean defaultSplit = true;

	@SimplePropertyAttribute(name = "DefaultSplit")
	@DefaultValueAttribute("true")
	public boolean isDefaultSplit() {
		return defaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		this.defaultSplit = defaultSplit;
	}

	/**
	 * Sent as thcb by createColumns only when it is not blank.
	 */
	@Override
	@SimplePropertyAttribute(name = "TableHeaderCellBackColor")
	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	@Override
	public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
		this.tableHeaderCellBackColor = tableHeaderCellBackColor;
	}
	
	/**
	 * These four display settings reach the column only when the field is a DecimalField, and each
	 * one only when it differs from zero, false or empty.
	 */
	private int decimalShowType;
	private boolean isShowPercent;
	private int progressBarDecimalPlaces;
	private List<Map<String, Object>> progressBarColor;

	/**
	 * 数值展示类型
	 */
	@SimplePropertyAttribute(name = "DecimalShowType")
	public int getDecimalShowType() {
		return decimalShowType;
	}

	public void setDecimalShowType(int decimalShowType) {
		this.decimalShowType = decimalShowType;
	}

	/**
	 * 是否显示百分号
	 */
	@SimplePropertyAttribute(name = "IsShowPercent")
	public boolean isShowPercent() {
		return isShowPercent;
	}

	public void setShowPercent(boolean showPercent) {
		isShowPercent = showPercent;
	}

	/**
	 * 进度条配置-展示百分比的小数位数
	 */
	@SimplePropertyAttribute(name = "ProgressBarDecimalPlaces")
	public int getProgressBarDecimalPlaces() {
		return progressBarDecimalPlaces;
	}

	public void setProgressBarDecimalPlaces(int progressBarDecimalPlaces) {
		this.progressBarDecimalPlaces = progressBarDecimalPlaces;
	}

	/**
	 * 进度条配置-颜色的设置
	 */
	@SimplePropertyAttribute(name = "ProgressBarColor")
	public List<Map<String, Object>> getProgressBarColor() {
		return progressBarColor;
	}

	public void setProgressBarColor(List<Map<String, Object>> progressBarColor) {
		this.progressBarColor = progressBarColor;
	}

	/**
	 * 是否需要下展展示基础字段
	 */
	private boolean expandBaseProp = false;

	/**
	 * Kept as metadata only; none of the builders below read it.
	 */
	@SimplePropertyAttribute(name = "ExpandBaseProp")
	@DefaultValueAttribute("false")
	public boolean isExpandBaseProp() {
		return expandBaseProp;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}

	/**
	 * 创建表格输入类控件
	 */
	@Override
	public FieldEdit createRuntimeControl() {
		// Starts from the inherited editor and applies only the settings its concrete class
		// understands; an editor of any other type is returned unchanged.
		FieldEdit fieldEdit = super.createRuntimeControl();
		if (fieldEdit instanceof DecimalEdit) {
			((DecimalEdit) fieldEdit).setSummary(summary);
		}
		// The voucher flag is copied only when it is true, so a false value never calls
		// setVoucherEditor.
		if (fieldEdit instanceof AmountEdit && isVoucherEditor()) {
			((AmountEdit) fieldEdit).setVoucherEditor(isVoucherEditor());
		}
		if (fieldEdit instanceof FlexEdit) {
			((FlexEdit) fieldEdit).setNeedSplit(isNeedSplit());
			// Worked case: defaultSplit true means setDefaultSplit is not called; defaultSplit
			// false leads to setDefaultSplit(false).
			if(isDefaultSplit() != true){
				((FlexEdit) fieldEdit).setDefaultSplit(isDefaultSplit());
			}
		}
		return fieldEdit;
	}

	/**
	 * 创建表格控件的修改配置
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// The width is added only when it is set, but fu is always added, holding either true or
		// false.
		if (getWidth() != null) {
			ctl.put("w", getWidth());
		}
		ctl.put("fu", fireUpdEvt);

		return ctl;
	}

	/**
	 * 创建表格列
	 */
	public List<Object> createColumns() {
		Map<String, Object> col = new HashMap<>(16);
		if (getField() != null) {
			// A column without a bound field gets no dataIndex here and no editor later.
			col.put("dataIndex", getKey().toLowerCase());
		}
		if (getField() instanceof PriceField) {
			// Columns bound to a price field always carry roundMethod "1".
			col.put("roundMethod", "1");
		}
		col.put("header", getName());
		if (getWidth() != null) {
			col.put("w", getWidth());
		}
		// Alignment is written unless it equals "default"; a null alignment is still written as
		// null, because only that literal is compared.
		if (!DEFAULT.equals(getTextAlign())) {
			col.put("text-align", getTextAlign());
		}
		if (getSummary() != 0) {
			col.put("sum", getSummary());
		}
		if (isHyperlink()) {
			col.put("ln", true);
		}
		if (isVoucherEditor()) {
			col.put("isVoucherEditor", true);
		}
		// The lock setting is converted to an int and always written as l.
		int lo = getLockValue(getLock());
		col.put("l", lo);

		// Invisible columns force vi to 0, whatever getVisibleValue would return.
		if (isInvisible())
			col.put("vi", 0);
		else
			col.put("vi", getVisibleValue());

		int showDevicesValue = getShowDevicesValue(getShowDevices());
		// A value of 3 is left out; any other device value is written as sds.
		if (showDevicesValue != 3) {
			col.put("sds", showDevicesValue);
		}

		// A font size of 12 is left out; for example, 14 adds fs=14.
		if (getFontSize() != 12) {
			col.put("fs", getFontSize());
		}
		if (StringUtils.isNotBlank(getForeColor())) {
			col.put("fc", getForeColor());
		}
		if (StringUtils.isNotBlank(getBackColor())) {
			col.put("bc", getBackColor());
		}
		// The editor map from createEditor is nested under the editor key, only for bound fields.
		if (getField() != null) {
			Map<String, Object> ctl = createEditor();
			col.put("editor", ctl);
		}

		if (getCtlTips() != null) {
			col.put("tips", getCtlTips());
		}

		// Unlike createControl, the column carries fu only when it is false.
		if (!isFireUpdEvt()) {
			col.put("fu", fireUpdEvt);
		}

		// hft is written only when the title is hidden, so its value is always true.
		if (isHideFieldTitle()) {
			col.put("hft", hideFieldTitle);
		}
		
		if (isShowHeaderCheckbox()) {
            col.put("headerCheckbox", true);
        }
		
		if(StringUtils.isNotBlank(getTableHeaderCellBackColor())) {
		    col.put("thcb", getTableHeaderCellBackColor());
		}

		// A null or empty progress-bar color list is skipped, as is a zero decimal show type or a
		// zero number of decimal places.
		if (getField() instanceof DecimalField) {
			if (getDecimalShowType() != 0) {
				col.put("decimalst", getDecimalShowType());
			}

			if (getProgressBarColor() != null && getProgressBarColor().size() != 0) {
				col.put("pbc", getProgressBarColor());
			}

			if (isShowPercent()) {
				col.put("isp", isShowPercent());
			}

			if (getProgressBarDecimalPlaces() != 0) {
				col.put("pbdp", getProgressBarDecimalPlaces());
			}
		}

		// Returns a new single-element list holding just this column.
		List<Object> cols = new ArrayList<>();
		cols.add(col);
		return cols;
	}
}
