/*
 * Reads a form's runtime metadata by form number, for desktop or mobile, and reports which
 * controls are locked or hidden and by what. The constructor loads and indexes the form and entity
 * metadata, and it fails with KDException on any missing piece or an unsupported model type. The
 * public getters then work only from that loaded state. getLockVisibleInfo calls each getter once
 * and packs the results into a ControlInfo: field and toolbar lock bits, lock-field rules, bill
 * types with differential controls, and the main organization field.
 */
package kd.bos.metadata.lockvisible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.billtype.BillTypeDao;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRuleAction;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LockVisibleInfoReader {
    /**
     * Shared, mutable map from lock token to bit value. The static block fills it, and
     * getLockValue ORs together the bits of each token, e.g. 'new,audit' gives 1 | 32 = 33.
     */
    protected static Map<String, Integer> mapLock = new HashMap(5);
    private final String formId;
    private final boolean isMob;
    /**
     * Set in init when the form's id differs from its entity id, and used to pick the entity key
     * for the bill type lookup.
     */
    private boolean isLayout;
    private boolean isExt;
    private FormMetadata formMetadata;
    private EntityMetadata entityMetadata;
    /**
     * Every control by key, including those nested in containers; a duplicate key keeps the last
     * one visited.
     */
    private final Map<String, ControlAp<?>> controlItems = new HashMap(16);

    /**
     * Construction does all the loading, so any reader that exists has both form and entity
     * metadata.
     */
    public LockVisibleInfoReader(String formId, boolean isMob) {
        this.formId = formId;
        this.isMob = isMob;
        this.init();
    }

    private void init() {
        // The form is found by its number, and a missing id fails at once instead of leaving an
        // empty reader.
        String id = MetadataDao.getIdByNumber(this.formId, MetaCategory.Form);
        if (id == null) {
            throw new KDException(new ErrorCode("data error", "formId not found"), new Object[0]);
        } else {
            this.formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            if (this.formMetadata == null) {
                throw new KDException(new ErrorCode("data error", "formMetadata is null"), new Object[0]);
            }
            if ("BillFormModel".equals(this.formMetadata.getModelType()) || "BaseFormModel".equals(this.formMetadata.getModelType())) {
                if (this.isMob) {
                    // For mobile, the root item's mobile metadata replaces the desktop form when
                    // the root is a BillFormAp. That metadata can be null, hence the second null
                    // check.
                    ControlAp<?> rootAp = (ControlAp) this.formMetadata.getItems().get(0);
                    if (rootAp instanceof BillFormAp) {
                        this.formMetadata = ((BillFormAp) rootAp).getMobMeta();
                    }
                }
                if (this.formMetadata == null) {
                    throw new KDException(new ErrorCode("data error", "formMetadata is null"), new Object[0]);
                }
                // Indexing happens after the mobile swap, so the indexes belong to the metadata
                // that is actually read later.
                this.formMetadata.createIndex();
                String entityId = this.formMetadata.getEntityId();
                if (!this.formMetadata.getId().equals(entityId)) {
                    this.isLayout = true;
                }
                // Either a dev type of '2' or a master id marks an extension; getBillTypeLockField
                // then uses the master's number.
                if ("2".equals(this.formMetadata.getDevType()) || StringUtils.isNotBlank(this.formMetadata.getMasterId())) {
                    this.isExt = true;
                }
                // Entity metadata is read by the form's entity id, and a missing entity fails the
                // same way as a missing form.
                this.entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
                if (this.entityMetadata == null) {
                    throw new KDException(new ErrorCode("data error", "entityMetadata is null"), new Object[0]);
                }
                this.entityMetadata.createIndex();
                this.initControlItems();
            } else {
                throw new KDException(new ErrorCode("not support type", "only support BillFormModel and BaseFromModel"), new Object[0]);
            }
        }
    }

    /**
     * The guard stops a second call from walking the tree again; init is the only caller.
     */
    private void initControlItems() {
        if (this.controlItems.isEmpty()) {
            this.createControlIndex(this.formMetadata.getItems());
        }

    }

    private void createControlIndex(List<ControlAp<?>> items) {
        for (ControlAp controlAp : items) {
            this.controlItems.put(controlAp.getKey(), controlAp);
            if (controlAp instanceof ContainerAp) {
                this.createControlIndex(((ContainerAp) controlAp).getItems());
            }
        }

    }

    /**
     * None of these getters reassigns the reader's fields, so one reader can build this result
     * repeatedly.
     */
    public ControlInfo getLockVisibleInfo() {
        ControlInfo info = new ControlInfo();
        List<ControlLockVisibleInfo> fieldParentContainerInfo = this.getFieldParentContainerInfo();
        List<FormRule> lockFieldFormRule = this.getLockFieldFormRule();
        List<BillTypeInfo> billTypeLockField = this.getBillTypeLockField();
        String mainOrgField = this.getMainOrgField();
        List<ControlLockVisibleInfo> toolbarInfo = this.getToolbarItemInfo();
        info.setFieldParentContainerLockVisible(fieldParentContainerInfo);
        info.setLockFieldRule(lockFieldFormRule);
        info.setLockFieldBillType(billTypeLockField);
        info.setMainOrgField(mainOrgField);
        info.setBarItemParentContainerVisible(toolbarInfo);
        return info;
    }

    public List<ControlLockVisibleInfo> getFieldParentContainerInfo() {
        return this.getFieldParentContainerInfo((String) null);
    }

    /**
     * With a key, only that control is reported, and only if it is a FieldAp; otherwise the result
     * is empty. A blank or null key reports every FieldAp in the form's item list.
     */
    public List<ControlLockVisibleInfo> getFieldParentContainerInfo(String key) {
        List<ControlAp<?>> items = this.formMetadata.getItems();
        List<ControlAp<?>> fieldApList = new ArrayList(10);
        if (StringUtils.isNotBlank(key)) {
            ControlAp<?> controlAp = (ControlAp) this.controlItems.get(key);
            if (controlAp instanceof FieldAp) {
                fieldApList.add(this.controlItems.get(key));
            }
        } else {
            items.forEach((item) -> {
                if (item instanceof FieldAp) {
                    fieldApList.add(item);
                }

            });
        }

        return this.handleControl(fieldApList);
    }

    /**
     * Returns an immutable empty list for null or empty input; otherwise it returns one entry per
     * control, in input order.
     */
    private List<ControlLockVisibleInfo> handleControl(List<ControlAp<?>> controlAps) {
        if (controlAps != null && !controlAps.isEmpty()) {
            List<ControlLockVisibleInfo> controlLockVisibleInfos = new ArrayList(controlAps.size());
            for (ControlAp<?> controlAp : controlAps) {
                ControlLockVisibleInfo controlLockVisibleInfo = new ControlLockVisibleInfo();
                controlLockVisibleInfo.setKey(controlAp.getKey());
                controlLockVisibleInfo.setName(controlAp.getName());
                // Only fields consult the entity field's lock; containers and bar items use the
                // control's own lock string.
                if (controlAp instanceof FieldAp) {
                    controlLockVisibleInfo.setLockIntegerVal(this.getLockValue(controlAp.getLock(), ((FieldAp) controlAp).getFieldId()));
                } else {
                    controlLockVisibleInfo.setLockIntegerVal(this.getLockValue(controlAp.getLock()));
                }

                controlLockVisibleInfo.setVisibleIntegerVal(controlAp.getVisibleValue());
                ControlLockVisibleInfo info = this.handlerParentControl(controlAp, controlLockVisibleInfo);
                controlLockVisibleInfos.add(info);
            }

            return controlLockVisibleInfos;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The recursion builds the chain in place: each parent entry is attached before its own parent
     * is resolved. The walk stops at a null or non-container parent or at the form root.
     */
    private ControlLockVisibleInfo handlerParentControl(ControlAp<?> controlAp, ControlLockVisibleInfo controlLockVisibleInfo) {
        ControlAp<?> parentControlAp = this.formMetadata.getItem(controlAp.getParentId());
        if (parentControlAp instanceof ContainerAp && !(parentControlAp instanceof FormAp)) {
            ControlLockVisibleInfo parentControlLockVisibleInfo = new ControlLockVisibleInfo();
            parentControlLockVisibleInfo.setKey(parentControlAp.getKey());
            parentControlLockVisibleInfo.setName(parentControlAp.getName());
            parentControlLockVisibleInfo.setLockIntegerVal(this.getLockValue(parentControlAp.getLock()));
            parentControlLockVisibleInfo.setVisibleIntegerVal(parentControlAp.getVisibleValue());
            controlLockVisibleInfo.setParentControlInfo(parentControlLockVisibleInfo);
            this.handlerParentControl(parentControlAp, parentControlLockVisibleInfo);
        }

        return controlLockVisibleInfo;
    }

    /**
     * Blank means no lock (0); otherwise each comma-separated token's bit is ORed in, e.g.
     * 'edit,view' gives 2 | 4 = 6.
     */
    private int getLockValue(String lockString) {
        if (StringUtils.isBlank(lockString)) {
            return 0;
        } else {
            String[] vs = lockString.split(",");
            int ret = 0;

            for (String v : vs) {
                ret |= mapLock.get(v);
            }

            return ret;
        }
    }

    /**
     * A lock defined on the entity field wins outright, and the control's lock string is then
     * ignored. Otherwise the view bit is added to the control's own bits, e.g. 'new,edit' gives 1
     * | 2 | 4 = 7.
     */
    private int getLockValue(String lockString, String fieldId) {
        Field<?> field = this.entityMetadata.getFieldById(fieldId);
        if (field != null && field.getLock() != null) {
            return this.getLockValue(field.getLock());
        } else {
            return this.getLockValue(lockString) | mapLock.get("view");
        }
    }

    /**
     * The first item is cast to FormAp to get the form-level rules, and entry rules are appended
     * after them.
     */
    public List<FormRule> getLockFieldFormRule() {
        List<ControlAp<?>> items = this.formMetadata.getItems();
        ControlAp<?> controlAp = (ControlAp) items.get(0);
        List<FormRule> formRules = new ArrayList(10);
        List<FormRule> rules = ((FormAp) controlAp).getRules();
        this.getLockFieldAction(rules, formRules);
        formRules.addAll(this.getEntryLockFieldAction(items));
        return formRules;
    }

    private List<FormRule> getEntryLockFieldAction(List<ControlAp<?>> items) {
        List<FormRule> lockFieldActions = new ArrayList(10);
        for (ControlAp<?> controlAp : items) {
            if (controlAp instanceof EntryAp) {
                List<FormRule> rules = ((EntryAp) controlAp).getRules();
                this.getLockFieldAction(rules, lockFieldActions);
            }
        }

        return lockFieldActions;
    }

    /**
     * Disabled rules are skipped. A rule is added only once even when both branches lock fields,
     * because the false branch is searched only when the true branch has no lock action.
     */
    private void getLockFieldAction(List<FormRule> rules, List<FormRule> formRules) {
        for (FormRule rule : rules) {
            if (rule.isEnabled()) {
                boolean exitsLockFieldAction = this.findLockFieldAction(rule.getTrueActions());
                if (exitsLockFieldAction) {
                    formRules.add(rule);
                } else {
                    exitsLockFieldAction = this.findLockFieldAction(rule.getFalseActions());
                    if (exitsLockFieldAction) {
                        formRules.add(rule);
                    }
                }
            }
        }
    }

    /**
     * Stops at the first action whose type is LockFieldAction; an empty list yields false.
     */
    private boolean findLockFieldAction(List<BizRuleAction> actions) {
        boolean exitsLockFieldAction = false;
        for (BizRuleAction ruleAction : actions) {
            String type = ruleAction.getActionType();
            if ("LockFieldAction".equals(type)) {
                exitsLockFieldAction = true;
                break;
            }
        }

        return exitsLockFieldAction;
    }

    /**
     * The lookup number defaults to formId and becomes the entity key for a layout. For an
     * extension it becomes the master form's number, which wins when both flags are set.
     */
    public List<BillTypeInfo> getBillTypeLockField() {
        String entityNumber = this.formId;
        if (this.isLayout) {
            entityNumber = this.entityMetadata.getKey();
        }

        if (this.isExt) {
            String masterId = this.formMetadata.getMasterId();
            entityNumber = MetadataDao.getNumberById(masterId);
        }

        Map<Object, List<DifferentialControlInfo>> controlInfos = BillTypeDao.loadRuntimeDiffControlInfosFromCache(entityNumber, this.isMob);
        // Bill types with no differential control entries are dropped before loading, so they are
        // never reported.
        controlInfos.entrySet().removeIf((entry) -> {
            return ((List) entry.getValue()).isEmpty();
        });
        Set<Object> pkIds = controlInfos.keySet();
        // Only bill types that the cache returns are reported, in the order of the returned map.
        Map<Object, DynamicObject> billTypes = BusinessDataReader.loadFromCache(pkIds.toArray(), EntityMetadataCache.getDataEntityType("bos_billtype"));
        List<BillTypeInfo> billTypeInfos = new ArrayList(10);

        for (Map.Entry<Object, DynamicObject> entry : billTypes.entrySet()) {
            Object key = entry.getKey();
            DynamicObject billType = entry.getValue();
            String enable = billType.getString("enable");
            String status = billType.getString("status");
            // A bill type is kept only when enable is not '0' and status is 'C'; a null enable
            // passes this test.
            if (!"0".equals(enable) && "C".equals(status)) {
                BillTypeInfo billTypeInfo = new BillTypeInfo();
                String number = billType.getString("number");
                billTypeInfo.setBillFormId(entityNumber);
                billTypeInfo.setNumber(number);
                billTypeInfo.setName(billType.getLocaleString("name"));
                billTypeInfo.setPkId(key);
                billTypeInfo.setDifferentialControlInfos((List) controlInfos.get(key));
                billTypeInfos.add(billTypeInfo);
            }
        }

        return billTypeInfos;
    }

    public String getMainOrgField() {
        return this.entityMetadata.getRootEntity().getMainOrg();
    }

    /**
     * A key reports that control only if it is a desktop or mobile bar item, in either mode. With
     * no key, only the kind matching isMob is collected from the form's item list.
     */
    public List<ControlLockVisibleInfo> getToolBarItemInfo(String key) {
        if (StringUtils.isNotBlank(key)) {
            ControlAp<?> controlAp = (ControlAp) this.controlItems.get(key);
            if (!(controlAp instanceof MBarItemAp) && !(controlAp instanceof BarItemAp)) {
                return Collections.emptyList();
            } else {
                return this.handleControl(Collections.singletonList(this.controlItems.get(key)));
            }
        } else {
            List<ControlAp<?>> barItemAps = new ArrayList(10);
            List<ControlAp<?>> items = this.formMetadata.getItems();

            for (ControlAp<?> barItemAp : items) {
                if (this.isMob) {
                    if (barItemAp instanceof MBarItemAp) {
                        barItemAps.add(barItemAp);
                    }
                } else if (barItemAp instanceof BarItemAp) {
                    barItemAps.add(barItemAp);
                }
            }

            return this.handleControl(barItemAps);
        }
    }

    public List<ControlLockVisibleInfo> getToolbarItemInfo() {
        return this.getToolBarItemInfo((String) null);
    }

    static {
        // Bits 1, 2, 4, 16 and 32 let several lock tokens combine without overlap.
        mapLock.put("new", 1);
        mapLock.put("edit", 2);
        mapLock.put("view", 4);
        mapLock.put("submit", 16);
        mapLock.put("audit", 32);
    }
}
