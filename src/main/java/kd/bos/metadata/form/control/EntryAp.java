/*
 * Holds the design-time settings of an entry grid and turns them into two outputs. createControl
 * and createChildControls build the map of front-end configuration. createRuntimeControl picks a
 * runtime grid class by entry type, and setRuntimeSimpleProperties fills it in. Most members are
 * getter/setter pairs that only those builders read, and many keys are written only when they
 * differ from their defaults. Entry-dependent keys and runtime properties need setEntry to have
 * been called first. With flat-panel display on, the visible GridFlatPanelAp children are either
 * emitted one by one or merged into a single view, and that merge edits the first panel's item
 * tree in place.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.form.control.grid.InstantSync;
import kd.bos.metadata.entity.EmbedSubEntryEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.ITreeEntryEntity;
import kd.bos.metadata.entity.JsonSubEntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.TreeSubEntryEntity;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.GridFlatPanelAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.form.rule.FrontEndRule;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid layout element whose child items become grid columns or flat-panel views; the bound entry
 * entity decides the runtime grid class and several entry-specific keys.
 */
@SdkPublic
public class EntryAp extends ContainerAp<AbstractGrid> {

	/**
	 * Page-size choices, ascending. When a non-default max page row is one of these, only options
	 * up to it are offered. For example, a max of "100" yields 5, 10, 20, 50, 100.
	 */
	private static final String[] PAGE_ROW_OPTIONS = {"5","10","20","50","100","500","1000","3000","5000"};
	/**
	 * When maxPageRow equals this default, neither pageRowOptions nor the runtime max page row is
	 * set.
	 */
	private static final String MAX_PAGE_ROW = "5000";
	/**
	 * Keys written by getOrderAndFilterMap into column maps.
	 */
	private static final String FILTER = "filter";
	private static final String SORT = "sort";
	private Tips ctlTips;
	
	 /**
     * 表格控件提示
     * @return
     */
    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }
    
    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

	/**
	 * Starts at 12 to match its DefaultValueAttribute; createControl writes tfs only when the size
	 * differs from 12.
	 */
	private int titleFontSize = 12;
	private boolean titleAutoWrap;
	
	private String columnWidthStyle;
	
	/**
	 * Zero means unset; with split paging on, the runtime grid then gets 5000 rows per page.
	 */
	private int pageRow;
    
    /**
     * 页面显示标题的字体大小
     * @return
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("12")
	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}
	/**
     * 列宽样式
     * @return
     */
    @SimplePropertyAttribute(name = "ColumnWidthStyle")
	public String getColumnWidthStyle() {
		return columnWidthStyle;
	}

	public void setColumnWidthStyle(String columnWidthStyle) {
		this.columnWidthStyle = columnWidthStyle;
	}
	/**
     * 标题是否自动换行
     * @return
     */
    @SimplePropertyAttribute(name = "TitleAutoWrap")
	public boolean isTitleAutoWrap() {
		return titleAutoWrap;
	}

	public void setTitleAutoWrap(boolean titleAutoWrap) {
		this.titleAutoWrap = titleAutoWrap;
	}
	/**
     * 分页的条数
     * @return
     */
    @SimplePropertyAttribute
	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	private String maxPageRow = MAX_PAGE_ROW;
    
    /**
     * 最大分页条数
     * @return
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute(MAX_PAGE_ROW)
	public String getMaxPageRow() {
		return maxPageRow;
	}

	public void setMaxPageRow(String maxPageRow) {
		this.maxPageRow = maxPageRow;
	}
	
	private boolean splitPage = false;
	
	 /**
     * 是否显示分页条
     * @return
     */
	@SimplePropertyAttribute(name = "SplitPage")
	@DefaultValueAttribute("false")
	public boolean isSplitPage() {
		return splitPage;
	}
	
	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}
	
	/**
	 * "-1" means no location was chosen; tl and the runtime toolbar location are set only for
	 * other non-blank values.
	 */
	private String toolbarLocation = "-1";
	
	/**
	 * Code read by getOrderAndFilterMap: 1 turns off filter and sort, 2 turns off filter only, 3
	 * turns off sort only, and any other value leaves both on.
	 */
	private int orderAndFilter;
	
	private boolean sumWithFilter;

	private boolean showSeq;

	 /**
     * 工具条显示位置
     * @return
     */
	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return toolbarLocation;
	}
	
	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	 /**
     * 列头排序及筛选
     * @return
     */
	@SimplePropertyAttribute(name = "OrderAndFilter")
	public int getOrderAndFilter() {
		return orderAndFilter;
	}

	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}
	
	 /**
     * 汇总按选中计算
     * @return
     */
	@SimplePropertyAttribute(name = "SumWithFilter")
	public boolean isSumWithFilter() {
		return sumWithFilter;
	}

	public void setSumWithFilter(boolean sumWithFilter) {
		this.sumWithFilter = sumWithFilter;
	}

	@SimplePropertyAttribute(name = "ShowSeq")
	public boolean isShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}
	
	private boolean showTreeSeq = false;
	private boolean autoRowHeight;
	
	@SimplePropertyAttribute(name = "ShowTreeSeq")
	public boolean isShowTreeSeq() {
		return showTreeSeq;
	}

	public void setShowTreeSeq(boolean showTreeSeq) {
		this.showTreeSeq = showTreeSeq;
	}

	@SimplePropertyAttribute(name = "AutoRowHeight")
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}

	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}

/**
 * Defaults to true; createControl sends ismul=false only when multi-select is turned off.
 */
private boolean multi = true;
	
	private boolean showSelChexkbox;//显示全选选项

	 /**
     * 是否支持多选
     * @return
     */
	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("true")
	public boolean isMulti() {
		return multi;
	}
	
	public void setMulti(boolean multi) {
		this.multi = multi;
	}
	
	@SimplePropertyAttribute(name = "ShowSelChexkbox")
	public boolean isShowSelChexkbox() {
		return showSelChexkbox;
	}

	public void setShowSelChexkbox(boolean showSelChexkbox) {
		this.showSelChexkbox = showSelChexkbox;
	}

	/**
	 * Its size is added to the entity's rule count in setRuntimeSimpleProperties.
	 */
	private List<FormRule> rules = new ArrayList<>();
	
	/**
	 * 获取表单规则
	 * @return
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType=FormRule.class)
	public List<FormRule> getRules() {
		return rules;
	}
	
	private List<FrontEndRule> frontEndRules = new ArrayList<>();
	
	@CollectionPropertyAttribute(collectionItemPropertyType=FrontEndRule.class)
	public List<FrontEndRule> getFrontEndRules() {
		return frontEndRules;
	}
	
	public void setFrontEndRules(List<FrontEndRule> frontEndRules) {
		this.frontEndRules = frontEndRules;
	}
	
	private String entryId;
	
	@SimplePropertyAttribute
	public String getEntryId() {
		return entryId;
	}
	
	public void setEntryId(String value) {
		this.entryId = value;
	}

	private String rowHeight;

	@SimplePropertyAttribute
	public String getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	private String maxRowHeight;

	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}

	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}
	private String headHeight;

	@SimplePropertyAttribute
	public String getHeadHeight() {
		return headHeight;
	}

	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}
	/**
	 * When null, createControl skips paging, toolbar, key-field and embed settings, and
	 * setRuntimeSimpleProperties sets no grid properties.
	 */
	private EntryEntity entry;
	
	public void setEntry(EntryEntity entry) {
		this.entry = entry;
	}
	
	private boolean hasOperateIcon = false;
	
	private List<String> subEntryGrids;

	private boolean showFlatPanel;

	/**
	  * 单据体操作列显示新增行、删除行按钮
	  */
	@SimplePropertyAttribute(name = "HasOperateIcon")
	public boolean getHasOperateIcon() {
	    return hasOperateIcon;
	}
	
	public void setHasOperateIcon(boolean flag) {
	    this.hasOperateIcon = flag;
	}

	public EntryEntity getEntry() {
		return entry;
	}
	
	public List<String> getSubEntryGrids() {
		return subEntryGrids;
	}

	public void setSubEntryGrids(List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}
	
	/**
     * 是否以平铺形式展示列表
     * @return
     */
    @SimplePropertyAttribute(name = "ShowFlatPanel")
	public boolean isShowFlatPanel() {
		return showFlatPanel;
	}

	public void setShowFlatPanel(boolean showFlatPanel) {
		this.showFlatPanel = showFlatPanel;
	}
	
	/**
	 * Starts empty rather than null, so pt carries a string unless a caller sets null.
	 */
	private String pageType = "";

	/**
     * 页面类型
     * @return
     */
	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String type) {
		this.pageType = type;
	}
	
	private boolean showGridConfig;
	
	 /**
     * 是否列配置
     * @return
     */
	@SimplePropertyAttribute(name = "ShowGridConfig")
	public boolean isShowGridConfig() {
		return showGridConfig;
	}

	public void setShowGridConfig(boolean showGridConfig) {
		this.showGridConfig = showGridConfig;
	}

	 /**
     * 加载数据提示信息
     */
	private LocaleString busyTip;
	
    @SimplePropertyAttribute
    @KSMethod
    public LocaleString getBusyTip() {
		return busyTip;
	}

	public void setBusyTip(LocaleString value) {
		this.busyTip = value;
	}
	
	/**
	 * Carries a comma-separated action list and a column map; getInstantSyncData turns these into
	 * the instantSync key.
	 */
	private InstantSync InstantSync;
	
	@ComplexPropertyAttribute
    public InstantSync getInstantSync() {
		return InstantSync;
	}

	public void setInstantSync(InstantSync value) {
		this.InstantSync = value;
	}
	
	/**
	 * Each map carries freezelistkey, listname and isfreeze; handleFreezeList rebuilds one such
	 * map per child item.
	 */
	private List<Map<String, String>> freezeList; //单据体冻结列

	@SimplePropertyAttribute
	public List<Map<String, String>> getFreezeList() {
		return freezeList;
	}

	public void setFreezeList(List<Map<String, String>> freezeList) {
		this.freezeList = freezeList;
	}
	
	private List<Map<String, String>> initField; //设置初识值字段

	@SimplePropertyAttribute
	public List<Map<String, String>> getInitField() {
		return initField;
	}

	public void setInitField(List<Map<String, String>> initField) {
		this.initField = initField;
	}
	
	private boolean dragEntryRow = false;
	
	@SimplePropertyAttribute(name = "DragEntryRow")
	public boolean isDragEntryRow() {
		return dragEntryRow;
	}

	public void setDragEntryRow(boolean dragEntryRow) {
		this.dragEntryRow = dragEntryRow;
	}
	
	private boolean autoColumnWidthCompress = false;
	private String minColumnWidth;
	private boolean allowEdit = false;
    
    /**
     * 列宽自适应
     * @return
     */
    @SimplePropertyAttribute(name = "AutoColumnWidthCompress")
    @DefaultValueAttribute("false")
    public boolean isAutoColumnWidthCompress() {
        return autoColumnWidthCompress;
    }

    public void setAutoColumnWidthCompress(boolean autoColumnWidthCompress) {
        this.autoColumnWidthCompress = autoColumnWidthCompress;
    }
    
	/**
     * 最小列宽
     * @return
     */
    @SimplePropertyAttribute(name = "MinColumnWidth")
	public String getMinColumnWidth() {
		return minColumnWidth;
	}

	public void setMinColumnWidth(String minColumnWidth) {
		this.minColumnWidth = minColumnWidth;
	}
	
	 /**
     * 可编辑
     * @return
     */
    @SimplePropertyAttribute(name = "AllowEdit")
    @DefaultValueAttribute("false")
	public boolean isAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
    
	/**
     * 分录控件转换成前台配置
     */
	@Override
	public Map<String, Object> createControl() {
		// Extends the base map; type starts as grid and becomes embedgrid below for embedded sub
		// entries.
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "grid");
		ctl.put("text", this.getName());
		ctl.put("rk", "rk");
		ctl.put("seq", "seq");
		ctl.put("pt", this.getPageType());
		if (this.isShowGridConfig()) {
			ctl.put("showGridConfig", this.isShowGridConfig());
		}
		if (this.isAutoRowHeight()) {
			ctl.put("arh", this.isAutoRowHeight());
		}
		// mrh is sent only with auto row height and rh only without it, so at most one of the two
		// appears.
		if (this.isAutoRowHeight() && StringUtils.isNotBlank(this.getMaxRowHeight())) {
			ctl.put("mrh", this.getMaxRowHeight());
		}
		if (!this.isAutoRowHeight() && StringUtils.isNotBlank(this.getRowHeight())) {
			ctl.put("rh", this.getRowHeight());
		}
		if (StringUtils.isNotBlank(this.getHeadHeight())) {
			ctl.put("hh", this.getHeadHeight());
		}
		if(this.isShowSelChexkbox()) {
			ctl.put("selchexkbox", true);//全选选项控制
		}
		if(entry!=null) {
			// phide is the inverse of splitPage: hide the pager unless paging is on.
			ctl.put("phide", !this.isSplitPage());//是否隐藏分页，splitPage=true时候不隐藏，splitPage=false的时候隐藏
			
			//当工具条位置属性不为-1时，认为有主动选择
			if(StringUtils.isNotBlank(this.toolbarLocation) && !"-1".equals(toolbarLocation)) {
				ctl.put("tl", this.getToolbarLocation());
			}
			ctl.put("defaultrows", entry.getDefaultRows());
			if(entry instanceof ITreeEntryEntity) {
				ctl.put("treeentry", true);
			}
			if(StringUtils.isNotBlank(entry.getSelectType())){
				ctl.put("selectType", entry.getSelectType());
			}
			// Sends the key, not the id, of the entity's key field, or null when there is none;
			// getKeyFieldKey needs entry non-null, which this branch guarantees.
			ctl.put("keyFieldId", getKeyFieldKey());
			if(entry instanceof EmbedSubEntryEntity){
				ctl.put("type", "embedgrid");
			}
		}
		if(!this.isMulti()) {
			ctl.put("ismul", false);
		}
		if(this.getCtlTips()!=null){
			ctl.put("tips", this.getCtlTips());
		}
		// The operation-icon flags go out only with the sequence column shown, and the
		// insert/delete operation names only when icons are on.
		if(this.showSeq){
			ctl.put("hasOperateIcon",this.getHasOperateIcon());
			if(this.getHasOperateIcon()){
				ctl.put("insertentryOperation", "insertentry");
				ctl.put("deleteentryOperation", "deleteentry");
			}
		}
		if(this.isShowFlatPanel()){
			ctl.put("sfp",this.isShowFlatPanel());//平铺显示
			// An empty view list is not sent, so the front end sees no views key at all.
			List<Object> views = this.createEntryView();
			if(views!=null){
				if(views.size()>0){
					ctl.put("views", views);
				}
			}
		}
		if(this.getBusyTip()!=null){
		    ctl.put("busyTip", this.getBusyTip());//提示消息语言
		}
		if (this.isSumWithFilter()) {
            ctl.put("sumWithFilter", this.isSumWithFilter());
        }
		if (this.isShowTreeSeq()) {
            ctl.put("showTreeSeq", this.isShowTreeSeq());
        }
		if (this.getTitleFontSize() != 12) {
            ctl.put("tfs", this.getTitleFontSize());
        }
		if(this.isTitleAutoWrap()) {
			ctl.put("taw", this.isTitleAutoWrap());
		}
		if (this.isDragEntryRow()) {
            ctl.put("dragEntryRow", this.isDragEntryRow());
        }
		if(StringUtils.isNotBlank(this.getColumnWidthStyle())) {
			ctl.put("columnWidthStyle", this.getColumnWidthStyle());
		}
		if(StringUtils.isNotBlank(this.getOrderAndFilter())){
			ctl.put("orderAndFilter", this.getOrderAndFilter());
		}
		// Membership in PAGE_ROW_OPTIONS is checked before parseInt, so parsing cannot fail. A max
		// of "200", which is not an option, or the default "5000" sends no option list.
		if(this.isSplitPage() && StringUtils.isNotBlank(this.getMaxPageRow()) && !StringUtils.equals(MAX_PAGE_ROW, this.getMaxPageRow()) && Arrays.asList(PAGE_ROW_OPTIONS).contains(this.getMaxPageRow())){
			ctl.put("pageRowOptions", Arrays.stream(PAGE_ROW_OPTIONS).filter(opt -> Integer.parseInt(opt) <= Integer.parseInt(this.getMaxPageRow())).collect(Collectors.toList()));
		}
		// colcomp is always written; mincw only follows when compression is on and a width is
		// given.
		ctl.put("colcomp", this.isAutoColumnWidthCompress());
		if(this.isAutoColumnWidthCompress() && StringUtils.isNotEmpty(this.getMinColumnWidth())) {
			ctl.put("mincw", this.getMinColumnWidth());
		}
		if(StringUtils.isNotBlank(this.isAllowEdit())) {
			ctl.put("allowEdit", this.isAllowEdit());
		}
		if(StringUtils.isNotEmpty(this.getEntryId())){
			ctl.put("entryId", this.getEntryId());
		}
		// Ordinary sub entries carry their parent entry id; JSON sub entries are excluded.
		if (getEntry() instanceof SubEntryEntity && !(getEntry() instanceof JsonSubEntryEntity)){
			ctl.put("pEntryId",((SubEntryEntity) getEntry()).getParentEntryId());
		}
		// Always present, possibly as an empty map when no sync is set.
		ctl.put("instantSync", this.getInstantSyncData());
		return ctl;
	}
	
	/**
	 * Keeps only the actions "click" and "dbclick", compared exactly without trimming, so
	 * "click,hover, dbclick" yields only [click]. Columns are passed through when non-empty.
	 */
	private Map<String, Object> getInstantSyncData() {
	    Map<String, Object> data = new HashMap<>(2);
		if (this.getInstantSync() != null)  {
		    InstantSync instantSync = this.getInstantSync();
		    String action = instantSync.getAction();
		    if (StringUtils.isNotBlank(action)) {
		        List<String> actionData = new ArrayList<>(2);
		        String[] actions = action.split(",");
		        for (String act : actions) {
		            if (StringUtils.isNotBlank(act)) {
		                if (StringUtils.equals(act,"click")) {
		                    actionData.add("click");
		                } else if (StringUtils.equals(act,"dbclick")) {
		                    actionData.add("dbclick");
		                }
		            }
		            
		        }
		        // A non-blank action with no recognised entries still yields an empty action
		        // array.
		        data.put("action", actionData.toArray());
		    }
		    Map<String, Object> columns = instantSync.getColumns();
		    if (!CollectionUtils.isEmpty(columns)) {
		        data.put("columns", columns);
		    }
		}
		return data;
	}

	@Override
	protected void createChildControls(Map<String, Object> ctl) {
		// Child items are rendered through createColumns rather than as generic child controls.
		ctl.put("columns", this.createColumns());
	}
	
	/**
	 * Produces the flat-panel views. With a build context it returns at most one merged view;
	 * otherwise it returns one view per visible GridFlatPanelAp child, in item order.
	 */
	private List<Object> createEntryView(){
		List<Object> views = new ArrayList<Object>();
		if(this.formMetadata!=null && this.formMetadata.getBuildContext()!=null) {//使用平铺视图
			Map<String, Object> view = this.createDistinctRuntimeFlatView();
			if(!view.isEmpty()) {
				views.add(view);
			}
		}else {
			// Items with visible value 0 or hidden flag set are skipped.
			for(int i=0;i<this.getItems().size();i++){
				ControlAp<?> item = (ControlAp<?>) this.getItems().get(i);
				if(item.getVisibleValue()!=0 &&
						!item.isHidden() && item instanceof GridFlatPanelAp){//隐藏布局不允许显示
					GridFlatPanelAp fldAp = (GridFlatPanelAp)item;
					Map<String, Object> newCols = fldAp.createControl();
					views.add(newCols);
				}
			}
		}
		return views;
	}
	
	/**
	 * Merges every visible flat panel into the one that sorts first by priority and renders only
	 * that panel. An empty map means there is nothing to show, and the caller drops it.
	 */
	private Map<String, Object> createDistinctRuntimeFlatView() {
		List<GridFlatPanelAp> list = new ArrayList<>(3);
		for (ControlAp<?> item : this.getItems()) {
			if (item instanceof GridFlatPanelAp) {//隐藏布局不允许显示
				if(item.getVisibleValue() != 0 && !item.isHidden()) {
					GridFlatPanelAp fldAp = (GridFlatPanelAp) item;
					list.add(fldAp);				
				}
			}
		}
		if (list.isEmpty()) {
			return new HashMap<>(0);
		}
		// A single panel needs no merge.
		if (list.size() == 1) {
			return list.get(0).createControl();
		}
		Comparator<GridFlatPanelAp> comparator = GridFlatPanelAp.getPriorityComparator();
		list.sort(comparator);
		GridFlatPanelAp gridFlatPanelAp = list.get(0);
		List<FlatFieldAp> baseFlatFieldAps = new ArrayList<>();
		// Base fields are collected whether visible or not, while other panels contribute only
		// visible fields; this keeps a field hidden in the base from being added again.
		collectFlatFieldAps(gridFlatPanelAp, 0, false,baseFlatFieldAps);// 基望
		// Fields from other panels are treated as duplicates when either their field key or their
		// control key already appears in the base.
		Set<String> fieldKeys = new HashSet<>(baseFlatFieldAps.size());
		Set<String> controlKeys = new HashSet<>(baseFlatFieldAps.size());
		for(FlatFieldAp it: baseFlatFieldAps) {
			controlKeys.add(it.getKey());
			if(it.getField() != null){
				fieldKeys.add(it.getField().getKey());
			}
		}
		
		// 处理其他视图（只取可见的）
		List<FlatFieldAp> otherViewItems = new ArrayList<>();
		for (int i = 1; i < list.size(); i++) {
			GridFlatPanelAp fldAp = list.get(i);
			collectFlatFieldAps(fldAp, 0, true, otherViewItems);
		}
		// The merge inserts items into the base panel's containers, so the createControl call that
		// follows renders the merged layout.
		mergeWithAnchor(formMetadata,baseFlatFieldAps, fieldKeys, controlKeys, otherViewItems);
		return gridFlatPanelAp.createControl();
	}
	
	/**
	 * Depth-first walk in item order that collects FlatFieldAps bound to a field. Containers are
	 * recursed into, but recursion stops past depth 10. A FlatFieldAp without a field is neither
	 * collected nor descended into.
	 */
	private void collectFlatFieldAps(ContainerAp<?> containerAp, int depth, boolean onlyVisible, List<FlatFieldAp> result) {
		if (depth > 10) {
			return;
		}
		for (ControlAp<?> it : containerAp.getItems()) {
			if (it instanceof FlatFieldAp && ((FlatFieldAp) it).getField() != null) {
				if (!onlyVisible || (it.getVisibleValue() != 0 && !it.isHidden())) {
					result.add((FlatFieldAp) it);
				}
			} else if (it instanceof ContainerAp) {
				collectFlatFieldAps((ContainerAp<?>) it, depth + 1, onlyVisible, result);
			}
		}
	}
	
	/**
	 * 将其他视图中基望没有的字段，插入到基望的物理位置
	 * @param context
	 * @param baseOrdered
	 * @param baseFieldSet
	 * @param controlKeys
	 * @param otherOrdered
	 */
	private void mergeWithAnchor(FormMetadata context,List<FlatFieldAp> baseOrdered, Set<String> baseFieldSet, Set<String> controlKeys,List<FlatFieldAp> otherOrdered) {
		// Without form metadata the parent containers cannot be looked up, so nothing is merged.
		if(context==null || otherOrdered.isEmpty()) {
			return;
		}
		// 构建基望索引，用于快速查位
		Map<String, Integer> baseIndexMap = new HashMap<>(baseOrdered.size());
		for (int i = 0; i < baseOrdered.size(); i++) {
			baseIndexMap.put(baseOrdered.get(i).getField().getId(), i);
		}
		for(int i=0;i<otherOrdered.size();i++) {
			FlatFieldAp current = otherOrdered.get(i);
			String fieldKey = current.getField().getKey();
			if(baseFieldSet.contains(fieldKey) || controlKeys.contains(current.getKey())){
				continue;
			}else {
				Integer insertIndex = null;
				// The nearest earlier field already in the base puts the insertion right after it.
				for(int l = i-1;l>=0;l--) {
					FlatFieldAp beforeCtl = otherOrdered.get(l);
					Integer idx = baseIndexMap.get(beforeCtl.getField().getId());
					if(idx!=null) {
						insertIndex = idx + 1;
						break;
					}
				}
				// Failing that, the nearest later field already in the base puts the insertion
				// right before it.
				if(insertIndex==null) {
					for(int r = i+1;r<otherOrdered.size();r++) {
						FlatFieldAp afterCtl =   otherOrdered.get(r);
						Integer idx = baseIndexMap.get(afterCtl.getField().getId());
						if(idx!=null) {
							insertIndex = idx;
							break;
						}
					}
				}
				if(insertIndex==null) {
					// 默认插入到最后
					insertIndex = baseOrdered.size();
				}
				// The same instance is reused, not copied. Its parent id is repointed to the
				// anchor's container, and it is added after the anchor in that container's items.
				FlatFieldAp clone = current;
				// At index 0 there is no left anchor, so the field joins only the ordered list and
				// no container.
				if(insertIndex >0) {
					FlatFieldAp anchor = baseOrdered.get(insertIndex-1);
					ControlAp<?> parentCtl = context.getItem(anchor.getParentId());
					if(parentCtl instanceof ContainerAp) {
						List<ControlAp<?>> items = ((ContainerAp<?>)parentCtl).getItems();
						// If the anchor is not a direct item of its parent, the container is left
						// unchanged but the ordered list is still updated.
						int realIndex = items.indexOf(anchor);
						if(realIndex >=0) {
							clone.setParentId(anchor.getParentId());
							items.add(realIndex+1, clone);
						}
					}
				}
				baseOrdered.add(insertIndex, clone);
				baseIndexMap.put(clone.getField().getId(), insertIndex);
				// Every other index at or beyond the insertion point moves up by one, so the index
				// stays equal to the list positions.
				for(Map.Entry<String, Integer> e: baseIndexMap.entrySet()) {
					if((e.getValue().intValue()>= insertIndex) && (!e.getKey().equals(clone.getField().getId()))) {
						e.setValue(e.getValue()+1);
					}
				}
				// Recording the key makes a later duplicate in another panel skip.
				baseFieldSet.add(fieldKey);
			}
		}
	}
	
	
	/**
	 * Column order is the hidden rk column, the seq column, then visible items in order. An
	 * operation column that is the first item is swapped with index 0. For example, [rk, seq, op]
	 * becomes [op, seq, rk].
	 */
	protected List<Object> createColumns() {//构造列
		List<Object> cols = new ArrayList<Object>();
		Map<String, Object> col = this.createHiddenColumn("rk");//行key
		cols.add(col);
		this.createSysInnerColumns(cols);
		for (int i = 0; i < this.getItems().size(); i++) {
			ControlAp<?> item = (ControlAp<?>) this.getItems().get(i);
			if(item.getVisibleValue()!=0 && !item.isHidden()) {//隐藏布局不允许显示
				if (item instanceof EntryFieldGroupAp) {
					EntryFieldGroupAp group = (EntryFieldGroupAp) item;
					// Groups get the order/filter code and apply the flags themselves.
					cols.add(group.createControl(this.getOrderAndFilter()));
				} else if (item instanceof EntryFieldContainerAp) {
					Map<String, Object> map = item.createControl();
					map.putAll(this.getOrderAndFilterMap(this.getOrderAndFilter()));
					cols.add(map);
				} else if(item instanceof OperationColumnAp) {
					cols.add(item.createControl());
					if(i==0) {
						Collections.swap(cols, 0, cols.size()-1);
					}
				} else if(item instanceof EntryFieldAp) {
					EntryFieldAp fldAp = (EntryFieldAp)item;
					List<Object> newCols = fldAp.createColumns();
					// For field items the sort and filter flags go only on the first of the
					// returned columns.
					this.createOrderAndFilterColumn(newCols);
					cols.addAll(newCols);
				}else {
					// Subclass hook for other item types; null or empty adds nothing.
					List<Object> customCol = customCreateColumn(item);
					if(customCol != null && !customCol.isEmpty()) {
						cols.addAll(customCol);
					}
				}
			}	
		}
		return cols;
	}

	protected List<Object> customCreateColumn(ControlAp<?> item) {
		return null;
	}

	/**
	 * The seq column is always emitted, with a localised caption; when showSeq is off it is only
	 * marked invisible.
	 */
	private void createSysInnerColumns(List<Object> cols){
		Map<String, Object> col = this.createColumn("seq", new LocaleString("zh_CN", ResManager.loadKDString("序号", "EntryAp_0", "bos-metadata", new Object[0])));
		if(!this.isShowSeq()){//不显示序号列
			col.put("visible",false);
		}
		col.put("type", "numberfield");
		col.put("isColPageFixed", true);
		cols.add(col);
	}
	
	/**
	 * Every column built here starts 50 wide and uses the key as its dataIndex.
	 */
	private Map<String, Object> createColumn(String key, LocaleString caption) {
		Map<String, Object> col = new HashMap<String, Object>();
		col.put("dataIndex", key);
		col.put("header", caption);
		col.put("width", 50);
		return col;
	}
	
	/**
	 * The key doubles as the caption, since the column is never shown.
	 */
	private Map<String, Object> createHiddenColumn(String key) {
		Map<String, Object> col = this.createColumn(key, new LocaleString("zh_CN", key));
		col.put("visible",false);
		return col;
	}
	
	@Override
	protected AbstractGrid createRuntimeControl() {
		if(this.entry instanceof SubEntryEntity) {
			if(this.entry instanceof TreeSubEntryEntity) {
				return new TreeSubEntryGrid();
			}else if (this.entry instanceof EmbedSubEntryEntity) {
				return new EmbedSubEntryGrid();
			}else {
				return new SubEntryGrid();
			}
		}
		else if(this.entry instanceof TreeEntryEntity) {
			return new TreeEntryGrid();
		}else {
			return new EntryGrid();
		}
	}
	
	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		if(this.entry!=null) {
			// The cast relies on ctl being the grid made by createRuntimeControl.
			EntryGrid entryGrid = (EntryGrid) ctl;
			entryGrid.setEntryKey(this.entry.getKey());
			entryGrid.setDisplayName(this.getName());
			entryGrid.setSplitPage(this.isSplitPage());
			if(StringUtils.isNotBlank(this.toolbarLocation) && !"-1".equals(toolbarLocation)) {
				entryGrid.setToolbarLocation(this.getToolbarLocation());
			}
			entryGrid.setPageRow(this.getPageRow());
			// Split paging with no page size set falls back to 5000 rows.
			if(this.isSplitPage() && this.getPageRow() == 0) {
				entryGrid.setPageRow(5000);
			}
			if(this.isSplitPage() && StringUtils.isNotBlank(this.getMaxPageRow()) && !StringUtils.equals(MAX_PAGE_ROW, this.getMaxPageRow()) && Arrays.asList(PAGE_ROW_OPTIONS).contains(this.getMaxPageRow())){
				entryGrid.setMaxPageRow(this.getMaxPageRow());
			}
			// Counts rules from both this control and its entry entity.
			entryGrid.setRuleCount(this.getRules().size() + this.getEntry().getRules().size());
			entryGrid.setSubEntryGrids(this.getSubEntryGrids());
			entryGrid.setPageType(this.getPageType());
			entryGrid.setSumWithFilter(this.isSumWithFilter());
			// Sends one freeze entry per child item instead of the stored list as is.
			entryGrid.setFreezeList(handleFreezeList(this.getFreezeList()));
			entryGrid.setInitField(this.getInitField());
			if(StringUtils.isNotBlank(this.getColumnWidthStyle())){
				entryGrid.setColumnWidthStyle(this.getColumnWidthStyle());
			}
			if(this.getInstantSync() != null) {
			    entryGrid.setInstantSync(this.getInstantSync());
			}
		}
	}
	
	@Override
	public void resetEntityItemId(Map<String, String> idMap) {
		super.resetEntityItemId(idMap);
		String newId = idMap.get(this.getEntryId());
		if(newId!=null)
			this.setEntryId(newId);
	}
	
	/**
	 * Only the first column of a field receives the sort and filter flags.
	 */
	private void createOrderAndFilterColumn(List<Object> cols){
		if(cols == null || cols.isEmpty()) return;
		Map<String, Object> col = (Map<String, Object>) cols.get(0);
		col.putAll(getOrderAndFilterMap(this.getOrderAndFilter()));
	}

	/**
	 * Both flags start true and the code switches some off. For example, 2 yields filter=false,
	 * sort=true.
	 */
	private Map<String, Object> getOrderAndFilterMap(int orderAndFilter){
		Map<String, Object> col = new HashMap<>();
		col.put(FILTER,true);
		col.put(SORT,true);
		switch (orderAndFilter) {
		case 1:
			col.put(FILTER,false);
			col.put(SORT,false);
			break;
		case 2:
			col.put(FILTER,false);
			break;
		case 3:
			col.put(SORT,false);
			break;
		default:
			break;
		}
		return col;
	}
	
	/**
	 * Linear scan of the entity's items for the one whose id equals the key field id. Returns that
	 * item's key, or null when the id is blank or matches nothing.
	 */
	private String getKeyFieldKey(){
		String keyFieldId = this.entry.getKeyFieldId();
		String keyFieldKey = null;
		if(StringUtils.isNotBlank(keyFieldId)){
			Iterator iterator = this.entry.getItems().iterator();
			while (iterator.hasNext()) {
				EntityItem<?> item = (EntityItem<?>) iterator.next();
				if(StringUtils.equals(keyFieldId, item.getId())){
					keyFieldKey = item.getKey();
					break;
				}
			}
		}
		return keyFieldKey;
	}
	
	/**
     * 方便前端控制默认未勾选状态
     * @param freezeList
     * @return
     */
	private List<Map<String, String>> handleFreezeList(List<Map<String, String>> freezeList) {
		List<Map<String, String>> newFreezeList = new ArrayList<>(this.getItems().size());
		if (!CollectionUtils.isEmpty(freezeList)) {
			Map<String, Map<String, String>> listMap = freezeList.stream()
					.collect(Collectors.toMap(x -> x.get("freezelistkey") + "_" + x.get("listname"), v -> v, (k, v) -> v));
			for (ControlAp<?> item : this.getItems()) {
				Map<String, String> map = new HashMap<>(1);
				String key = item.getKey() + "_" + String.valueOf(item.getName());
				if (listMap.containsKey(key)) {
					map = listMap.get(key);
				} else {
					map.put("freezelistkey", item.getKey());
					map.put("listname", String.valueOf(item.getName()));
					map.put("isfreeze", "false");
				}
				newFreezeList.add(map);
			}
		}
		return newFreezeList;
	}
}
