/*
 * Button that runs an operation of the form's entity ("opk", with the operation's permission item
 * when it has one); its dropdown items may run operations of their own.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

/**
 * Turns a button model into its client control map: the base control, then the client type and the
 * name as "text", then the operation and the dropdown items. A set operation key goes out as
 * "opk", and the same map and key are handed to sendPermissionId2Front; each dropdown item becomes
 * a small map of id, text and, when set, its own opk handled the same way. Subclasses change only
 * getClientType.
 */
@SdkPublic
public class ButtonAp extends ControlAp<Control> {

    /**
     * A null or blank key means no "opk" and no permission call for the button itself.
     */
    private String operationKey;

    private List<DropdownItem> dropdownItems = new ArrayList<>();

    @SimplePropertyAttribute
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = DropdownItem.class)
    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }

    public void setDropdownItems(List<DropdownItem> dropdownItems) {
        this.dropdownItems = dropdownItems;
    }

    /**
     * Overridden per kind: "baritem" in BarItemAp and "mbaritem" in MBarItemAp.
     */
    protected String getClientType() {
        return "button";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", getClientType());
        ctl.put("text", getName());
        if (StringUtils.isNotBlank(operationKey)) {
            ctl.put("opk", operationKey);
            sendPermissionId2Front(ctl, operationKey);
        }
        // A null or empty list leaves "items" out instead of sending an empty list; items keep
        // list order, and one with a blank operation key gets only id and text.
        if (dropdownItems != null && !dropdownItems.isEmpty()) {
            List<Map<String, Object>> items = new ArrayList<>(dropdownItems.size());
            for (DropdownItem item : dropdownItems) {
                Map<String, Object> map = new HashMap<>(4);
                map.put("id", item.getKey());
                map.put("text", item.getName());
                if (StringUtils.isNotBlank(item.getOperationKey())) {
                    map.put("opk", item.getOperationKey());
                    sendPermissionId2Front(map, item.getOperationKey());
                }
                items.add(map);
            }
            ctl.put("items", items);
        }
        return ctl;
    }
}
