// Stand-in for the platform's runtime entry grid: a bean with the entry key, paging, freeze and sync settings EntryAp copies onto it.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.grid.InstantSync;

public class EntryGrid extends AbstractGrid {
    private String entryKey;
    private LocaleString displayName;
    private boolean splitPage;
    private String toolbarLocation;
    private int pageRow;
    private String maxPageRow;
    private int ruleCount;
    private List<String> subEntryGrids;
    private String pageType;
    private boolean sumWithFilter;
    private List<Map<String, String>> freezeList;
    private List<Map<String, String>> initField;
    private String columnWidthStyle;
    private InstantSync instantSync;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public String getToolbarLocation() {
        return toolbarLocation;
    }

    public void setToolbarLocation(String toolbarLocation) {
        this.toolbarLocation = toolbarLocation;
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public String getMaxPageRow() {
        return maxPageRow;
    }

    public void setMaxPageRow(String maxPageRow) {
        this.maxPageRow = maxPageRow;
    }

    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    public List<String> getSubEntryGrids() {
        return subEntryGrids;
    }

    public void setSubEntryGrids(List<String> subEntryGrids) {
        this.subEntryGrids = subEntryGrids;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public boolean isSumWithFilter() {
        return sumWithFilter;
    }

    public void setSumWithFilter(boolean sumWithFilter) {
        this.sumWithFilter = sumWithFilter;
    }

    public List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }

    public List<Map<String, String>> getInitField() {
        return initField;
    }

    public void setInitField(List<Map<String, String>> initField) {
        this.initField = initField;
    }

    public String getColumnWidthStyle() {
        return columnWidthStyle;
    }

    public void setColumnWidthStyle(String columnWidthStyle) {
        this.columnWidthStyle = columnWidthStyle;
    }

    public InstantSync getInstantSync() {
        return instantSync;
    }

    public void setInstantSync(InstantSync instantSync) {
        this.instantSync = instantSync;
    }
}
