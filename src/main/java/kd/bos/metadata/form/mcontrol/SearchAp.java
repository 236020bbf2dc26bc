/*
 * Describes a mobile search component and turns that description into two forms.
 * createRuntimeControl supplies a fresh Search. setRuntimeSimpleProperties copies the display mode
 * onto it and then lets the parent copy its own properties. createControl builds the front-end map
 * by starting from the parent's map and adding each search-specific key only when its value
 * differs from the default. An absent key therefore means "not set" rather than an empty or zero
 * value.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.Search;
import kd.bos.form.control.SearchItem;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

/**
 * @describe 手机查找组件元数据
 */
@SdkPublic
public class SearchAp extends ContainerAp<Search> {

	/**
	 * 空搜索条目提示信息
	 */
	private LocaleString searchEmptyText;
	/**
	 * 搜索项集合
	 */
	private List<SearchItem> searchFieldItems = new ArrayList<SearchItem>();

	/**
	 * 展示模式
	 */
	private int showModel;

	public final static String GENLISTID = "pcsearch";
	/**
	 * 搜索组件UI展示样式，-1表示未设置，此时不输出到前端
	 */
	private int componentStyle=-1;

    /**
     * 搜索组件UI展示样式
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("-1")
	public int getComponentStyle() {
        return componentStyle;
    }

    public void setComponentStyle(int componentStyle) {
        this.componentStyle = componentStyle;
    }

    @SimplePropertyAttribute(name = "ShowModel")
    public int getShowModel() {
        return showModel;
    }

    public void setShowModel(int showModel) {
        this.showModel = showModel;
    }

    @SimplePropertyAttribute(name = "SearchEmptyText")
	public LocaleString getSearchEmptyText() {
		return searchEmptyText;
	}

	public void setSearchEmptyText(LocaleString searchEmptyText) {
		this.searchEmptyText = searchEmptyText;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SearchItem.class)
	public List<SearchItem> getSearchFieldItems() {
		return searchFieldItems;
	}

	public void setSearchFieldItems(List<SearchItem> searchFieldItems) {
		this.searchFieldItems = searchFieldItems;
	}

	@Override
	protected Search createRuntimeControl() {
		return new Search();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		// The cast requires that ctl is the Search made by createRuntimeControl. Any other
		// container type throws ClassCastException here.
		Search search = (Search) ctl;
		search.setShowModel(getShowModel());
		super.setRuntimeSimpleProperties(ctl);
	}

	@Override
    public Map<String, Object> createDesignerControl() {
	    return super.createDesignerControl();
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "search");
		// emptytip is written only when the empty-search text is non-blank.
		if (StringUtils.isNotBlank(this.getSearchEmptyText()))
			ctl.put("emptytip", this.getSearchEmptyText());
		// searchFieldItems must be non-null here, because size() is called on it directly. The
		// list is sent only when it has at least one item.
		if (this.getSearchFieldItems().size() > 0)
			ctl.put("searchitems", this.searchFieldItems);
		// showModel 0 is the unset value and is not sent. For example, a value of 1 produces
		// "showModel": 1.
		if (this.getShowModel() != 0)
			ctl.put("showModel", this.getShowModel());
		// For example, componentStyle 2 adds "cmps": 2, while the default of -1 adds nothing.
		if (this.getComponentStyle()!=-1){
		    ctl.put("cmps",this.getComponentStyle());
        }
		return ctl;
	}

}
