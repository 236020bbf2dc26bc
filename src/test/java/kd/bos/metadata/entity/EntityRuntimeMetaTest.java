/*
 * Builds a bill with a status combo, an encrypted text field, a basedata field with a filter, an
 * entry and three operations. It also adds link sets, a bill parameter, a generic plugin and a
 * light extension. It then checks the runtime metadata records built for one version, along with
 * the build errors. Records go into a LinkedHashMap keyed by record type and key, so the first
 * assertion also checks the order in which they are produced.
 */
package kd.bos.metadata.entity;

import static kd.bos.metadata.BuildFixture.add;
import static kd.bos.metadata.BuildFixture.json;
import static kd.bos.metadata.BuildFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.entity.operation.*;
import kd.bos.metadata.extensible.LightExt;
import kd.bos.metadata.form.genericext.GenericExtPlugin;

class EntityRuntimeMetaTest {

    /**
     * Gives each operation the id "j11op_" plus its key, with the operation type set separately
     * from the key.
     */
    private static Operation op(String key, String type) {
        Operation op = BuildFixture.el(new Operation(), "j11op_" + key, key, null);
        op.setOperationType(type);
        return op;
    }

    @Test
    void billGivesOneRecordPerRuntimePart() {
        // The returned id of the registered basedata entity becomes the bd field's base entity,
        // which yields the BaseDataFieldFilter:bd record.
        String bd = BuildFixture.basedata("j11bd0000001", "j11_bd");
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        BillEntity root = add(m, new BillEntity(), "j11bill00001", "j11_bill", null);
        root.setTableName("tk_j11_bill");
        add(m, new ComboField(), "j11f1", "status", root.getId());
        TextField secret = add(m, new TextField(), "j11f2", "secret", root.getId());
        secret.setEncrypt(true);
        // This resource id is what the term record is keyed by. The term for "j11f2.Name" filled
        // below shows up as {"j11.secret.name":{...}}.
        secret.getName().setResourceId("j11.secret.name");
        BasedataField basedata = add(m, new BasedataField(), "j11f3", "bd", root.getId());
        basedata.setBaseEntityId(bd);
        basedata.setFilter(new FilterCondition());
        add(m, new EntryEntity(), "j11e1", "entry", root.getId()).setTableName("tk_j11_entry");
        add(m, new DecimalField(), "j11f4", "qty", "j11e1");
        Operation save = op("save", "save");
        SaveParameter saveParameter = new SaveParameter();
        // The status field is given by id j11f1, but the Operate:save record carries its key
        // "status" as statusProp.
        saveParameter.setStatusFieldId("j11f1");
        saveParameter.setValue("B");
        save.setParameter(saveParameter);
        Operation save2 = op("save2", "save");
        // Only the version check is set here. The expected record then holds checkFormDataVersion
        // true and no status entries.
        SaveParameter versionOnly = new SaveParameter();
        versionOnly.setCheckDataVersion(true);
        save2.setParameter(versionOnly);
        Operation audit = op("audit", "audit");
        AuditParameter auditVersionOnly = new AuditParameter();
        auditVersionOnly.setCheckDataVersion(true);
        audit.setParameter(auditVersionOnly);
        root.getOperations().addAll(List.of(save, save2, audit));
        OperationsConfig config = new OperationsConfig();
        config.setSave("save2");
        // The audit entry points at "save", yet the Operations record is expected to keep audit as
        // "audit". Only the save remap appears under customDefOpKey.
        config.setAudit("save");
        root.setOperationsConfig(config);
        LinkSet links = new LinkSet();
        // The entry link lists one real control field and one missing one. Only "qty" survives in
        // ctrlFldKeys, and the missing field becomes a build error.
        links.getItems().add(linkItem("j11e1", "entry_lk", "j11f4,j11nosuchfield"));
        // This link item points at an entry that does not exist, so it is left out of the LinkSet
        // record and reported instead.
        links.getItems().add(linkItem("j11nosuchentry", "lost_lk", null));
        root.setLinkSet(links);
        CtLinkSet ctLinks = new CtLinkSet();
        CtLinkSetItem ctItem = new CtLinkSetItem();
        // The parent "billhead" is expected to come out as the bill key j11_bill. The control
        // field id j11f1 is expected to come out as its key "status".
        ctItem.setCtParentEntityId("billhead");
        ctItem.setCtLinkEntityKey("ct_lk");
        ctItem.setCtCtrlFldIds("j11f1");
        ctLinks.getItems().add(ctItem);
        root.setCtLinkSet(ctLinks);
        root.setBillParameter("{\"p\":1}");
        GenericExtPlugin plugin = new GenericExtPlugin();
        plugin.setPkId("j11gp1");
        plugin.setClassName("j11.Ext");
        root.getGenericExtPlugins().add(plugin);
        LightExt lightExt = new LightExt();
        lightExt.setFormId("j11light");
        m.setLightExt(lightExt);
        // The metadata is indexed before the term resources are filled, so that the "j11f2.Name"
        // lookup can find the field.
        BuildFixture.index(m).fillTermRes(Map.of("j11f2.Name", Map.of("zh_CN", "Secret term")));

        Map<String, String> records = new LinkedHashMap<>();
        // The version "j11v1" passed here is expected inside the Entity record's data.
        m.buildRuntimeMetadata("j11v1").forEach(r -> records.put(type(r.getType()) + ":" + r.getKey(), r.getData()));

        // One record is expected for each runtime part, with each operation as its own Operate
        // record, in this order.
        assertEquals(List.of("ResourceTermLangValue:j11_bill", "BusinessControl:j11_bill", "Entity:j11_bill", "Operate:save",
                "Operate:save2", "Operate:audit", "Operations:j11_bill", "BaseDataFieldFilter:bd", "LinkSet:j11_bill",
                "CtLinkSet:j11_bill", "BillParameter:j11_bill", "PermissionControlType:CtrlType", "EncryptedField:j11_bill",
                "GenericExtPlugin:j11_bill", "LightExt:j11_bill"), List.copyOf(records.keySet()));
        assertEquals("{\"j11.secret.name\":{\"zh_CN\":\"Secret term\"}}", records.get("ResourceTermLangValue:j11_bill"));
        assertTrue(records.get("Entity:j11_bill").contains("\"Version\":\"j11v1\""));
        // The entity record carries the link entity key "entry_lk" as well as the version.
        assertTrue(records.get("Entity:j11_bill").contains("\"Name\":\"entry_lk\""));
        assertEquals(Map.of("statusProp", "status", "value", "B", "checkFormDataVersion", false),
                json(records.get("Operate:save")).get("parameter"));
        // the data-version check is sent without a status field too
        assertEquals(Map.of("checkFormDataVersion", true), json(records.get("Operate:save2")).get("parameter"));
        assertEquals(Map.of("checkFormDataVersion", true), json(records.get("Operate:audit")).get("parameter"));
        assertEquals(Map.of("save", "save2", "audit", "audit", "customDefOpKey", Map.of("save", "save2")),
                json(records.get("Operations:j11_bill")));
        // The parent id j11e1 is turned into the entry key "entry", and the table name is kept as
        // set.
        assertEquals(List.of(Map.of("parentEntityKey", "entry", "linkEntityKey", "entry_lk", "ctrlFldKeys", "qty",
                "tableName", "tk_j11_entry_lk")), json(records.get("LinkSet:j11_bill")).get("items"));
        assertTrue(records.get("CtLinkSet:j11_bill").contains("\"ctParentEntityKey\":\"j11_bill\",\"ctrlFldKeys\":\"status\""));
        assertEquals("{\"p\":1}", records.get("BillParameter:j11_bill"));
        // The encrypted field map pairs the field key with itself.
        assertEquals(Map.of("secret", "secret"), json(records.get("EncryptedField:j11_bill")));
        assertEquals("{\"formId\":\"j11light\"}", records.get("LightExt:j11_bill"));
        // each unresolved link-set item or control field is reported once, with no blank entries
        assertEquals(List.of("0 控制字段", "1 LinkSet", "1 LinkSet"),
                m.getBuildErrors().stream().map(e -> e.getLevel() + " " + e.getPropertyName()).collect(Collectors.toList()));
    }

    private static LinkSetItem linkItem(String parentId, String key, String ctrlFldIds) {
        LinkSetItem item = new LinkSetItem();
        item.setParentEntityId(parentId);
        item.setLinkEntityKey(key);
        item.setTableName("tk_j11_" + key);
        item.setCtrlFldIds(ctrlFldIds);
        return item;
    }
}
