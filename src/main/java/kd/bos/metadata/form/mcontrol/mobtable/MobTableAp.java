/*
 * Describes a mobile table container. createControl emits its front-end map with short keys, for
 * example "vr" for vertical roll, "arh" for auto row height and "lsd" for landscape display. Some
 * keys are always written and the rest only when they differ from their defaults.
 * createChildControls is emptied, so child controls are not added to that map by this class.
 * setRuntimeSimpleProperties first lets the parent copy common properties. It then copies the
 * sequence flag, the data source and the table type onto the MobTable. Last, it passes a freeze
 * list that handleFreezeList has rebuilt to match the current child items.
 */
package kd.bos.metadata.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MobTableAp extends ContainerAp<MobTable> {

    private static final long serialVersionUID = 5332033872418004440L;

    /**
     * This one constant serves as both the field initializer and the declared default, so the two
     * cannot drift apart.
     */
    private static final String ENTRY_TABLE = "entryTable";

    private String mobTableType = ENTRY_TABLE;

    /**
     * The declared default true matches the field initializer below.
     */
    @SimplePropertyAttribute(name="LandscapeDisplay")
    @DefaultValueAttribute("true")
    public boolean isLandscapeDisplay() {
        return landscapeDisplay;
    }

    public void setLandscapeDisplay(boolean landscapeDisplay) {
        this.landscapeDisplay = landscapeDisplay;
    }

    /**
     * 是否横屏显示 默认是 true
     */
    private boolean landscapeDisplay = true;

    /**
     * Each entry is a map with the keys "freezelistkey", "listname" and "isfreeze", which
     * handleFreezeList reads and creates.
     */
    @SimplePropertyAttribute
    public List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }

    private List<Map<String, String>> freezeList;

    @SimplePropertyAttribute
    @DefaultValueAttribute(ENTRY_TABLE)
    public String getMobTableType() {
        return mobTableType;
    }

    public void setMobTableType(String mobTableType) {
        this.mobTableType = mobTableType;
    }

    @SimplePropertyAttribute(name = "ShowSeq")
    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    @SimplePropertyAttribute(name = "VerticalRoll")
    public boolean isVerticalRoll() {
        return verticalRoll;
    }

    public void setVerticalRoll(boolean verticalRoll) {
        this.verticalRoll = verticalRoll;
    }

    @SimplePropertyAttribute(name = "AutoRowHeight")
    public boolean isAutoRowHeight() {
        return autoRowHeight;
    }

    public void setAutoRowHeight(boolean autoRowHeight) {
        this.autoRowHeight = autoRowHeight;
    }

    @SimplePropertyAttribute
    public String getMaxRowHeight() {
        return maxRowHeight;
    }

    public void setMaxRowHeight(String maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    private boolean showSeq;

    private boolean verticalRoll;

    private boolean autoRowHeight;

    private String maxRowHeight;

    /**
     * The data source is handed to the runtime MobTable unchanged.
     */
    private Map<String, Object> mobTableDataSource;

    @SimplePropertyAttribute
    public Map<String, Object> getMobTableDataSource() {
        return mobTableDataSource;
    }

    public void setMobTableDataSource(Map<String, Object> mobTableDataSource) {
        this.mobTableDataSource = mobTableDataSource;
    }

    @SimplePropertyAttribute(name = "ShowSelChexkbox")
    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    private boolean showSelChexkbox;
    
    /**
     * Multi-select defaults to true. createControl sends "ismul" only when this is false.
     */
    private boolean multi = true;
    
    /**
     * 是否多选
     */
    
    @SimplePropertyAttribute(name="Multi")
    @DefaultValueAttribute("true")
    public boolean isMulti(){
   	 return multi;
    }
    
    public void setMulti(boolean multi){
   	 this.multi=multi;
    }
    
    /**
     * 选择类型
     */
    private String selectType = "";

    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getSelectType() {
        return selectType;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }

	@Override
    protected MobTable createRuntimeControl() {
        return new MobTable();
    }

	@Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "mobtable");
        // The sequence field key is always "fseq". It cannot be configured.
        ctl.put("seq", "fseq");
        ctl.put("vr", isVerticalRoll());
        ctl.put("arh", isAutoRowHeight());
        // "mrh" is sent only when auto row height is on. maxRowHeight goes out as the raw string
        // and may be null.
        if (isAutoRowHeight()) {
            ctl.put("mrh", getMaxRowHeight());
        }
        ctl.put("lsd", isLandscapeDisplay());
        // Sent only when true, so the absence of "selchexkbox" means false.
        if(isShowSelChexkbox()) {
            ctl.put("selchexkbox",true);
        }
        if(!isMulti()) {
            ctl.put("ismul",false);
        }
        if(StringUtils.isNotBlank(getSelectType())){
            ctl.put("selectType",getSelectType());
        }
        return ctl;
    }


    /**
     * The empty body means this class adds no child control maps to the table's map.
     */
    @Override
    protected void createChildControls(Map<String, Object> ctl) {
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        // The parent runs first, and then the table-specific properties are set on the same
        // object.
        super.setRuntimeSimpleProperties(ctl);
        MobTable mobTable = (MobTable)ctl;
        mobTable.setShowSeq(this.isShowSeq());
        mobTable.setMobTableDataSource(this.getMobTableDataSource());
        mobTable.setMobTableType(this.getMobTableType());
        // The stored freeze list is not passed as is. It is realigned with the current child
        // items, so entries for removed children are dropped and new children get a default entry.
        mobTable.setFreezeList(handleFreezeList(this.getFreezeList()));
    }
    
    private List<Map<String, String>> handleFreezeList(List<Map<String, String>> freezeList) {
       // Always returns a list, never null. When the stored freeze list is null or empty, the
       // result is empty even if the table has child items.
       List<Map<String, String>> newFreezeList = new ArrayList<>(this.getItems().size());
       if (!CollectionUtils.isEmpty(freezeList)) {
           // Entries are indexed by "freezelistkey_listname". If two entries share a key, the
           // merge keeps the later one. For example, two entries for "fqty_Qty" leave only the
           // second.
           Map<String, Map<String, String>> listMap = 
               freezeList.stream()
               .collect(Collectors.toMap(x -> x.get("freezelistkey") + "_" + x.get("listname"), v -> v, (k, v) -> v));
           // The result follows the order of the child items, not the order of the stored list.
           for (ControlAp<?> item : this.getItems()) {
               Map<String, String> map = new HashMap<>(1);
               // The key is built the same way as the index keys above, with String.valueOf
               // turning a null name into "null".
               String key = item.getKey() + "_" + String.valueOf(item.getName());
               if (listMap.containsKey(key)) {
                   // The stored map object itself is reused, not copied.
                   map = listMap.get(key);
               } else {
                   // A child with no stored entry gets a new entry with isfreeze "false", so every
                   // child appears in the result.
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
